// Stand-in for the AMap SDK's Marker: an icon on an AMap at a point, with a title and a snippet.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private final MarkerOptions options;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
		map.redraw();
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public void remove() {
		map.remove(this);
	}

	/** The icon's place on the screen when the marker's point is at (x, y). */
	public RectF bounds(float x, float y) {
		Bitmap icon = icon();
		float w = icon == null ? 24 : icon.getWidth(), h = icon == null ? 24 : icon.getHeight();
		float left = x - w * options.anchorU, top = y - h * options.anchorV;
		return new RectF(left, top, left + w, top + h);
	}

	/** Draws the icon, or a red dot where the marker has none. */
	public void draw(Canvas canvas, float x, float y, Paint paint) {
		Bitmap icon = icon();
		if (icon != null) {
			canvas.drawBitmap(icon, null, bounds(x, y), null);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawOval(bounds(x, y), paint);
		}
	}

	private Bitmap icon() {
		return options.icon == null ? null : options.icon.getBitmap();
	}
}
