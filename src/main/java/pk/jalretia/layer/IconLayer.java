/*
 * Layer type that draws nothing: load reports success without opening the file, and update, flash,
 * show and hide do nothing.
 */
package pk.jalretia.layer;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class IconLayer extends Layer {
	private static final long serialVersionUID = 1L;
	@Override
	public boolean load(Context context, GoogleMap map, String fileName) {
		// TODO 取り合えず空実装
		return true;
	}
	@Override
	public void update(CameraPosition cp) { }
	@Override
	public void flash() { }
	@Override
	public void show() { }
	@Override
	public void hide() { }
	protected IconLayer(String[] data) {
		super(data);
	}
}
