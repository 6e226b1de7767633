/*
 * Holds the settings of one arrival reminder for a station on a line, all kept as text. Every
 * field starts as an empty string, so a getter returns "" rather than null until its setter runs.
 * Setters store whatever they get, with no parsing or checks.
 */
package com.fendavik.hfbussecond.commonclass;

/** 
 * Arrivalreminding.java
 * @Description 创建预约到站提醒对象  
 */
public class Arrivalreminding {
	private String stationname = "";// 站点名称
	/**
	 * Coordinates, distance and the on/off flag are strings, so callers must parse them before
	 * doing any arithmetic or comparison.
	 */
	private String stationlat = "";
	private String stationlon = "";
	private String linename = "";// 线路名称
	private String linedirection = "";
	private String distance = "";// 提前距离(m)
	private String createtime = "";// 激活时间时间(yyyy-MM-dd HH:mm:ss)
	private String isreminde = "";// 是否开启(表示将开启或关闭的方向，1为开启)
	
	public String getStationname() {
		return stationname;
	}
	public void setStationname(String stationname) {
		this.stationname = stationname;
	}
	public String getStationlat() {
		return stationlat;
	}
	public void setStationlat(String stationlat) {
		this.stationlat = stationlat;
	}
	public String getStationlon() {
		return stationlon;
	}
	public void setStationlon(String stationlon) {
		this.stationlon = stationlon;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public String getLinedirection() {
		return linedirection;
	}
	public void setLinedirection(String linedirection) {
		this.linedirection = linedirection;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getIsreminde() {
		return isreminde;
	}
	public void setIsreminde(String isreminde) {
		this.isreminde = isreminde;
	}
}
