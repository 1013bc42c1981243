package com.ixravia.utils.ttsutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows msg in a short toast from a single static call.
 */
public class ToastCustom {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
