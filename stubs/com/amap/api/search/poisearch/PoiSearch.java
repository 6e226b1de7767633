// Stand-in for the AMap search SDK's place search, a server: finds the places of the stand-in's
// table (Place) whose name or address contains the query text.
package com.amap.api.search.poisearch;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.core.Place;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public static class Query {
		private final String text;

		/** The category and the city are not used: the table holds one city's places. */
		public Query(String text, String category, String city) {
			this.text = text;
		}
	}

	private final Query query;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	/**
	 * Never throws, unlike the SDK's search, which queries AMap's servers and throws AMapException
	 * when the request fails.
	 */
	public PoiPagedResult searchPOI() throws AMapException {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (Place place : Place.ALL) {
			if (place.name().contains(query.text) || place.address().contains(query.text)) {
				found.add(new PoiItem(new LatLonPoint(place.lat(), place.lng()), place.name(), place.address()));
			}
		}
		return new PoiPagedResult(found);
	}
}
