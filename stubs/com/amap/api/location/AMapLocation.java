// Stand-in for the AMap SDK's location fix: a copy of a fix from the platform's LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
