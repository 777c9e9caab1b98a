/*
 * Pairs a UserStudy with a token; UserStudy starts as a new empty instance, non-null until
 * replaced.
 */
package com.dorlarel.feimang.bean;

public class SetPrivateType {
	private UserStudy UserStudy = new UserStudy() ;
	private String Token;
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
