package com.fendavik.hfbussecond.hessianserver;

import java.util.Map;

/**
 * GjcxService.java
 * 
 * @Description 公交查询
 */
public interface GjcxService {

	// 线路两个方向的站点、轨迹、首末班时间和实时车辆
	public Map findlBuslineDetailMapFun(String meid, String hostname, String accessKey,
			String url, String lineName);

	// 线路两个方向的实时车辆
	public Map findBusInfoMap(String hostname, String accessKey, String url, String lineName);

	// 坐标附近(半径，米)的线路
	public Map findNearbyLineMap(String hostname, String accessKey, String url,
			String lng, String lat, String radius);

	// 公交换乘方案
	public Map findBusTransferFun(String meid, String hostname, String accessKey, String url,
			double qdjd, double qdwd, double zdjd, double zdwd, double maxDistance);

	// 线路上离站点最近的车辆相距站数
	public Map findNearestBusMap(String hostname, String accessKey, String url,
			String lineId, String stationId);

	// 经过站点的线路
	public Map findBuslineByStationMapFun(String meid, String hostname, String accessKey,
			String url, String stationName);

	// 线路两个方向的站点
	public Map getBuslineDetail(String lineName);
}
