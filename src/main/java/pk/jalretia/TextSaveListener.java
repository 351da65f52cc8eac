/*
 * Handles each downloaded layer zip in a chain. It unzips the zip through LayerZipEntryHandler,
 * advances the progress dialog, then requests the next text URL; after the last one it starts the
 * icon downloads with the progress dialog still open. Any exception shows an error message and
 * dismisses the dialog, which stops the chain.
 */
package pk.jalretia;

import com.android.volley.Response;

import pk.jalretia.util.FileUtils;
import pk.jalretia.overlay.Layer;

/**
 * レイヤーzipのダウンロードリスナ.
 */
class TextSaveListener implements Response.Listener<byte[]> {

    /** 親画面インスタンス */
    final MapActivity activity;
    private final String fileName;
    /**
     * Position of this download in urls. The matching layer is read from activity.layers at index
     * + 1, so layers must hold at least urls.length + 1 entries; URL 0 uses the layer at position
     * 1.
     */
    private final int index;
    private final String[] urls;

    /**
     * TextSaveListenerのコンストラクタ.
     * <p>再帰的に呼び出されるのでindex指定が必要</p>
     * @param activity 親画面インスタンス
     * @param fileName ファイル名
     * @param index ダウンロードURLリストのインデックス（再帰に必要）
     * @param urls ダウンロード対象URL一式
     */
    TextSaveListener(MapActivity activity, String fileName, int index, String[] urls) {
        this.activity = activity;
        this.fileName = fileName;
        this.index = index;
        this.urls = urls;
    }

    @Override
    public void onResponse(byte[] response) {
        saveResponse(response);
    }

    public void saveResponse(final byte[] data) {
        System.out.println("  [save]:" + fileName + ".txt");
        try {
            Layer layerInfo = activity.layers.get(index + 1);
            // The handler gets fileName as the base name for parsed output, which it extends with
            // ".txt".
            FileUtils.unzip(activity.getApplicationContext(), data, new LayerZipEntryHandler(this, layerInfo, fileName));
            ProgressDialogFragment.updateProgress(activity.fragmentManager);
            if (index + 1 < urls.length) {
                // 再帰
                activity.downloadTextFiles(urls, index + 1);
            } else {
                // [txt]ダウンロードが終わったら[icon]ダウンロードへ移る。ダイアログはそのまま
                activity.downloadIconFiles(MapActivity.FILE_NAMES, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showMessage(R.string.message_update_no_obtained);
            ProgressDialogFragment.dismissProgressDialog(activity.fragmentManager);
        }
    }
}
