/*
 * Carries a book recommendation payload: int ids for the book, review and user, attention counters
 * and status, a token, one user's UserStudy, a list of UserStudy entries, and recommended books.
 * Two recommended-book lists exist side by side, the deprecated RecommendBooks and
 * NewRecommendBooks of BookReferrers.BookRefer. Each list has its own accessors, and neither is
 * filled from the other.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewBookRecInfo implements Serializable {

	private static final long serialVersionUID = 7479045648134406070L;
	private int BookID;
	private int Reviewid;
	private int UserID;
	private int AttentionCount;
	private int AttenTagCount;
	private int AttenStatus;

	private UserStudy UserStudy;
	@Deprecated
	private ArrayList<RecommendBooks> RecommendBooks;

	private ArrayList<BookReferrers.BookRefer> NewRecommendBooks;
	private ArrayList<UserStudy> UserStudyList;
	
	private String token;
	public String getToken() {
		return token;
	}
	public ArrayList<BookReferrers.BookRefer> getNewRecommendBooks() {
		return NewRecommendBooks;
	}
	public ArrayList<UserStudy> getUserStudyList() {
		return UserStudyList;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setNewRecommendBooks(ArrayList<BookReferrers.BookRefer> NewRecommendBooks) {
		this.NewRecommendBooks = NewRecommendBooks;
	}
	public void setUserStudyList(ArrayList<UserStudy> UserStudyList) {
		this.UserStudyList = UserStudyList;
	}
	public void setBookID(int BookID) {
		this.BookID = BookID;
	}
	public int getBookID() {
		return this.BookID;
	}

	public void setReviewid(int Reviewid) {
		this.Reviewid = Reviewid;
	}
	public int getReviewid() {
		return this.Reviewid;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}
	public int getUserID() {
		return this.UserID;
	}

	public void setAttentionCount(int AttentionCount) {
		this.AttentionCount = AttentionCount;
	}
	public int getAttentionCount() {
		return this.AttentionCount;
	}

	public void setUserStudy(UserStudy UserStudy) {
		this.UserStudy = UserStudy;
	}
	public UserStudy getUserStudy() {
		return this.UserStudy;
	}

	@Deprecated
	public void setRecommendBooks(ArrayList<RecommendBooks> RecommendBooks) {
		this.RecommendBooks = RecommendBooks;
	}
	@Deprecated
	public ArrayList<RecommendBooks> getRecommendBooks() {
		return this.RecommendBooks;
	}

	public void setAttenTagCount(int AttenTagCount) {
		this.AttenTagCount = AttenTagCount;
	}
	public int getAttenTagCount() {
		return this.AttenTagCount;
	}
	/**
	 * Adds status to AttenTagCount instead of replacing it, so passing 1 or -1 steps the count up
	 * or down; for example, a count of 4 with status -1 becomes 3. No bounds are applied, so the
	 * count can fall below zero.
	 */
	public void TagAttenCountAdd(int status){
		this.AttenTagCount += status;
	}
	/**
	 * AttenStatus is separate from both counters; setting it changes neither AttenTagCount nor
	 * AttentionCount.
	 */
	public void setAttenStatus(int AttenStatus) {
		this.AttenStatus = AttenStatus;
	}
	public int getAttenStatus() {
		return this.AttenStatus;
	}
	
}
