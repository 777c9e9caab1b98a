/*
 * Carries a request to move books for a user, from the source id FormUTID to the target id ToUTID,
 * with a list of BookID entries.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class MoveTagBooks {

	private String UserID;
	//出自
	private String FormUTID;
	//移到
	private String ToUTID;
	/**
	 * The list starts empty rather than null, so callers can add ids at once; setBooksIds replaces
	 * it and may set it to null.
	 */
	private ArrayList<BookID> BooksIds=new ArrayList<BookID>();
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	
	public String getFormUTID() {
		return FormUTID;
	}
	public void setFormUTID(String formUTID) {
		FormUTID = formUTID;
	}
	public String getToUTID() {
		return ToUTID;
	}
	public void setToUTID(String toUTID) {
		ToUTID = toUTID;
	}
	public ArrayList<BookID> getBooksIds() {
		return BooksIds;
	}
	public void setBooksIds(ArrayList<BookID> booksIds) {
		BooksIds = booksIds;
	}

	

}
