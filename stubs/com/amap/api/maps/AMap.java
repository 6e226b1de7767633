// Stand-in for the AMap SDK's AMap: keeps the markers, polylines, camera, user location and
// listeners that its MapView draws and calls; shows an info window as a live child of the view.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3);
	MyLocationStyle myLocationStyle = new MyLocationStyle();
	Location myLocation;
	Marker windowMarker;
	View window;
	OnMapLoadedListener mapLoadedListener;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;

	AMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		view.requestLayout();
		redraw();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/** Moves at once: the stand-in draws no animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		redraw();
		return marker;
	}

	/**
	 * Returns nothing in this stub, unlike the SDK, whose addPolyline returns a Polyline that can
	 * be changed or removed by itself.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		redraw();
	}

	public void clear() {
		hideInfoWindow(windowMarker);
		markers.clear();
		polylines.clear();
		redraw();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	// Markers are not dragged on the stand-in's map, so this listener is never called.
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		redraw();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled) {
			locationSource.activate(location -> {
				myLocation = location;
				redraw();
			});
		} else {
			locationSource.deactivate();
			myLocation = null;
			redraw();
		}
	}

	/** Shows the adapter's view for the marker above it; without a view nothing is shown. */
	void showInfoWindow(Marker marker) {
		hideInfoWindow(windowMarker);
		if (infoWindowAdapter == null) {
			return;
		}
		View shown = infoWindowAdapter.getInfoWindow(marker);
		if (shown == null) {
			shown = infoWindowAdapter.getInfoContents(marker);
		}
		if (shown == null) {
			return;
		}
		if (shown.getParent() != null) {
			((ViewGroup) shown.getParent()).removeView(shown);
		}
		shown.setOnClickListener(v -> {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		window = shown;
		windowMarker = marker;
		view.addView(shown);
	}

	/** Removes the info window if it is the marker's. */
	public void hideInfoWindow(Marker marker) {
		if (window != null && marker == windowMarker) {
			view.removeView(window);
			window = null;
			windowMarker = null;
		}
	}

	public void remove(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
		redraw();
	}

	public void redraw() {
		view.invalidate();
	}
}
