package com.dorlarel.feimang.bean;

import android.text.TextUtils;

/**
 * 豆瓣 OAuth2 token 接口的返回
 */
public class DoubanAuthorization {
	private String access_token;
	private String douban_user_id;

	public String getAccess_token() {
		return access_token;
	}

	public String getDouban_user_id() {
		return douban_user_id;
	}

	/**
	 * True when the answer holds no token or no user id, that is, authorization failed.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(access_token) || TextUtils.isEmpty(douban_user_id);
	}
}
