/*
 * Wraps one book identifier string, set either by the one-argument constructor or by the setter.
 */
package com.dorlarel.feimang.bean;

public class BookID {
	private String BookID;

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public BookID(String bookID) {
		super();
		BookID = bookID;
	}
	@Deprecated
	public BookID() {
		super();
	}
	
}
