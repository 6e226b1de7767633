/*
 * Has the same arguments as onActivityResult, so a parent can forward a result to the tab activity
 * unchanged.
 */
package com.fendavik.hfbussecond.util;

import android.content.Intent;

/**
 * 标签页中的 Activity 通过父 Activity 启动其他界面时，由父 Activity 转交返回结果
 */
public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
