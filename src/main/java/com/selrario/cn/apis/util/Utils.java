/*
 * Thin static wrapper that hands a text to ToastUtil.show.
 */
package com.selrario.cn.apis.util;

import android.content.Context;

public class Utils {
	 public static void toastAlert(Context mContext, String text) {
		 ToastUtil.show(mContext, text);
	 }
}
