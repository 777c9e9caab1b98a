package com.dorlarel.feimang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以较省内存的方式读取图片资源
 */
public class MyBitMapUtil {
	/**
	 * Reads the resource through the application context.
	 */
	public static Bitmap readBitmap(int resId) {
		return readBitmap(MyApplicationUtil.getMyApplication(), resId);
	}

	/**
	 * Decodes the raw resource at 2 bytes a pixel (RGB_565), without density scaling.
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
