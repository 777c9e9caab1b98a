/*
 * One bound third-party account: its type code, nickname, the id the service gives it and a
 * UnionID. The type is read-only; the other three can be set.
 */
package com.dorlarel.feimang.bean;

/**
 * 绑定的第三方账号. AccountType: 1豆瓣, 2微信, 3新浪微博, 4QQ
 */
public class ThirdUser {
	private String AccountType;
	private String NickName;
	private String ThirdUserID;
	private String UnionID;

	public String getAccountType() {
		return AccountType;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getThirdUserID() {
		return ThirdUserID;
	}

	public void setThirdUserID(String thirdUserID) {
		ThirdUserID = thirdUserID;
	}

	public String getUnionID() {
		return UnionID;
	}

	public void setUnionID(String unionID) {
		UnionID = unionID;
	}
}
