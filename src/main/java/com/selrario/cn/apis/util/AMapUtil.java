/*
 * Guard for AMap calls; the message comes from the map_not_ready string resource.
 */
package com.selrario.cn.apis.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.fendavik.hfbussecond.R;

public class AMapUtil {
	 /**
	  * True when the map exists; otherwise tells the user that the map is not ready.
	  */
	 public static boolean checkReady(Context mContext, AMap aMap) {
		 if (aMap == null) {
			 ToastUtil.show(mContext, R.string.map_not_ready);
			 return false;
		 }
		 return true;
	 }
}
