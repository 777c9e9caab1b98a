// Stand-in for the Tencent QQ Connect SDK: no QQ client or service is reached. login reports the account a run sets
// as system properties stub.qq.openid and stub.qq.access_token (stub.qq.expires_in optional, seconds, default 7776000);
// without both it reports onCancel, as when the user leaves the web login shown without a QQ client.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = System.getProperty("stub.qq.openid");
		final String token = System.getProperty("stub.qq.access_token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (openId == null || token == null) {
					Log.i("Tencent", "no QQ account: set stub.qq.openid and stub.qq.access_token; reporting cancel");
					listener.onCancel();
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", token);
					response.put("expires_in", System.getProperty("stub.qq.expires_in", "7776000"));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	/** No login activity is started, so there is no result to take. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
