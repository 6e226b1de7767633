/*
 * Shared values, the last located position and two checks: whether a network is connected and
 * whether a string contains Chinese characters.
 */
package com.fendavik.hfbussecond.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.model.LatLng;

import java.util.regex.Pattern;

/**
 * 常量和公共方法
 */
public class Constants {
	/** 合肥市中心 */
	public static final LatLng HEFEI = new LatLng(31.83, 117.25);
	/** 最近一次定位的纬度、经度 */
	public static double latitude;
	public static double Longitud;

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean isChinese(String str) {
		// find succeeds on any single character from U+4E00 to U+9FA5 anywhere, e.g. ab中 gives
		// true.
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}
}
