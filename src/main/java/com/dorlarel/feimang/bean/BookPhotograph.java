/*
 * Deprecated holder for a submission's book ID, sender ID and text content.
 * BookPhotoReviewEntirety still uses it as one of its fields, so removing it means changing that
 * class too.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 投稿内容
 * 
 */
@Deprecated
public class BookPhotograph implements Serializable{

	private static final long serialVersionUID = -3425182351524054454L;
	private String BookID;
	private String Fromuid;
	private String PhotoContents;
	public void setBookID(String BookID) {
		this.BookID = BookID;
	}
	public String getBookID() {
		return this.BookID;
	}
	public void setFromuid(String Fromuid) {
		this.Fromuid = Fromuid;
	}
	public String getFromuid() {
		return this.Fromuid;
	}
	public void setPhotoContents(String PhotoContents) {
		this.PhotoContents = PhotoContents;
	}
	public String getPhotoContents() {
		return this.PhotoContents;
	}
}
