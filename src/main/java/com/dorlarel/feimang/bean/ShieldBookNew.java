/*
 * Describes a shielded book the way ShieldBook does, but adds its own shield-record ID and a
 * creation date. It keeps its tags as whole ShieldBookTag objects rather than the inner Tag type.
 * Each ShieldBookTag carries its own TBID, TagID, BookID and weight, so tag details are reached
 * through getTag on each element.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShieldBookNew implements Serializable {

	private static final long serialVersionUID = 8279225930614410029L;

	private String BookID;

	private String Fromuid;

	private String CreateTime;

	private String CreateDate;
	
	private ArrayList<ShieldBookTag> ShieldTag;
	
	/**
	 * ShieldBookID is held apart from BookID; nothing checks that it matches the ShieldBookID
	 * inside each list element.
	 */
	private String ShieldBookID;

	private Book Book;


	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getShieldBookID() {
		return ShieldBookID;
	}

	public void setShieldBookID(String shieldBookID) {
		ShieldBookID = shieldBookID;
	}

	public String getBookID() {
		return BookID;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public ArrayList<ShieldBookTag> getShieldTag() {
		return ShieldTag;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public void setShieldTag(ArrayList<ShieldBookTag> shieldTag) {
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
