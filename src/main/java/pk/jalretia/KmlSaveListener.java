/*
 * Handles one downloaded KML in a chain of requests. activity.copyLine converts the bytes and
 * saves them under fileName. If that succeeds, progress moves one step and downloadKml is asked
 * for the next url, so each response starts the next request. After the last url, startMapLayers
 * runs instead. A failed conversion ends the chain with a message and closes the progress dialog.
 */
package pk.jalretia;

import com.android.volley.Response;

/**
 * KMLのダウンロードリスナ.
 * <p>線データに変換して保存し、次のKMLへ移る。最後の後でレイヤーを表示する</p>
 */
class KmlSaveListener implements Response.Listener<byte[]> {

    final MapActivity activity;
    private final String fileName;
    private final int index;
    private final String[] urls;

    KmlSaveListener(MapActivity activity, String fileName, int index, String[] urls) {
        this.activity = activity;
        this.fileName = fileName;
        this.index = index;
        this.urls = urls;
    }

    @Override
    public void onResponse(byte[] response) {
        if (activity.copyLine(response, fileName)) {
            ProgressDialogFragment.updateProgress(activity.fragmentManager);
            // index counts from 0. With three urls, index 2 is the last and leads to
            // startMapLayers.
            if (index + 1 < urls.length) {
                activity.downloadKml(urls, index + 1);
            } else {
                activity.startMapLayers();
            }
        } else {
            activity.showMessage(R.string.message_update_no_obtained);
            ProgressDialogFragment.dismissProgressDialog(activity.fragmentManager);
        }
    }
}
