/*
 * Serializable bean that holds a nested Book next to flat book fields (BookID, BookName,
 * BookGrounds) and tag fields (TagName, TNID, Seq). It has only getters and setters. Nothing here
 * keeps the nested Book and the flat BookID and BookName in agreement, so callers set each one
 * themselves.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class TagBooks implements Serializable {
	private static final long serialVersionUID = 6406049050281998929L;
	private Book Book;
	private String TagName;
	/**
	 * RBID and ConStatus are ints and read 0 when never set, while the String fields read null.
	 */
	private int RBID;
	private String BookID;
	private String TNID;
	private String BookName;
	private String BookGrounds;
	private int ConStatus;
	private String Seq;
	private String CreateTime;
	
	public int getRBID() {
		return RBID;
	}
	public void setRBID(int rBID) {
		RBID = rBID;
	}
	public String getBookID() {
		return BookID;
	}
	public void setBookID(String bookID) {
		BookID = bookID;
	}
	public String getTNID() {
		return TNID;
	}
	public void setTNID(String tNID) {
		TNID = tNID;
	}
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	public String getBookGrounds() {
		return BookGrounds;
	}
	public void setBookGrounds(String bookGrounds) {
		BookGrounds = bookGrounds;
	}
	public int getConStatus() {
		return ConStatus;
	}
	public void setConStatus(int conStatus) {
		ConStatus = conStatus;
	}
	public String getSeq() {
		return Seq;
	}
	public void setSeq(String seq) {
		Seq = seq;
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
	public String getTagName() {
		return TagName;
	}
	public void setTagName(String tagName) {
		TagName = tagName;
	}
	
}
