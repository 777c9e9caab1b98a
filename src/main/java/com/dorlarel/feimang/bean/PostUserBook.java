/*
 * Holds a user's book entry: id, name, status, sequence, a selection flag, tags and a repeat
 * marker. It can be built empty, or copied from a Book, which then also receives a back-reference
 * to the new object.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PostUserBook implements Serializable {

	private static final long serialVersionUID = 5274209179473934666L;

	private String BookName;
	private String BookID;
	private String UserBookStatus;
	private String Seq;
	private boolean Sel;
	private ArrayList<Tag> Tags =new ArrayList<Tag>();
	private String IsRepeat;
	/**
	 * Returns true only when IsRepeat equals the string "1", and any other value gives false. The
	 * field must be set first, because equals is called on it.
	 */
	public boolean IsRepeat() {
		return IsRepeat.equals("1") ? true : false;
	}

	public void setIsRepeat(String isRepeat) {
		IsRepeat = isRepeat;
	}

	public PostUserBook(){

	}
	public PostUserBook(Book book){

		this.BookID =  book.getBookID();
		this.BookName =  book.getBookName() ;
		this.Seq = book.getSeq() ;
		this.UserBookStatus=book.getUserBookStatus();
		this.Sel =book.getSel();
		this.IsRepeat = book.getIsRepeat();
		// Assigns the Book's tag list by reference, replacing the empty list from the field
		// initializer, so later changes to that list appear in both objects.
		this.Tags = book.getTags();
		book.setPostUserBook(this);
	}
	public String getBookName() {
		return BookName;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getUserBookStatus() {
		return UserBookStatus;
	}

	public void setUserBookStatus(String userBookStatus) {
		UserBookStatus = userBookStatus;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public boolean getSel() {
		return Sel;
	}

	public void setSel(boolean sel) {
		Sel = sel;
	}

	public ArrayList<Tag> getTags() {
		return Tags;
	}

	public void setTags(ArrayList<Tag> tags) {
		Tags = tags;
	}

	@Override
	public String toString() {
		return "PostUserBook [BookID=" + BookID + ", UserBookStatus="
				+ UserBookStatus + ", Seq=" + Seq + ", BookName="
				+ BookName + ", Sel=" + Sel + ", Tags=" + Tags + "]";
	}
}
