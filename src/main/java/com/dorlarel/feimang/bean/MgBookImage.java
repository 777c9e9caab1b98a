/*
 * Pairs a book id with an image string and a user id, all strings with plain accessors. The class
 * is marked deprecated, and PublishTakeBook declares its own nested MgBookImage with the same
 * fields.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 *@Description 废弃的实体类
 **/
@Deprecated
public class MgBookImage implements Serializable {
	
	private static final long serialVersionUID = 8397901399530579736L;

	private String BookID;
	private String BookImage;
	private String UserID;

	public void setBookID(String BookID) {
		this.BookID = BookID;
	}
	public String getBookID() {
		return this.BookID;
	}

	public void setBookImage(String BookImage) {
		this.BookImage = BookImage;
	}
	public String getBookImage() {
		return this.BookImage;
	}

	public void setUserID(String UserID) {
		this.UserID = UserID;
	}
	public String getUserID() {
		return this.UserID;
	}

}
