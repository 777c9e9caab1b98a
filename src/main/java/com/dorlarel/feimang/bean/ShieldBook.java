/*
 * Describes one shielded book: the book ID, the user ID that shielded it, a creation time, the
 * tags involved and the full Book record. The tag list holds ShieldBookTag.Tag inner objects, and
 * each of them is bound to an enclosing ShieldBookTag instance.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShieldBook implements Serializable {

	private static final long serialVersionUID = 8279225930614410029L;

	private String BookID;

	private String Fromuid;

	private String CreateTime;

	private ArrayList<ShieldBookTag.Tag> ShieldTag;

	private Book Book;


	public String getBookID() {
		return BookID;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public ArrayList<ShieldBookTag.Tag> getShieldTag() {
		return ShieldTag;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public void setShieldTag(ArrayList<ShieldBookTag.Tag> shieldTag) {
		ShieldTag = shieldTag;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public Book getBook() {
		return Book;
	}

	public void setBook(Book book) {
		Book = book;
	}
	

}
