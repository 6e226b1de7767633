// Stand-in for the AMap search SDK's PoiItem: a found place, its name as title and its address as snippet.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.LatLonPoint;

public class PoiItem {
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
