// Stand-in for the AMap SDK's MapView, a renderer: draws its AMap's polylines, markers and user
// location as plain shapes in a linear projection around the camera, and turns taps into marker
// and map clicks. It draws no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

public class MapView extends ViewGroup {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFF2EFE9);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle methods are empty in this stub; the SDK's MapView needs onCreate and the
	 * other calls to start, pause and release its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Pixels per degree of longitude at the camera's zoom, as on 256-pixel tiles. */
	private float scale() {
		return (float) (256 * Math.pow(2, map.camera.zoom) / 360);
	}

	private float latitudeScale() {
		return (float) (scale() / Math.cos(Math.toRadians(map.camera.target.latitude)));
	}

	PointF point(LatLng p) {
		LatLng c = map.camera.target;
		return new PointF(getWidth() / 2f + (float) (p.longitude - c.longitude) * scale(),
				getHeight() / 2f - (float) (p.latitude - c.latitude) * latitudeScale());
	}

	LatLng latLng(float x, float y) {
		LatLng c = map.camera.target;
		return new LatLng(c.latitude - (y - getHeight() / 2f) / latitudeScale(),
				c.longitude + (x - getWidth() / 2f) / scale());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/** Places the info window above its marker's icon; the first layout loads the map. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View window = map.window;
		if (window != null) {
			PointF p = point(map.windowMarker.getPosition());
			int left = (int) p.x - window.getMeasuredWidth() / 2;
			int bottom = (int) map.windowMarker.bounds(p.x, p.y).top;
			window.layout(left, bottom - window.getMeasuredHeight(), left + window.getMeasuredWidth(), bottom);
		}
		if (!loaded) {
			loaded = true;
			post(() -> {
				if (map.mapLoadedListener != null) {
					map.mapLoadedListener.onMapLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (PolylineOptions line : map.polylines) {
			Path path = new Path();
			for (int i = 0; i < line.getPoints().size(); i++) {
				PointF p = point(line.getPoints().get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, paint);
		}
		if (map.myLocation != null) {
			PointF p = point(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			MyLocationStyle style = map.myLocationStyle;
			float radius = map.myLocation.getAccuracy() / 111320f * scale();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getRadiusFillColor());
			canvas.drawCircle(p.x, p.y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(style.getStrokeColor());
			canvas.drawCircle(p.x, p.y, radius, paint);
			Bitmap icon = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap();
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFF1E6FFF);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}
		for (Marker marker : map.markers) {
			if (marker.isVisible()) {
				PointF p = point(marker.getPosition());
				marker.draw(canvas, p.x, p.y, paint);
			}
		}
	}

	/** A tap on a marker (the top one first) clicks it, anywhere else it clicks the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub treats a touch only as a tap when the finger lifts; unlike the SDK's map, a
		// drag or pinch doesn't move or zoom the camera.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		for (int i = map.markers.size() - 1; i >= 0; i--) {
			Marker marker = map.markers.get(i);
			PointF p = point(marker.getPosition());
			RectF near = marker.bounds(p.x, p.y);
			near.inset(-8, -8);
			if (marker.isVisible() && near.contains(event.getX(), event.getY())) {
				if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
					map.showInfoWindow(marker);
				}
				return true;
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(latLng(event.getX(), event.getY()));
		}
		return true;
	}
}
