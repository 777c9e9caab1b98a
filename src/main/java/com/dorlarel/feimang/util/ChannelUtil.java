/*
 * Looks up this package's own ApplicationInfo with its meta-data loaded and returns the
 * UMENG_CHANNEL entry as text.
 */
package com.dorlarel.feimang.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道名
 */
public class ChannelUtil {
	private static final String META_CHANNEL = "UMENG_CHANNEL";

	/**
	 * The channel named by the manifest's UMENG_CHANNEL meta-data, or "" when there is none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Both checks are needed: metaData is null when the manifest declares no meta-data at
			// all.
			if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
				// String.valueOf also covers a channel the manifest stored as a number.
				return String.valueOf(info.metaData.get(META_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
