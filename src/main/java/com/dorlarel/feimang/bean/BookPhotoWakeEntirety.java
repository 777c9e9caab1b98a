/*
 * Holds one notice tied to a photo: its ATID, photo ID, sender and receiver IDs, time strings, a
 * screen flag, and the nested photo and sender objects. Unlike most of its neighbours it does not
 * implement Serializable, so it cannot pass through Java serialization as is.
 */
package com.dorlarel.feimang.bean;

public class BookPhotoWakeEntirety {
	private String ATID;
	private String PhotoID;
	private String Touid;
	private String CreateDate;
	private String CreateTime;
	private String Fromuid;
	private BookPhtoto Photo;
	private UserStudy Fromuser;
	/**
	 * Kept as a raw int; no boolean helper interprets it.
	 */
	private int IsScreen;
	
	
	public int getIsScreen() {
		return IsScreen;
	}
	public void setIsScreen(int isScreen) {
		IsScreen = isScreen;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public void setATID(String ATID) {
		this.ATID = ATID;
	}
	public String getATID() {
		return ATID;
	}
	public String getPhotoID() {
		return PhotoID;
	}
	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}
	public String getTouid() {
		return Touid;
	}
	public void setTouid(String toUid) {
		Touid = toUid;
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
	public BookPhtoto getPhoto() {
		return Photo;
	}
	public void setPhoto(BookPhtoto photo) {
		Photo = photo;
	}
		
	public UserStudy getFromuser() {
		return Fromuser;
	}
	public void setFromuser(UserStudy fromuser) {
		Fromuser = fromuser;
	}
	@Override
	public String toString() {
		// CreateDate and IsScreen are left out of this text, so two instances that differ only in
		// those fields print alike.
		return "BookPhotoWakeEntirety [ATID=" + ATID + ", PhotoID=" + PhotoID
				+ ", Touid=" + Touid + ", CreateTime=" + CreateTime
				+ ", Fromuid=" + Fromuid + ", Photo=" + Photo + ", Fromuser="
				+ Fromuser + "]";
	}
	
}
