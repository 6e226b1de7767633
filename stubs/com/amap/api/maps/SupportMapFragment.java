// Stand-in for the AMap SDK's SupportMapFragment: a support-v4 Fragment whose view is a MapView.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		return mapView;
	}

	/** The map, or null before the fragment has its view. */
	public AMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
