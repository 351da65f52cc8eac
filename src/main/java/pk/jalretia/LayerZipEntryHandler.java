/*
 * Handles the entries of a downloaded layer zip. Entries named in the layer's item list are
 * passed, by layer kind, to MapActivity's line, icon or marker loader with the output name
 * fileName plus ".txt". Every other entry is saved under the app's files directory after a
 * canonical path check. Failures come out as IllegalArgumentException, an unchecked exception the
 * onEntry signature allows; TextSaveListener wraps the unzip call in a catch for Exception.
 */
package pk.jalretia;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import pk.jalretia.util.EntryConsumer;
import pk.jalretia.util.FileUtils;
import pk.jalretia.overlay.Layer;

/**
 * レイヤーzipの各エントリを処理するハンドラ.
 * <p>対象のエントリはレイヤー種別に応じて解析し、それ以外はファイルとして保存する</p>
 */
class LayerZipEntryHandler implements EntryConsumer {

    final TextSaveListener parent;
    private final Layer layerInfo;
    private final String fileName;

    /**
     * LayerZipEntryHandlerのコンストラクタ.
     * @param parent 親ダウンロードリスナ
     * @param layerInfo ダウンロード対象レイヤー情報
     * @param fileName 出力ファイル名
     */
    LayerZipEntryHandler(TextSaveListener parent, Layer layerInfo, String fileName) {
        this.parent = parent;
        this.layerInfo = layerInfo;
        this.fileName = fileName;
    }

    @Override
    public void onEntry(String name, byte[] data) {
        System.out.println("    [zip]:" + name);
        if (layerInfo.getItems().contains(name)) {
            System.out.println("      ->解析");
            // Kinds 2, 3 and 6 share the line loader. A listed entry whose kind is not between 2
            // and 6 matches no case and is neither parsed nor saved.
            switch (layerInfo.getKind()) {
                case 2:
                case 3:
                case 6:
                    System.out.println("LayerType:line");
                    // Each loader returns false on failure, and the throw turns that into an
                    // exception for the caller.
                    if (!parent.activity.copyLine(data, fileName+".txt"))
                        throw new IllegalArgumentException();
                    break;
                case 4:
                    System.out.println("LayerType:icon");
                    if (!parent.activity.copyIcon(data, fileName+".txt"))
                        throw new IllegalArgumentException();
                    break;
                case 5:
                    System.out.println("LayerType:marker");
                    if (!parent.activity.addMarker(data, fileName + ".txt"))
                        throw new IllegalArgumentException();
                    break;
            }
        } else {
            Context context = parent.activity.getApplicationContext();
            // A name like "../x" resolves outside the files directory and is rejected before
            // anything is written.
            if (!isWithinFilesDir(context, name)) {
                throw new IllegalArgumentException("invalid zip entry: " + name);
            }
            FileUtils.writeFile(context, name, data);
        }
    }

    /**
     * The separator appended to the base path makes a sibling directory like "files2" fail, and
     * the base itself fail too; an IOException during canonicalization is treated as outside.
     */
    private static boolean isWithinFilesDir(Context context, String name) {
        try {
            File base = new File(FileUtils.getFilesDirPath(context)).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
