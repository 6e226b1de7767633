/*
 * Opens a SQLite file in the app's files directory, first copying it from a raw resource with the
 * same base name when the file is missing, and runs queries whose rows come back as maps.
 */
package com.fendavik.hfbussecond.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据库帮助类：打开应用文件目录下的数据库文件，首次使用时从 res/raw 复制。
 */
public class dbhelp {
	private SQLiteDatabase db;

	public dbhelp(Context context, String dir, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			// The resource name is the file name without its extension, e.g. dmb.db3 looks up raw
			// dmb; a name without a dot makes substring throw.
			copyRaw(context, fileName.substring(0, fileName.lastIndexOf('.')), file);
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	private static void copyRaw(Context context, String name, File file) {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		try {
			file.getParentFile().mkdirs();
			InputStream in = context.getResources().openRawResource(id);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// The failure is only printed; openDatabase then opens whatever was written, or
			// creates an empty database when no file exists.
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * 查询，每行一个 HashMap，键为大写列名，值为字符串
	 */
	public List<Map<String, Object>> ExecuteList(String sql, String[] args) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Keys are uppercased with Locale.ROOT, so stationname becomes STATIONNAME on
				// every device language.
				row.put(cursor.getColumnName(i).toUpperCase(Locale.ROOT), cursor.getString(i));
			}
			list.add(row);
		}
		cursor.close();
		return list;
	}

	public List<Map<String, Object>> ExecuteList(String sql) {
		return ExecuteList(sql, null);
	}

	public void close() {
		db.close();
	}
}
