package com.dorlarel.feimang.bean;

import android.text.TextUtils;

/**
 * QQ 登录授权的返回
 */
public class TencentLoginEntity {
	private String openid;
	private String access_token;
	private String expires_in;

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	/**
	 * True when the answer holds no openid or no token.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token);
	}
}
