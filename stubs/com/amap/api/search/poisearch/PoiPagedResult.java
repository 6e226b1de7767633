// Stand-in for the AMap search SDK's PoiPagedResult: a search's places in pages of ten, numbered from 1.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.AMapException;

import java.util.List;

public class PoiPagedResult {
	private static final int PAGE_SIZE = 10;
	private final List<PoiItem> items;

	PoiPagedResult(List<PoiItem> items) {
		this.items = items;
	}

	/** The items of page n, empty past the last page. */
	public List<PoiItem> getPage(int n) throws AMapException {
		int from = Math.min((n - 1) * PAGE_SIZE, items.size());
		return items.subList(from, Math.min(from + PAGE_SIZE, items.size()));
	}
}
