/*
 * Holds one remark on a book: its ID, the book ID, the author UID and the remark text, all Strings
 * set through plain accessors.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BookRemark implements Serializable {
	private static final long serialVersionUID = 1L;
	private String RemarkID;
	private String BookID;
	private String FromUID;
	private String Remark;
	public String getRemarkID() {
		return RemarkID;
	}
	public void setRemarkID(String remarkID) {
		RemarkID = remarkID;
	}
	public String getBookID() {
		return BookID;
	}
	public void setBookID(String bookID) {
		BookID = bookID;
	}
	public String getFromUID() {
		return FromUID;
	}
	public void setFromUID(String fromUID) {
		FromUID = fromUID;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	@Override
	public String toString() {
		// Prints all four fields; a null field appears as "null" rather than causing a failure.
		return "BookRemark [RemarkID=" + RemarkID + ", BookID=" + BookID
				+ ", FromUID=" + FromUID + ", Remark=" + Remark + "]";
	}
	
}
