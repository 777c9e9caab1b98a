/*
 * Holds the request body for adding a batch of books to one user shelf tag: the user id, the
 * target tag id and a list of BookID entries.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 批量添加图书 到 书架
 *
 */
public class AddBooksByTag {

	@Override
	public String toString() {
		return "AddBooksByTag [UserID=" + UserID + ", ToUTID=" + ToUTID + ", BooksIds=" + BooksIds + "]";
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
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

	private String UserID;// 用户id
	private String ToUTID;// 用户标签id
	/**
	 * Starts as an empty list, so getBooksIds returns a list ready for add() until setBooksIds
	 * replaces it, possibly with null.
	 */
	private ArrayList<BookID> BooksIds = new ArrayList<BookID>();

}
