/*
 * Shows a short or long Toast from either a text string or a string resource id; each call builds
 * a new Toast and shows it at once.
 */
package com.dorlarel.feimang.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示 Toast
 */
public class MyToast {
	public static void show_SHORT(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show_SHORT(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show_LONG(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void show_LONG(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
