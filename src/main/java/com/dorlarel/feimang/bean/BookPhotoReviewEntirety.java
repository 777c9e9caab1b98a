/*
 * Groups everything about one submission: the deprecated BookPhotograph content, an image object,
 * a list of photos, a photo count and a list of reviews. The class is not Serializable, and
 * PhotoCount is set on its own rather than computed from BookPhtotoList.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 投稿的内容
 * 
 */
public class BookPhotoReviewEntirety {
	private BookPhotograph BookPhotograph;
	private MgBookImage MgBookImage;
	private ArrayList<BookPhtoto> BookPhtotoList;
	private int PhotoCount;
	private ArrayList<BookPhtotoReview> ReviewList;
	
	@Override
	public String toString() {
		// Both BookPhtotoList and ReviewList must be set first, since their toString is called
		// directly; the two single objects may be null and then print as "null".
		return "BookPhotoReviewEntirety [BookPhotograph=" + BookPhotograph
				+ ", MgBookImage=" + MgBookImage + ", BookPhtotoList="
				+ BookPhtotoList.toString() + ", PhotoCount=" + PhotoCount
				+ ", ReviewList=" + ReviewList.toString() + "]";
	}
	
	public com.dorlarel.feimang.bean.BookPhotograph getBookPhotograph() {
		return BookPhotograph;
	}
	public void setBookPhotograph(
			com.dorlarel.feimang.bean.BookPhotograph bookPhotograph) {
		BookPhotograph = bookPhotograph;
	}
	public com.dorlarel.feimang.bean.MgBookImage getMgBookImage() {
		return MgBookImage;
	}
	public void setMgBookImage(
			com.dorlarel.feimang.bean.MgBookImage mgBookImage) {
		MgBookImage = mgBookImage;
	}
	public ArrayList<BookPhtoto> getBookPhtotoList() {
		return BookPhtotoList;
	}
	public void setBookPhtotoList(ArrayList<BookPhtoto> bookPhtotoList) {
		BookPhtotoList = bookPhtotoList;
	}
	public int getPhotoCount() {
		return PhotoCount;
	}
	public void setPhotoCount(int photoCount) {
		PhotoCount = photoCount;
	}
	public ArrayList<BookPhtotoReview> getReviewList() {
		return ReviewList;
	}
	public void setReviewList(ArrayList<BookPhtotoReview> reviewList) {
		ReviewList = reviewList;
	}
	
}
