/*
 * Reads and writes arrival reminders and search histories in the business database opened by
 * DalBase, and answers name suggestions from dmb.db3 through dbhelp. Query results become lists of
 * maps keyed by column name, so callers look values up by the names the SQL uses. A reminder is
 * identified by line name, station name and direction together. close releases both databases and
 * must be called when done.
 */
package com.fendavik.hfbussecond.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendavik.hfbussecond.commonclass.Arrivalreminding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务数据：到站提醒、换乘查询历史、线路和站点查询历史（data.db3），线路和站点联想（dmb.db3）
 */
public class BusDal extends DalBase {
	/**
	 * Separate handle on dmb.db3, copied from res/raw when missing, closed together with the
	 * business database.
	 */
	private dbhelp dictionary;

	public BusDal(Context context) {
		super(context, dbEnum.BUSINESS);
		dictionary = new dbhelp(context, "", "dmb.db3");
	}

	@Override
	public void close() {
		super.close();
		dictionary.close();
	}

	/**
	 * Used for both reminder queries, so the returned maps always have these eight keys.
	 */
	private static final String[] REMIND_COLUMNS = { "createtime", "distance", "isreminde",
			"linedirection", "linename", "stationlat", "stationlon", "stationname" };
	/**
	 * Update and delete act on every row with the same three values, so duplicate rows from
	 * repeated inserts change or vanish together.
	 */
	private static final String REMIND_KEY = "linename=? and stationname=? and linedirection=?";

	/**
	 * 查询，每行一个 HashMap，键为列名，值为字符串
	 */
	private static List<Map<String, Object>> rows(Cursor cursor) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every value is read with getString, so numeric columns come back as text.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(row);
		}
		// The cursor is closed here after the last row, so callers pass a fresh cursor and must
		// not touch it afterwards.
		cursor.close();
		return list;
	}

	private SQLiteDatabase db() {
		return dbHelper.getDatabase();
	}

	// 到站提醒
	public List<Map<String, Object>> getallArrivalreminding() {
		// Sorted by id, which is not among the returned columns.
		return rows(db().query("arrivalreminding", REMIND_COLUMNS, null, null, null, null, "id"));
	}

	public List<Map<String, Object>> getArrivalreminding(String linename, String stationname,
			String linedirection) {
		return rows(db().query("arrivalreminding", REMIND_COLUMNS, REMIND_KEY,
				new String[] { linename, stationname, linedirection }, null, null, null));
	}

	private static ContentValues values(Arrivalreminding a) {
		// Every column is written, so an update overwrites all fields of the matching rows.
		ContentValues values = new ContentValues();
		values.put("createtime", a.getCreatetime());
		values.put("distance", a.getDistance());
		values.put("isreminde", a.getIsreminde());
		values.put("linedirection", a.getLinedirection());
		values.put("linename", a.getLinename());
		values.put("stationlat", a.getStationlat());
		values.put("stationlon", a.getStationlon());
		values.put("stationname", a.getStationname());
		return values;
	}

	private static String[] key(Arrivalreminding a) {
		return new String[] { a.getLinename(), a.getStationname(), a.getLinedirection() };
	}

	public long insertArrivalreminding(Arrivalreminding a) {
		return db().insert("arrivalreminding", null, values(a));
	}

	public int updateArrivalreminding(Arrivalreminding a) {
		return db().update("arrivalreminding", values(a), REMIND_KEY, key(a));
	}

	public int deleteArrivalreminding(Arrivalreminding a) {
		return db().delete("arrivalreminding", REMIND_KEY, key(a));
	}

	// 换乘查询历史
	public List<Map<String, Object>> getChangeLineHistoryList() {
		// Newest first by id; longitude comes back under the key Longitud, the spelling Constants
		// also uses.
		return rows(db().rawQuery("select stationname, stationdetail, latitude, longitude as Longitud"
				+ " from changelinehistory order by id desc", null));
	}

	public long insertChangeLineHistory(String stationname, String stationdetail, String latitude,
			String longitude) {
		ContentValues values = new ContentValues();
		values.put("stationname", stationname);
		values.put("stationdetail", stationdetail);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		return db().insert("changelinehistory", null, values);
	}

	public int deleteAllChangeLineHistory() {
		return db().delete("changelinehistory", null, null);
	}

	// 线路、站点查询历史
	public long insertBuslineHistory(String linename) {
		ContentValues values = new ContentValues();
		values.put("linename", linename);
		return db().insert("buslinehistory", null, values);
	}

	public int deleteAllBusLineHistory() {
		return db().delete("buslinehistory", null, null);
	}

	public long insertBusstationHistory(String stationname) {
		ContentValues values = new ContentValues();
		values.put("stationname", stationname);
		return db().insert("busstationhistory", null, values);
	}

	public int deleteAllBusStationHistory() {
		return db().delete("busstationhistory", null, null);
	}

	// 线路、站点联想
	public List<Map<String, ?>> selectLine(String key) {
		return names("select distinct linename from gjcx_bus_line where linename like ? order by linename",
				key, "lineName");
	}

	public List<Map<String, ?>> selectStation(String key) {
		return names("select distinct stationname from gjcx_line_station where stationname like ?"
				+ " order by stationname", key, "stationName");
	}

	private List<Map<String, ?>> names(String sql, String key, String name) {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		// The key is wrapped in % for a contains match, e.g. 1 matches both 1路 and 11路; % or _ in
		// the key act as wildcards.
		for (Map<String, Object> row : dictionary.ExecuteList(sql, new String[] { "%" + key + "%" })) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each query selects one column, so the row's only value is taken whatever its
			// uppercased key, then stored under the caller's name such as lineName.
			map.put(name, row.values().iterator().next());
			list.add(map);
		}
		return list;
	}
}
