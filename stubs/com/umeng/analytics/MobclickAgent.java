// Stand-in for the Umeng analytics SDK: no statistics service here; every call is accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onProfileSignIn(String puid) {
	}

	public static void onProfileSignIn(String provider, String puid) {
	}
}
