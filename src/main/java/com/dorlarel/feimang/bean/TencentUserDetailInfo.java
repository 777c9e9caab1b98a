package com.dorlarel.feimang.bean;

import android.text.TextUtils;

import com.dorlarel.feimang.util.MyConstants;

/**
 * QQ 用户信息 (get_user_info)
 */
public class TencentUserDetailInfo {
	private String nickname;
	private String gender;
	private String province;
	private String city;
	private String figureurl_qq_2;

	public String getNickname() {
		return nickname;
	}

	/**
	 * The gender as the app's sex code: "男" gives Sex_Man, "女" Sex_Woman, anything else
	 * Sex_Secret.
	 */
	public String getSex() {
		if ("男".equals(gender)) {
			return MyConstants.Sex_Man;
		} else if ("女".equals(gender)) {
			return MyConstants.Sex_Woman;
		}
		return MyConstants.Sex_Secret;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/** 100x100 的QQ头像 */
	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	/**
	 * True when the answer holds no nickname.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(nickname);
	}
}
