/*
 * Receives the bytes of one icon download and stores them in app storage before the next download
 * is requested, so each file is on disk before progress advances. Any exception, whether from
 * writing or from starting the next step, shows an error message and dismisses the progress
 * dialog, which ends the chain.
 */
package pk.jalretia;

import com.android.volley.Response;

import pk.jalretia.util.FileUtils;

class FileSaveListener implements Response.Listener<byte[]> {

    final MapActivity activity;
    private final String fileName;
    private final int index;
    private final String[] urls;

    FileSaveListener(MapActivity activity, String fileName, int index, String[] urls) {
        this.activity = activity;
        this.fileName = fileName;
        this.index = index;
        this.urls = urls;
    }

    @Override
    public void onResponse(byte[] response) {
        saveAndFinish(response);
    }

    public void saveAndFinish(byte[] data) {
        try {
            // Saves one icon under fileName, then moves on to the next URL. After the last one it
            // calls startMapLayers.
            FileUtils.writeFile(activity.getApplicationContext(), fileName, data);
            ProgressDialogFragment.updateProgress(activity.fragmentManager);
            // With three URLs, index 0 and 1 start downloads 1 and 2, and index 2 starts the
            // layers.
            if (index + 1 < urls.length) {
                activity.downloadIconFiles(urls, index + 1);
            } else {
                activity.startMapLayers();
            }
            // The success message is shown after each saved file, not only after the last.
            activity.showMessage(R.string.message_update_success);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showMessage(R.string.message_update_no_obtained);
            ProgressDialogFragment.dismissProgressDialog(activity.fragmentManager);
        }
    }
}
