/*
 * Holds one serializable record that links an action to a book and/or a review by a user, with a
 * creation time string. It also carries the nested Book and BookReview objects, filled through
 * their setters, and a toString that prints every field. Ids for the action relation, book and
 * review are strings, while the action id, user id and flag are ints.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class ActionRels implements Serializable{
	
	/**
	 * A fixed serialization id, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 8051989425998622815L;
	
	private String ActionRelID;
	private int ActionID;
	private String BookID;
	private String ReviewID;
	private int UserID;
	private int ActionFlg;
	private String CreateTime;
	
	/**
	 * Nested objects sit beside the raw BookID and ReviewID strings; nothing here keeps the two in
	 * step.
	 */
	private Book Book;
	private BookReview BookReview;
	
	
	public String getActionRelID() {
		return ActionRelID;
	}
	public void setActionRelID(String actionRelID) {
		ActionRelID = actionRelID;
	}
	public int getActionID() {
		return ActionID;
	}
	public void setActionID(int actionID) {
		ActionID = actionID;
	}
	public String getBookID() {
		return BookID;
	}
	public void setBookID(String bookID) {
		BookID = bookID;
	}
	public String getReviewID() {
		return ReviewID;
	}
	public void setReviewID(String reviewID) {
		ReviewID = reviewID;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public int getActionFlg() {
		return ActionFlg;
	}
	public void setActionFlg(int actionFlg) {
		ActionFlg = actionFlg;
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
	public BookReview getBookReview() {
		return BookReview;
	}
	public void setBookReview(BookReview bookReview) {
		BookReview = bookReview;
	}
	/**
	 * Nested Book and BookReview are joined through string concatenation, so a null one prints as
	 * "null" instead of throwing.
	 */
	@Override
	public String toString() {
		return "ActionRels [ActionRelID=" + ActionRelID + ", ActionID="
				+ ActionID + ", BookID=" + BookID + ", ReviewID=" + ReviewID
				+ ", UserID=" + UserID + ", ActionFlg=" + ActionFlg
				+ ", CreateTime=" + CreateTime + ", Book=" + Book
				+ ", BookReview=" + BookReview + "]";
	}
	
	
}
