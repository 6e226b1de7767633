// Stand-in for the AMap SDK's CameraPosition: the point at the centre of the map and the zoom level.
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/**
	 * This stub keeps only target and zoom; the SDK's CameraPosition also carries tilt and
	 * bearing.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
