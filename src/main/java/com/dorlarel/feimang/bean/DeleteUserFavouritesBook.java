/*
 * The IDs are held in a StringBuilder. Appending through the builder returned by getBookids
 * changes this object's value.
 */
package com.dorlarel.feimang.bean;

/**
 * 书单书籍删除 请求参数
 */
public class DeleteUserFavouritesBook {

	private String Token;
	private StringBuilder Bookids;

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}
	
	public StringBuilder getBookids() {
		return Bookids;
	}

	public void setBookids(StringBuilder bookids) {
		Bookids = bookids;
	}

}
