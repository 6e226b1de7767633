/*
 * Base for the data access classes: chooses a database file by dbEnum and opens one dbhelp that
 * subclasses query until close().
 */
package com.fendavik.hfbussecond.sqlite;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 数据访问基类
 * 
 */
public abstract class DalBase {
	protected dbhelp dbHelper;
	protected WeakReference<Context> context;
	protected String sdPath;

	public DalBase(Context context, dbEnum dbtype) {
		this.context = new WeakReference<Context>(context);

		String fileName = "";
		
		// Only BUSINESS maps to data.db3; every other value, including DICTIONARY, uses dmb.db3.
		if (dbtype == dbEnum.BUSINESS) {
			fileName = "data.db3";
		} else {
			fileName = "dmb.db3";
		}
		dbHelper = new dbhelp(this.context.get(), "", fileName);
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
