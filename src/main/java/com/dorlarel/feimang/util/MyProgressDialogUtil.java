package com.dorlarel.feimang.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框: showProgressDialog 显示, dismissDialog 关闭
 */
public class MyProgressDialogUtil {
	private static ProgressDialog sProgressDialog;

	/**
	 * Same as showProgressDialog(context, title, message, false, false).
	 */
	public static void showProgressDialog(Context context, CharSequence title,
			CharSequence message) {
		showProgressDialog(context, title, message, false, false);
	}

	/**
	 * A dialog still showing from an earlier call is closed first, so only one is ever shown.
	 */
	public static void showProgressDialog(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		dismissDialog();
		sProgressDialog = ProgressDialog.show(context, title, message,
				indeterminate, cancelable);
	}

	/**
	 * Does nothing when no dialog is showing.
	 */
	public static void dismissDialog() {
		if (sProgressDialog != null) {
			if (sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
			sProgressDialog = null;
		}
	}
}
