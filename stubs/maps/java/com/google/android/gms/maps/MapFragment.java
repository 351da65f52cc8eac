// Stand-in for the Google Maps Android API class MapFragment (it draws nothing; it keeps state).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding one GoogleMap. Its view is an empty FrameLayout.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The fragment's map once its view exists, else null. */
    public final GoogleMap getMap() {
        return getView() != null ? map : null;
    }
}
