/*
 * Supplies the Google Maps info window for markers. Callers register a title and image path per
 * marker, and when the map asks for a window, the single inflated view is filled with that title
 * and with an image decoded from the app's files directory. The same view and one Bitmap field
 * serve every marker, and the previous bitmap is recycled at the start of each getInfoWindow call.
 * Markers without registered data get the map's default window.
 */
package pk.jalretia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import pk.jalretia.util.FileUtils;

/**
 * マーカー情報アダプタ.
 * <p>マーカーのクリック時に出現するタイトルと画像を表示する</p>
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Holds the bitmap currently shown by photoView; it is replaced on each call and recycled
     * before the next decode.
     */
    private Bitmap bitmap;
    private final Context context;
    /**
     * Maps each marker to "title,photo".
     */
    private final HashMap<Marker, String> markerData;
    private final View view;
    private final ImageView photoView;
    private final TextView titleView;
    private final TextView snippetView;

    /**
     * MarkerInfoWindowAdapterのコンストラクタ.
     * @param context 作成元のContext
     */
    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
        markerData = new HashMap<Marker, String>();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.marker,  null);
        titleView = (TextView) view.findViewById(R.id.title);
        photoView = (ImageView) view.findViewById(R.id.photo);
        snippetView = (TextView) view.findViewById(R.id.snippet);
    }

    /**
     * マーカーデータ削除.
     * @param marker 対象マーカー
     */
    public void removeMarker(Marker marker) {
        // After removal, getInfoWindow returns null for this marker and the default window is
        // used.
        markerData.remove(marker);
    }

    /**
     * マーカーデータ登録.
     * @param marker 対象マーカー
     * @param title タイトル
     * @param photo 画像の相対パス
     */
    public void setMarkerInfo(Marker marker, String title, String photo) {
        // Stored as one string and split on commas when shown: title "Station" and photo "p.png"
        // give "Station,p.png".
        markerData.put(marker, title + "," + photo);
    }

    /**
     * マーカー情報ウィンドウコンテンツ取得（拡張していないのでnull）.
     * @param marker 対象マーカー
     * @return null（拡張していないので）
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here, together with null from getInfoWindow, makes the map draw its
        // default window.
        return null;
    }

    /**
     * マーカー情報ウィンドウ取得.
     * @param marker 対象マーカー
     * @return ビュー
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // 前回生成したビットマップをリサイクル
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        String info = markerData.get(marker);
        if (info == null) {
            // データが取れなかったら拡張しない
            return null;
        } else {
            // タイトルと画像パスのカンマ区切り
            String[] markerInfo = info.split(",");
            titleView.setText(markerInfo[0]);
            // ローカルディレクトリ+相対パスで画像取得
            bitmap = BitmapFactory.decodeFile(FileUtils.getFilesDirPath(context) + markerInfo[1]);
            photoView.setImageBitmap(bitmap);
            return view;
        }
    }

}
