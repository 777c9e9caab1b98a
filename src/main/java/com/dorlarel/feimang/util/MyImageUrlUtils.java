package com.dorlarel.feimang.util;

import android.text.TextUtils;

/**
 * 取图片地址的指定尺寸. The size word in the URL is swapped by MyStringImageUrlUtils.
 */
public class MyImageUrlUtils {
	public enum Size {
		LARGE(MyStringImageUrlUtils.size_large),
		MEDIUM(MyStringImageUrlUtils.size_medium),
		SMALL(MyStringImageUrlUtils.size_small);

		private final int mType;

		private Size(int type) {
			mType = type;
		}
	}

	/**
	 * A null or empty url is returned as it is.
	 */
	public static String transferURL(String url, Size size) {
		return getURLBySize(url, size.mType);
	}

	/**
	 * size takes MyStringImageUrlUtils' size_large, size_medium, size_small or size_smaller. A
	 * null or empty url is returned as it is.
	 */
	public static String getURLBySize(String url, int size) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return MyStringImageUrlUtils.getTypeSizeImageURL(url, size);
	}
}
