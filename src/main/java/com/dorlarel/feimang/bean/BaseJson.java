package com.dorlarel.feimang.bean;

/**
 * 服务器返回的基本数据, Code "10000" 为请求成功
 */
public class BaseJson {
	private String Code;
	private String Token;
	private int ID;
	/**
	 * Transient, so Gson leaves it out: a subclass that declares its own LoginDate field
	 * (PostUserBookReview) can then still be parsed.
	 */
	private transient String LoginDate;

	public String getCode() {
		return Code;
	}

	public String getToken() {
		return Token;
	}

	public int getID() {
		return ID;
	}

	public String getLoginDate() {
		return LoginDate;
	}

	public void setLoginDate(String loginDate) {
		LoginDate = loginDate;
	}
}
