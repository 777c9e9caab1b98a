/*
 * Serializable record of one user following one book. It holds the record id, book id, follow time
 * and follower id as strings, plus an optional nested Book filled through setBook.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class AttentionBook implements Serializable{
	/**
	 * A serialization id of 1 works only while serialized copies and this class keep compatible
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String AttenInfoID;//		主键ID
	private String BookID;//			图书ID
	private String CreateTime;//		关注时间
	private String Fromuid;//			关注人ID
	
	/**
	 * Set separately from BookID; nothing here checks that the two refer to the same book.
	 */
	private Book Book;

	public String getAttenInfoID() {
		return AttenInfoID;
	}

	public void setAttenInfoID(String attenInfoID) {
		AttenInfoID = attenInfoID;
	}
	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}
	public Book getBook() {
		return Book;
	}

	public void setBook(Book book) {
		Book = book;
	}

	@Override
	public String toString() {
		return "AttentionBook [AttenInfoID=" + AttenInfoID + ", BookID="
				+ BookID + ", CreateTime=" + CreateTime + ", Fromuid="
				+ Fromuid + ", Book=" + Book + "]";
	}
	
}
