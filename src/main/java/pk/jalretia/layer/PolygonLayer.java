/*
 * Draws filled, semi-transparent areas on a Google map from a comma-separated Shift_JIS text file
 * in the app's private storage. load() first removes polygons from an earlier load, then reads the
 * file line by line. A style line sets the width and colour, a start line opens a polygon with
 * that style, point lines add vertices, and an end line puts the polygon on the map and keeps it.
 * show() and hide() toggle the kept polygons, and flash() removes them.
 */
package pk.jalretia.layer;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

//領域を表示する
//塗りつぶしもあり透過される
public class PolygonLayer extends Layer{

	private static final long serialVersionUID = 1L;

	/**
	 * Polygons created by the last load(). The list is null until the first load, and flash()
	 * afterwards only empties it.
	 */
	private ArrayList<Polygon> mPolygon = null;
	
	
	protected PolygonLayer(String[] params) {
		super(params);
	}

	  @Override
	  public boolean load(Context context, GoogleMap googleMap, String localFile) {
		// Clears polygons from a previous load so that reloading does not stack copies on the map.
		flash();
	    mPolygon = new ArrayList<Polygon>();
	    InputStream inStream = null;
	    try {
	      inStream = context.openFileInput(localFile);
	      PolygonOptions polygonOptions = null;
	      float lineWidth = 1.0f;
	      int color = 0;

	      BufferedReader reader 
	      = new BufferedReader(new InputStreamReader(inStream, "Shift_JIS"));
	      String line;
	      while((line = reader.readLine()) != null){
	        String[] paras = line.split(",");
	        // 0:属性, 1:開始, 2:点, 3:終了
	        int shapeType = Integer.parseInt(paras[0]);
	        // Point lines are ignored until a start line has created the options. Fields 1 and 2
	        // are the integer coordinates passed to toLatLng.
	        if( shapeType == 2 ) {
	            if (polygonOptions != null) {
	                polygonOptions
	                .add( toLatLng(Integer.parseInt(paras[1]),
	                      Integer.parseInt(paras[2])) );
	              }
	        }
	        else if( shapeType == 1 ) {
	          // The current style is copied when the polygon starts, so a style line affects only
	          // polygons started after it.
	          polygonOptions = new PolygonOptions();
	          polygonOptions.visible(isVisible());
	          polygonOptions.fillColor(color);
	          polygonOptions.strokeColor(color);
	          polygonOptions.strokeWidth(lineWidth);
	          
	        }
	        else if( shapeType == 3 ) {
	          if (polygonOptions != null) {
	            mPolygon.add(googleMap.addPolygon(polygonOptions));
	          }
	        }
	        else if ( shapeType == 0 ) {
	          try {
	            // A decimal width such as "2.5" is truncated to 2.
	            if(paras[1].indexOf(".") > -1) {
	              lineWidth = (int)Float.parseFloat(paras[1]);
	            }
	            else {
	              lineWidth = Integer.parseInt(paras[1]);
	            }
	            if(paras.length >= 4) {
	              String col = paras[3];
	              // Field 3 holds hex pairs from index 2 in blue, green, red order, so "000A141E"
	              // gives blue 10, green 20 and red 30. Any malformed style line ends the load
	              // with false.
	              int blue  = Integer.decode("0x" + col.substring(2,4));
	              int green = Integer.decode("0x" + col.substring(4,6));
	              int red   = Integer.decode("0x" + col.substring(6,8));
	              // Alpha 76 of 255 leaves fill and stroke about 70 percent transparent.
	              color = Color.argb(76, red, green, blue); // 透過色
	            }
	            else {
	              color = Color.BLACK;
	            }

	          }
	          catch (Exception e) {
	            e.printStackTrace();
	            return false;
	          }
	        }
	      }
	    }
	    catch (FileNotFoundException e1) {
	      e1.printStackTrace();
	      // Polygons added to the map before a failure stay on the map and in the list.
	      return false;
	    } catch (IOException | NumberFormatException e) {
	      e.printStackTrace();
	      return false;
	    } finally {
	      if (inStream != null) {
	        try {
	          inStream.close();
	        } catch (Exception e) {}
	      }
	    }
	    return true;
	  }

	@Override
	public void update(CameraPosition p) {
	}

	@Override
	public void flash() {
		if(mPolygon != null){
			for(Polygon p : mPolygon){
				p.remove();
			}
			mPolygon.clear();
		}
	}

	@Override
	public void show() {

		view(true);
	}

	@Override
	public void hide() {

		view(false);
	}

	private void view(boolean show){
		if(mPolygon != null){
			// A layer that is not visible stays hidden even when show() is called.
			boolean b = isVisible() ? show : false;
			for(Polygon p : mPolygon){
				p.setVisible(b);
			}
		}
	}
}
