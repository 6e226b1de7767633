/*
 * Lists the distinct names of lines that stop at a given station name, by joining line-station
 * rows to bus lines on lineid in the dictionary database.
 */
package com.fendavik.hfbussecond.sqlite;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The Class StationDal.
 */
public class StationDal extends DalBase {

	public StationDal(Context context) {
		super(context, dbEnum.DICTIONARY);
	}

	/**
	 * 查询站点数据
	 */
	public List<Map<String, Object>> getStation(String station) {
		String cmdText="select distinct t1.linename from gjcx_line_station t,gjcx_bus_line t1 where t.stationname=?"
	             +" and t1.lineid=t.lineid";
		String[] Parms = { String.valueOf(station) };
		
		return dbHelper.ExecuteList(cmdText, Parms);
	}

}
