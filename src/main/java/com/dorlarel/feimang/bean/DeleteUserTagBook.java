/*
 * Names the books to remove from a list through BookID entries, along with a user ID and a source
 * list ID.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DeleteUserTagBook implements Serializable {
	private static final long serialVersionUID = -700792547956343307L;
	private String UserID;
	private String FormUTID;
	private ArrayList<BookID> BooksIds;

	/**
	 * Starts BooksIds as an empty list so callers can add IDs at once; the null check always
	 * passes here because fields start null.
	 */
	public DeleteUserTagBook() {
		super();
		if (BooksIds == null)
			BooksIds = new ArrayList<BookID>();
	}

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

	public ArrayList<BookID> getBooksIds() {
		return BooksIds;
	}

	public void setBooksIds(ArrayList<BookID> booksIds) {
		BooksIds = booksIds;
	}

}
