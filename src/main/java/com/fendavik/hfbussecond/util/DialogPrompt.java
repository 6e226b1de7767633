/*
 * Builds a CustomDialog-style dialog with a message and up to two buttons: the Builder stores
 * texts and listeners, and create inflates dialog_prompt and wires each button. A button whose
 * listener was never set, or set to null, is hidden even when it has text.
 */
package com.fendavik.hfbussecond.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendavik.hfbussecond.R;

/**
 * 提示对话框：一条消息和至多两个按钮，没有设置监听的按钮不显示
 */
public class DialogPrompt extends Dialog {

	public DialogPrompt(Context context) {
		super(context, R.style.CustomDialog);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public DialogPrompt create() {
			// Each call makes a new dialog, so one Builder can create several with the same
			// settings.
			DialogPrompt dialog = new DialogPrompt(context);
			dialog.setContentView(R.layout.dialog_prompt);
			((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
			bind(dialog, (Button) dialog.findViewById(R.id.btn_ok), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.btn_cancel), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final DialogPrompt dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing here
			// dismisses the dialog, so the listener must do it.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
