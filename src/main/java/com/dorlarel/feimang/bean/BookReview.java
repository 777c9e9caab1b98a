/*
 * Carries a review in both directions. The setters fill the fields a review sent by the user
 * needs, while the getters read what a listed review shows, such as author name, head image,
 * creation time and source.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 书评. Source "0" 来自飞芒书房, "2" 来自豆瓣 (正文要按 ReviewUrl 另取)
 */
public class BookReview implements Serializable {
	private static final long serialVersionUID = -3958416082416729053L;
	private int ReviewID;
	/**
	 * UserID and Token have setters only, so they can be sent with a review but are never read
	 * back through this class.
	 */
	private String UserID;
	private String Token;
	private String BookID;
	private String ReviewContent;
	private String BookScore;
	private String Datetime;
	private String NickName;
	private String UserHead;
	private String CreateTime;
	private String Source;
	private String ReviewUrl;

	public void setReviewID(int reviewID) {
		ReviewID = reviewID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getReviewContent() {
		return ReviewContent;
	}

	public void setReviewContent(String reviewContent) {
		ReviewContent = reviewContent;
	}

	public void setBookScore(String bookScore) {
		BookScore = bookScore;
	}

	public void setDatetime(String datetime) {
		Datetime = datetime;
	}

	public String getNickName() {
		return NickName;
	}

	public String getUserHead() {
		return UserHead;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getSource() {
		return Source;
	}

	public String getReviewUrl() {
		return ReviewUrl;
	}
}
