/*
 * Looks up a bus line by name in the dictionary database and returns, for each direction row, its
 * station list, times and line data, plus a status code. One query finds the matching rows ordered
 * by linetype. Each row then triggers two more queries: one for its stations, joined with station
 * coordinates and ordered by position, and one for its line column.
 */
package com.fendavik.hfbussecond.sqlite;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class LineDal.
 */
public class LineDal extends DalBase {

	/**
	 * Instantiates a new line dal.
	 * 
	 * @param context
	 *            the context
	 */
	public LineDal(Context context) {
		super(context, dbEnum.DICTIONARY);
	}

	/**
	 * 查询线路
	 */
	public Map getLine(String line) {
		Map map = new HashMap();
		StringBuilder sbsql = new StringBuilder();
		
		String sql = sbsql.
				append("select t.lineid, t.linetype ,t.linename,t.sbcsj,t.mbcsj from gjcx_bus_line t where t.linename=")
				.append("?")
				.append(" order by t.linetype")
				.toString();
		String[] lineParms = { String.valueOf(line) };

		List<Map<String, Object>> list = dbHelper.ExecuteList(sql, lineParms);
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				Map _map = new HashMap();
				String lineid = list.get(i).get("LINEID").toString();
				String linename = list.get(i).get("LINENAME").toString();
				int linetype = Integer.valueOf(list.get(i).get("LINETYPE")
						.toString());
				String sbtime = list.get(i).get("SBCSJ").toString();
				String mbtime = list.get(i).get("MBCSJ").toString();

				String sql1 = "select t.lineid,t.stationid,t.position,t.stationname ,t1.jd ,t1.wd from gjcx_line_station t ,gjcx_bus_station t1 where t.lineid="
						+ lineid
						+ "  and t.stationid=t1.stationid order by t.position";

				List<Map<String, Object>> stationlist = dbHelper
						.ExecuteList(sql1);
				String sq = " select t.line from gjcx_bus_line t where t.lineid=? ";
				String[] Parms = { lineid };
				List<Map<String, Object>> lm = dbHelper.ExecuteList(sq, Parms);
				String lines = lm.get(0).get("LINE").toString();

				_map.put("earlytime", sbtime);
				_map.put("latetime", mbtime);
				// havebus starts false and buslist starts empty; nothing in this method fills
				// them.
				_map.put("havebus", false);

				_map.put("list", stationlist);
				List busList = new ArrayList();
				_map.put("buslist", busList);
				_map.put("linepoint", lines);
				map.put(i, _map);
			}
		}
		if (map.size() == 0) {
			map.put("status", 2);
		} else {
			try {
				map.put("upstream", map.get(0));
				map.put("downstream", map.get(1));
			} catch (Exception ex) {
				map.put("status", 3);
				ex.printStackTrace();
				return map;
			}
			map.put("status", 1);
		}
		return map;
	}

}
