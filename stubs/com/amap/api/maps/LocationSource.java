// Stand-in for the AMap SDK's LocationSource: what gives the map the user's location.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
