/*
 * Holds one message entry tied to a photo: string ids, a creation time and a creation date, a
 * Formuid string and the nested BookPhtoto object. Every member is a plain getter or setter with
 * no validation.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class MessageAttonInfo implements Serializable{

	private String MessageID;
	private String PhotoID;
	private String CreateTime;
	private BookPhtoto Photo;

	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	/**
	 * CreateDate is declared after its accessors, which has no effect on them, and it is stored
	 * apart from CreateTime.
	 */
	private String CreateDate ;
	
	private String Formuid ; 
	public String getFormuid() {
		return Formuid;
	}
	public void setFormuid(String formuid) {
		Formuid = formuid;
	}
	public String getMessageID() {
		return MessageID;
	}
	public void setMessageID(String messageid) {
		MessageID = messageid;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getPhotoID() {
		return PhotoID;
	}
	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}
	public BookPhtoto getPhoto() {
		return Photo;
	}
	public void setPhoto(BookPhtoto photo) {
		Photo = photo;
	}

}
