/*
 * Builds an AlertDialog whose two buttons are plain Buttons in a row set as the dialog's custom
 * view, not the dialog's own button slots. The latest pair is kept in static fields, so after
 * getDialog a caller attaches its positive action through getPositiveBtn. Only the negative button
 * gets a listener here.
 */
package com.ixravia.utils.ttsutils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 确认对话框; 按钮在 show() 之前即可取得, 取消按钮默认关闭对话框
 */
public class DialogUtils {

	/**
	 * Overwritten by each getDialog call, so the getters return the buttons of the most recently
	 * built dialog.
	 */
	private static Button positiveBtn;
	private static Button negativeBtn;

	public static AlertDialog getDialog(Context context, String title, String message,
			String positive, String negative) {
		LinearLayout buttons = new LinearLayout(context);
		positiveBtn = new Button(context);
		positiveBtn.setText(positive);
		negativeBtn = new Button(context);
		negativeBtn.setText(negative);
		// Width 0 with weight 1 makes each button take half of the row.
		buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setView(buttons).create();
		// Set after create, because the listener needs the built dialog in order to dismiss it.
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public static Button getPositiveBtn() {
		return positiveBtn;
	}

	public static Button getNegativeBtn() {
		return negativeBtn;
	}
}
