/*
 * Saves the layer list response as Layer.txt and has the activity load it into its layers field.
 * It then opens a progress dialog with FILE_COUNT steps and starts downloadTextFiles for every
 * layer after the first. Any exception along the way shows the no-obtained message and closes the
 * progress dialog.
 */
package pk.jalretia;

import com.android.volley.Response;

import pk.jalretia.util.FileUtils;

/**
 * Layer.txt のリスナ.
 * <p>保存してレイヤー一覧を読み、先頭以外のレイヤーzipのダウンロードを始める</p>
 */
class LayerListListener implements Response.Listener<byte[]> {

    final MapActivity activity;

    LayerListListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(byte[] response) {
        try {
            FileUtils.writeFile(activity.getApplicationContext(), "Layer.txt", response);
            activity.layers = activity.loadLayers();
            ProgressDialogFragment.showProgressDialog(activity.fragmentManager, MapActivity.FILE_COUNT, 0);
            // Makes one name for each layer except the first, numbered from 2 with two digits. For
            // example, six layers give layer02.zip to layer06.zip. An empty list makes the size
            // -1, and the resulting NegativeArraySizeException is caught below.
            String[] urls = new String[activity.layers.size() - 1];
            for (int i = 1; i < activity.layers.size(); i++) {
                urls[i - 1] = String.format("layer%02d.zip", i + 1);
            }
            activity.downloadTextFiles(urls, 0);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showMessage(R.string.message_update_no_obtained);
            ProgressDialogFragment.dismissProgressDialog(activity.fragmentManager);
        }
    }
}
