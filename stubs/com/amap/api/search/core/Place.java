// Stand-in data, not part of the AMap SDK: the places that the search stand-ins (PoiSearch,
// Geocoder) answer from, near the stations of the sample network in README.md. The points are in
// the map's frame: a station's data point plus 0.00541 longitude and -0.0019 latitude.
package com.amap.api.search.core;

import java.util.List;

public record Place(String name, String address, String district, double lng, double lat) {
	public static final String CITY = "合肥市";

	public static final List<Place> ALL = List.of(
			new Place("西门商场", "长江中路2号", "蜀山区", 117.2252, 31.8284),
			new Place("文化宫", "长江中路18号", "庐阳区", 117.2336, 31.8284),
			new Place("中心广场", "长江中路36号", "庐阳区", 117.2416, 31.8284),
			new Place("中心广场购物中心", "中山路30号", "庐阳区", 117.2405, 31.8292),
			new Place("市政府", "长江中路50号", "庐阳区", 117.2490, 31.8286),
			new Place("科技馆", "科学大道1号", "包河区", 117.2577, 31.8285),
			new Place("东门菜市场", "长江中路88号", "瑶海区", 117.2651, 31.8277),
			new Place("北城公园", "中山路2号", "庐阳区", 117.2418, 31.8444),
			new Place("市图书馆", "中山路16号", "庐阳区", 117.2417, 31.8358),
			new Place("体育中心", "中山路58号", "包河区", 117.2410, 31.8204),
			new Place("南湖公园", "中山路80号", "包河区", 117.2418, 31.8118),
			new Place("植物园", "科学大道9号", "蜀山区", 117.2577, 31.8444),
			new Place("大学城", "科学大道21号", "包河区", 117.2571, 31.8364),
			new Place("大学城图书馆", "科学大道25号", "包河区", 117.2580, 31.8370),
			new Place("市第一人民医院", "科学大道45号", "包河区", 117.2578, 31.8198),
			new Place("火车南站", "科学大道70号", "包河区", 117.2570, 31.8118),
			new Place("工业园管委会", "东湖路3号", "瑶海区", 117.2737, 31.8364),
			new Place("东湖公园", "东湖路15号", "瑶海区", 117.2669, 31.8292),
			new Place("会展中心", "东湖路30号", "瑶海区", 117.2737, 31.8198),
			new Place("高新区科技园", "东湖路46号", "瑶海区", 117.2817, 31.8204));
}
