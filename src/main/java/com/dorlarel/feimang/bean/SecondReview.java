/*
 * Holds one follow-up comment on a review: the IDs of the comment, the review and the book, the
 * sender and target UIDs, the text, count strings, a like flag and two timestamps. UID strings sit
 * beside full UserStudy objects for the sender and the target, and the setters keep no link
 * between them. The like state is stored as an int and can be read either raw or as a boolean.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 二次点评对象
 * */
public class SecondReview implements Serializable{

	private static final long serialVersionUID = 6393014465636129797L;

	/**
	 * SecondReview ID
	 */
	private String RewSecondID;

	/**
	 * Review ID
	 */
	private String PhotoRewID;

	/**
	 * BookID
	 */
	private String BookID;

	/**
	 * 
	 * 用户UID
	 */
	private String Fromuid;

	/**
	 * 
	 * 被点评用户UID
	 */
	private String ToMessageuid;

	/**
	 * 目标用户UID
	 */
	private String Touid;

	/**
	 * 点评内容
	 */
	private String RewContent;

	/**
	 * 点评次数
	 */
	private String RewCount;

	/**
	 * 赞次数
	 */
	private String LikeCount;
	
	/**
	 * 赞 是否
	 */
	  private int IsLike;

	
	/**
	 * Profile of the sending user, set separately from Fromuid, so the two agree only when the
	 * caller sets both.
	 */
	private UserStudy Fromuser;

	private UserStudy Touser;
	

	/**
	 * CreateTime and CreateDate are both kept as plain strings; no parsing or format check happens
	 * here.
	 */
	private String CreateTime;

	private String CreateDate;
	
	
	
	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getRewSecondID() {
		return RewSecondID;
	}

	public void setRewSecondID(String rewSecondID) {
		RewSecondID = rewSecondID;
	}

	public String getPhotoRewID() {
		return PhotoRewID;
	}

	public void setPhotoRewID(String photoRewID) {
		PhotoRewID = photoRewID;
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

	public String getToMessageuid() {
		return ToMessageuid;
	}

	public void setToMessageuid(String toMessageuid) {
		ToMessageuid = toMessageuid;
	}

	public String getTouid() {
		return Touid;
	}

	public void setTouid(String touid) {
		Touid = touid;
	}

	public String getRewContent() {
		return RewContent;
	}

	public void setRewContent(String rewContent) {
		RewContent = rewContent;
	}

	public String getRewCount() {
		return RewCount;
	}

	public void setRewCount(String rewCount) {
		RewCount = rewCount;
	}

	public String getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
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
	

	/**
	 * 点赞 判断
	 *
	 * @return
	 */
	public boolean IsLike() {
		// True only when the stored value is exactly 1; 0, 2 or any other number yields false.
		return IsLike == 1;
	}

	public int getIsLike() {
		return IsLike;
	}

	public void setIsLike(int isLike) {
		IsLike = isLike;
	}
	

	/**
	 * Static accessor that returns the class serialization constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	
}
