/*
 * Receives zip entries one at a time. Entries named in the layer's item list are read as Shift_JIS
 * CSV, and each row whose seventh column is "0" is written to the output stream as "lat,lon,name",
 * with coordinates scaled to integer micro-degrees. Other entries are saved under the app's files
 * directory once a canonical path check confirms they resolve inside it. The caller owns the
 * output stream: this handler writes to it but does not close it.
 */
package pk.jalretia;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import android.content.Context;

import pk.jalretia.util.EntryConsumer;
import pk.jalretia.util.FileUtils;
import pk.jalretia.overlay.Layer;

/**
 * zip内のCSVエントリから座標と名称を取り出して出力するハンドラ.
 * <p>対象外のエントリはそのままファイルとして保存する</p>
 */
class CsvZipEntryHandler implements EntryConsumer {

    /** 親画面インスタンス */
    final TextSaveListener host;
    /**
     * Its item list decides which entry names are parsed rather than saved.
     */
    private final Layer layerInfo;
    private final OutputStream output;

    /**
     * CsvZipEntryHandlerのコンストラクタ.
     * @param host
     *  親画面のインスタンスを保有するオブジェクト
     * @param layerInfo
     *  対象レイヤー情報
     * @param output
     *  出力ストリーム
     */
    CsvZipEntryHandler(TextSaveListener host, Layer layerInfo, OutputStream output) {
        this.host = host;
        this.layerInfo = layerInfo;
        this.output = output;
    }

    @Override
    public void onEntry(String name, byte[] data) throws IOException {
        System.out.println("    [zip]:" + name);
        if (layerInfo.getItems().contains(name)) {
            // 対象レイヤーの項目
            System.out.println("      ->解析");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            new ByteArrayInputStream(data),
                            "Shift_JIS"));
            String line;
            int lineno = 0;
            while ((line = reader.readLine()) != null) {
                lineno++;
                // 1行目はヘッダ
                if (lineno < 2) continue;
                if (line.equals("")) continue;
                String[] fields = line.split(",");
                // Only rows whose seventh column is "0" are written. A row needs at least eight
                // columns, or indexing fields[7] throws.
                if (fields[6].equals("0")) {
                    // Column 4 is latitude and column 3 is longitude. The cast truncates toward
                    // zero, so 1.2345678 * 1E6 gives 1234567 and -0.5 * 1E6 gives -500000.
                    int lat = (int)(Double.parseDouble(fields[3]) * 1E6);
                    int lon = (int)(Double.parseDouble(fields[2]) * 1E6);
                    line = "" + lat + "," + lon + "," + fields[7] + "\n";
                    output.write(line.getBytes("Shift_JIS"));
                }
            }
        } else {
            Context context = host.activity.getApplicationContext();
            // Rejects names such as "../x" that would resolve outside the files directory, with an
            // IOException thrown to the caller.
            if (!isWithinFilesDir(context, name)) {
                throw new IOException("invalid zip entry: " + name);
            }
            FileUtils.writeFile(context, name, data);
        }
    }

    /**
     * Canonicalizes both paths so ".." segments and symlinks are resolved before comparing. The
     * appended separator makes a sibling such as "files2" fail the prefix test, and the base
     * directory itself fails too. Any IOException during resolution counts as outside.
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
