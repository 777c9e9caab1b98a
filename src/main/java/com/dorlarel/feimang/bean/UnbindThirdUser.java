/*
 * Plain holder for a token string and a UserStudy object; unlike its neighbours, it does not
 * implement Serializable.
 */
package com.dorlarel.feimang.bean;

public class UnbindThirdUser {
	private String Token;
	private UserStudy UserStudy;

	public UserStudy getUserStudy() {
		return UserStudy;
	}

	public void setUserStudy(UserStudy userStudy) {
		UserStudy = userStudy;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

}
