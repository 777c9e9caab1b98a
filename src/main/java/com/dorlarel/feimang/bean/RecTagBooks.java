/*
 * Links one book to a tag entry: the record id RBID, the book's id and name, the int TNID,
 * ConStatus and Seq values, a TagName, a creation time, and the full Book if one is set. BookID
 * and BookName are stored apart from the nested Book, so they do not change when the Book changes.
 * The accessors do no checks.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 *@Description 热门标签实体
 **/
public class RecTagBooks implements Serializable {

	private static final long serialVersionUID = -3243415570024052517L;

	private String RBID;
	private String BookID;
	/**
	 * TNID, ConStatus and Seq are ints, so when unset they default to 0 rather than null and print
	 * as 0 in toString.
	 */
	private int TNID;
	private String BookName;
	private String BookGrounds;
	private int ConStatus;
	private int Seq;
	private String CreateTime;
	private String TagName;
	private Book Book;

	public String getRBID() {
		return RBID;
	}
	public void setRBID(String rBID) {
		RBID = rBID;
	}
	public String getBookID() {
		return BookID;
	}
	public void setBookID(String bookID) {
		BookID = bookID;
	}
	public int getTNID() {
		return TNID;
	}
	public void setTNID(int tNID) {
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
	public int getSeq() {
		return Seq;
	}
	public void setSeq(int seq) {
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
	@Override
	public String toString() {
		// Book is appended as is, so an unset Book also prints "null". Other fields
		// print "null" when unset.
		return "RecTagBooks [RBID=" + RBID + ", BookID=" + BookID + ", TNID="
				+ TNID + ", BookName=" + BookName + ", BookGrounds="
				+ BookGrounds + ", ConStatus=" + ConStatus + ", Seq=" + Seq
				+ ", CreateTime=" + CreateTime + ", Book=" + Book
				+ ", TagName=" + TagName + "]";
	}
	
}
