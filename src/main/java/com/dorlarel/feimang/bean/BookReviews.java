/*
 * Pairs a review count string with the list of BookReview entries; the count is set separately and
 * not derived from the list size.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 图书点评实体类
 *
 */
public class BookReviews{
	private String RviewCount;
	private ArrayList<BookReview> BookReviews;
	
	public String getRviewCount() {
		return RviewCount;
	}
	public void setRviewCount(String rviewCount) {
		RviewCount = rviewCount;
	}
	public ArrayList<BookReview> getBookReviews() {
		return BookReviews;
	}
	public void setBookReviews(ArrayList<BookReview> bookReviews) {
		BookReviews = bookReviews;
	}
	
}
