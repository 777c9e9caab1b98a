// Stand-in for the Tencent QQ Connect SDK: getUserInfo answers, for a valid session, {"ret":0,"msg":""} plus every
// system property "stub.qq.user.<key>" as "<key>" (e.g. stub.qq.user.nickname, stub.qq.user.figureurl_qq_2,
// stub.qq.user.gender, stub.qq.user.province, stub.qq.user.city).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private static final String PREFIX = "stub.qq.user.";

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = mToken != null && mToken.isSessionValid();
		final JSONObject info = new JSONObject();
		try {
			info.put("ret", 0);
			info.put("msg", "");
			for (String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith(PREFIX)) {
					info.put(name.substring(PREFIX.length()), System.getProperty(name));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) {
					listener.onComplete(info);
				} else {
					listener.onError(new UiError(100030, "session invalid: log in first", null));
				}
			}
		});
	}
}
