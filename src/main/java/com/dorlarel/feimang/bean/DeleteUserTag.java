/*
 * Identifies the list to delete by both ID and name, sent with a token; IsDelBook is 0 unless set.
 */
package com.dorlarel.feimang.bean;

/**
 * 书单删除 请求参数
 */
public class DeleteUserTag {

	private String Token;
	private String TagName;
	private String UTID;
	private int IsDelBook;

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public String getUTID() {
		return UTID;
	}

	public void setUTID(String uTID) {
		UTID = uTID;
	}

	public int getIsDelBook() {
		return IsDelBook;
	}

	public void setIsDelBook(int isDelBook) {
		IsDelBook = isDelBook;
	}

}
