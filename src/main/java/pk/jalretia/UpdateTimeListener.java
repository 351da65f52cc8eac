/*
 * Stores updatetime.txt's comma-separated fields on the activity. If the second field equals the
 * value saved under pref_update_time plus "updatetime.txt", the stored layers are shown at once;
 * otherwise refreshLayers fetches the data again.
 */
package pk.jalretia;

import android.preference.PreferenceManager;

import com.android.volley.Response;

/**
 * updatetime.txt のリスナ.
 * <p>カンマ区切りの2番目がデータの更新日時。保存済みと違えばデータを取り直す</p>
 */
class UpdateTimeListener implements Response.Listener<String> {

    final MapActivity activity;

    UpdateTimeListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.updateTimes = response.trim().split(",");
        String saved = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_update_time) + "updatetime.txt", null);
        // For example, "x,7" matches a saved "7". A saved value of null never matches, which
        // forces a refresh. A response with no comma has only one field, and indexing [1] throws.
        if (activity.updateTimes[1].equals(saved)) {
            activity.startMapLayers();
        } else {
            activity.refreshLayers();
        }
    }
}
