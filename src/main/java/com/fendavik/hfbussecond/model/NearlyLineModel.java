package com.fendavik.hfbussecond.model;

/**
 * Plain holder with public fields. Every String field starts null, while isup, havebus and
 * havebus_down start true until a caller sets them.
 */
public class NearlyLineModel {
	public String bus_in_stationname;//正在进站的车
	public String line_name;
	public String line_id;
	public String line_name_down;
	
	public String recent_statione_id;
	public String recent_statione_name;
	public String recent_statione_name_down;
	
	public String start_statione_id;
	public String start_statione_name;
	public String end_statione_id;
	public String end_statione_name;
	
	public String end_statione_name_down;
	
	public String mbc_time;
	public String sbc_time;
	
	public String differ_statione;
	public String differ_statione_down;
	public boolean havebus_down=true;
	public String line_type;
	public boolean isup=true;
	public boolean havebus=true;
	
}
