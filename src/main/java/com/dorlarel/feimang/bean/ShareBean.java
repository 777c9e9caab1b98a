package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class ShareBean implements Serializable{

	private static final long serialVersionUID = 5542087545730003547L;
	

	/**
	 * Every ID defaults to the string "0" instead of null, so the getters return null only when a
	 * null is set; "0" marks a field never filled in.
	 */
	private String Fromuid = "0";// 发送的用户 ID,是Controller的UserID 

	private String PhotoID = "0";// 发送的 PhotoRetID

	private String BookID = "0";// 发送的 BookID

	private String StudyID = "0";


	/**
	 * 发送的用户 ID,是Controller的UserID
	 * @return
	 */
	public String getFromuid() {
		return Fromuid;
	}

	/**
	 * 发送的 PhotoRetID
	 * @return
	 */
	public String getPhotoID() {
		return PhotoID;
	}

	/**
	 * 发送的 BookID
	 * @return
	 */
	public String getBookID() {
		return BookID;
	}

	public String getStudyID() {
		return StudyID;
	}

	/**
	 * 发送的用户 ID,是Controller的UserID
	 * @param fromuid
	 */
	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	/**
	 * 发送的 PhotoRetID
	 * @param photoID
	 */
	public void setPhotoID(String photoID) {
		PhotoID = photoID;
	}

	/**
	 * 发送的 BookID
	 * @param bookID
	 */
	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public void setStudyID(String studyID) {
		StudyID = studyID;
	}
}
