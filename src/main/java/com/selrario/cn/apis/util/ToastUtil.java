/*
 * Shows a short toast on the given Android context, from either literal text or a string resource
 * id.
 */
package com.selrario.cn.apis.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	 public static void show(Context mContext, String text) {
		 Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	 }
	 
	 public static void show(Context mContext, int resId) {
		 Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	 }
}
