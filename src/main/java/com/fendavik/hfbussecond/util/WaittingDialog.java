/*
 * Wraps one progress dialog that the user cannot cancel; show closes any previous one first, and
 * dismiss does nothing when none is open.
 */
package com.fendavik.hfbussecond.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class WaittingDialog {
	private ProgressDialog dialog;

	public void show(Context context, String message) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
