/*
 * Describes one like between two users: the sender (Fromuid and Fromuser), the receiver (Touid and
 * Touser), and the target, held as a photo id with its BookPhtoto and a review id with its
 * BookPhtotoReview. Id strings and nested objects are filled by independent setters, so nothing
 * keeps, for example, PhotoID equal to the nested photo's own id. Status and the two time strings
 * are kept exactly as given.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class MessageLikes implements Serializable{
	private static final long serialVersionUID = -5620835330827109038L;
	private String CreateDate;
	private String CreateTime;
	private String Fromuid;
	private String LikeID;
	private String PhotoID;
	private String PhotoRewID;
	private String Status;
	private String Touid;
	
	/**
	 * Each nested object stays null until its own setter runs, even when the matching id string
	 * has been set.
	 */
	private UserStudy Fromuser;
	private UserStudy Touser;
	private BookPhtotoReview Review;
	private BookPhtoto Photo;
	
	
	
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getFromuid() {
		return Fromuid;
	}
	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}
	public String getLikeID() {
		return LikeID;
	}
	public void setLikeID(String likeID) {
		LikeID = likeID;
	}
	public String getPhotoID() {
		return PhotoID;
	}
	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}
	public String getPhotoRewID() {
		return PhotoRewID;
	}
	public void setPhotoRewID(String photoRewID) {
		PhotoRewID = photoRewID;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getTouid() {
		return Touid;
	}
	public void setTouid(String touid) {
		Touid = touid;
	}
	public UserStudy getFromuser() {
		return Fromuser;
	}
	public void setFromuser(UserStudy fromuser) {
		Fromuser = fromuser;
	}
	public UserStudy getTouser() {
		return Touser;
	}
	public void setTouser(UserStudy touser) {
		Touser = touser;
	}
	
	public BookPhtotoReview getReview() {
		return Review;
	}
	public void setReview(BookPhtotoReview review) {
		Review = review;
	}
	public BookPhtoto getPhoto() {
		return Photo;
	}
	public void setPhoto(BookPhtoto photo) {
		Photo = photo;
	}
	@Override
	public String toString() {
		// Joins every field into the output, calling toString on the nested users, review and
		// photo, so the result grows with their contents.
		return "MessageLikes [CreateDate=" + CreateDate + ", CreateTime="
				+ CreateTime + ", Fromuid=" + Fromuid + ", LikeID=" + LikeID
				+ ", PhotoID=" + PhotoID + ", PhotoRewID=" + PhotoRewID
				+ ", Status=" + Status + ", Touid=" + Touid + ", Fromuser="
				+ Fromuser + ", Touser=" + Touser + ", Review=" + Review
				+ ", Photo=" + Photo + "]";
	}

	
}
