// Stand-in for the Umeng share SDK: no platform is reached. Sign-in reports the account a run sets as system
// properties "stub.umeng.<platform>.<key>" (platform douban, qq, sina or weixin; "uid" is required, e.g.
// stub.umeng.qq.uid, stub.umeng.qq.screen_name); they make the auth Bundle and the user-info map. With no uid set,
// sign-in reports onCancel, as when the user leaves the web page shown without a client app.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class UMSocialService {

	private static final String TAG = "UMSocialService";
	private static final Set<SHARE_MEDIA> sAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private String mShareContent;

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** Shows no share board: the content that would be shared is logged. */
	public void openShare(android.app.Activity activity, boolean forceLogin) {
		Log.i(TAG, "share: " + mShareContent);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final HashMap<String, Object> account = accountOf(platform);
		mMainHandler.post(new Runnable() {
			public void run() {
				if (account == null) {
					Log.i(TAG, "no " + platform + " account: set " + prefixOf(platform) + "uid; reporting cancel");
					listener.onCancel(platform);
					return;
				}
				synchronized (sAuthorized) {
					sAuthorized.add(platform);
				}
				Bundle value = new Bundle();
				for (String key : account.keySet()) {
					value.putString(key, (String) account.get(key));
				}
				listener.onComplete(value, platform);
			}
		});
	}

	/** Status 200 and the account's map after a sign-in to that platform, else -101 (not authorised) and null. */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final HashMap<String, Object> account;
		synchronized (sAuthorized) {
			account = sAuthorized.contains(platform) ? accountOf(platform) : null;
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(account == null ? -101 : 200, account);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		synchronized (sAuthorized) {
			sAuthorized.remove(platform);
		}
		if (listener != null) {
			listener.onStart();
			mMainHandler.post(new Runnable() {
				public void run() {
					listener.onComplete(200, new SocializeEntity());
				}
			});
		}
	}

	private static String prefixOf(SHARE_MEDIA platform) {
		return "stub.umeng." + platform.name().toLowerCase(Locale.US) + ".";
	}

	private static HashMap<String, Object> accountOf(SHARE_MEDIA platform) {
		String prefix = prefixOf(platform);
		HashMap<String, Object> account = new HashMap<String, Object>();
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				account.put(name.substring(prefix.length()), System.getProperty(name));
			}
		}
		return account.containsKey("uid") ? account : null;
	}
}
