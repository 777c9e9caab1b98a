// Stand-in for the Tencent QQ Connect SDK: the session's token and openid.
package com.tencent.connect.auth;

public class QQToken {

	private String mAccessToken;
	private String mOpenId;
	private long mExpireTime;

	public QQToken(String appId) {
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null && mOpenId.length() > 0
				&& System.currentTimeMillis() < mExpireTime;
	}
}
