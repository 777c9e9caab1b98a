/*
 * Douban account details: id, display name, avatar and location name.
 */
package com.dorlarel.feimang.bean;

import android.text.TextUtils;

/**
 * 豆瓣用户信息 (v2/user/~me)
 */
public class DoubanUserInfo {
	private String uid;
	private String name;
	private String avatar;
	private String loc_name;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLoc_name() {
		return loc_name;
	}

	/**
	 * True when the answer names no user.
	 */
	public boolean isEmpty() {
		// Only uid is checked, so an answer with a uid but no name still counts as not empty.
		return TextUtils.isEmpty(uid);
	}
}
