/*
 * Handles start_info.txt. It first clears the start-up progress dialog, then takes one of three
 * paths. If the first line differs from the app's version, a version-up dialog tagged "version" is
 * shown. Otherwise, if the terms have not been accepted, a terms dialog tagged "terms" shows the
 * rest of the text. Otherwise the activity goes on to requestUpdateTime. The flow waits at either
 * dialog, because neither can be cancelled and the answers are handled elsewhere.
 */
package pk.jalretia;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;

/**
 * start_info.txt のリスナ.
 * <p>1行目は最新バージョン名、残りは利用規約の告知</p>
 */
class StartInfoListener implements Response.Listener<String> {

    final MapActivity activity;

    StartInfoListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        ProgressHelper.clear(activity.fragmentManager);
        // A limit of 2 splits only at the first line break, with or without \r, so the notice
        // keeps its own breaks. For example, "1.2\r\nTerms\nMore" gives "1.2" and "Terms\nMore". A
        // response with no break gives one element and an empty notice.
        String[] lines = response.split("\r?\n", 2);
        String notice = lines.length > 1 ? lines[1] : "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Trimming means that spaces around the version name do not count as a new version.
        if (!lines[0].trim().equals(activity.getAppVersion())) {
            // 新しいバージョン
            new AlertDialogBuilder(activity.getApplicationContext(), 2).setIcon(android.R.drawable.ic_dialog_info)
                                                                      .setTitle(R.string.title_version_up)
                                                                      .setMessage(R.string.message_version_up)
                                                                      .setPositiveButton(R.string.word_yes)
                                                                      .setNegativeButton(R.string.word_no)
                                                                      .setCancelable(false)
                                                                      .create()
                                                                      .show(activity.fragmentManager, "version");
        } else if (!pref.getBoolean(activity.getString(R.string.pref_accept), false)) {
            // 利用規約
            new AlertDialogBuilder(activity.getApplicationContext(), 1).setTitle(R.string.title_terms)
                                                                      .setMessage(notice)
                                                                      .setPositiveButton(R.string.word_agree)
                                                                      .setNegativeButton(R.string.word_disagree)
                                                                      .setCancelable(false)
                                                                      .create()
                                                                      .show(activity.fragmentManager, "terms");
        } else {
            // Reached only when the version matches and the terms are already accepted.
            activity.requestUpdateTime();
        }
    }
}
