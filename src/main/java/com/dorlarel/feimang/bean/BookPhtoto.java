/*
 * Represents one photo post on a book with its IDs, text, counters, flags, times and image data,
 * plus the related Book and poster UserStudy objects. Every counter and flag is a String, so
 * callers must parse them and cope with null or non-numeric text. It appears as an element of
 * BookPhotoReviewEntirety's photo list and as the Photo of BookPhotoWakeEntirety.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BookPhtoto implements Serializable {
	private static final long serialVersionUID = 678768874638860960L;
	private String PhotoID;
	private String BookID;
	private String Fromuid;
	private String PhotoContents;
	/**
	 * Counters such as this one arrive as text, for example "12", and need Integer.parseInt or
	 * similar before any arithmetic.
	 */
	private String LikeCount;
	private String RewCount;
	/**
	 * A string flag here, unlike the int IsLike in BookPhtotoReview, so comparisons must be string
	 * comparisons rather than a test against zero.
	 */
	private String IsLike;
	private String PhotoStatus;
	private String CreateTime;
	/**
	 * A single String field for the images; the class itself does not split it into separate
	 * entries.
	 */
	private String IMGS;
	private String ShareCount;
	private String CollectionCount;
	private String IsCollection;
	/**
	 * Held next to CreateTime and set independently; nothing derives one from the other.
	 */
	private String CreateDate;
	private Book Book;
	/**
	 * Serializing this object also writes Book and Study when they are non-null, so both of those
	 * types must be Serializable at that point.
	 */
	private UserStudy Study;

	public String getCollectionCount() {
		return CollectionCount;
	}

	public String getShareCount() {
		return ShareCount;
	}

	public String getIsCollection() {
		return IsCollection;
	}

	public void setCollectionCount(String collectionCount) {
		CollectionCount = collectionCount;
	}

	public void setShareCount(String shareCount) {
		ShareCount = shareCount;
	}

	public void setIsCollection(String isCollection) {
		IsCollection = isCollection;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getPhotoID() {
		return PhotoID;
	}

	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public String getPhotoContents() {
		return PhotoContents;
	}

	public void setPhotoContents(String photoContents) {
		PhotoContents = photoContents;
	}

	public String getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}

	public String getRewCount() {
		return RewCount;
	}

	public String getIsLike() {
		return IsLike;
	}

	public void setIsLike(String isLike) {
		IsLike = isLike;
	}

	public void setRewCount(String rewCount) {
		RewCount = rewCount;
	}

	public String getPhotoStatus() {
		return PhotoStatus;
	}

	public void setPhotoStatus(String photoStatus) {
		PhotoStatus = photoStatus;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getIMGS() {
		return IMGS;
	}

	public void setIMGS(String iMGS) {
		IMGS = iMGS;
	}

	public Book getBook() {
		return Book;
	}

	public void setBook(Book book) {
		Book = book;
	}
	
	public UserStudy getStudy() {
		return Study;
	}

	public void setStudy(UserStudy study) {
		Study = study;
	}

	/**
	 * Study and Book may be null; they print as null.
	 * ShareCount, CollectionCount and IsCollection are not printed.
	 */
	@Override
	public String toString() {
		return "BookPhtoto [PhotoID=" + PhotoID + ", BookID=" + BookID
				+ ", Fromuid=" + Fromuid + ", PhotoContents=" + PhotoContents
				+ ", LikeCount=" + LikeCount + ", RewCount=" + RewCount
				+ ", IsLike=" + IsLike + ", PhotoStatus=" + PhotoStatus
				+ ", CreateTime=" + CreateTime + ", IMGS=" + IMGS + ", Book="
				+ Book + ", Study=" + Study + ", CreateDate=" + CreateDate + "]";
	}
	

}
