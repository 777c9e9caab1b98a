/*
 * Carries one recommendation section: ID, name, order, status, creation time, a list of StudyBook
 * entries, and two text fields for liked-study and known-user content. All state comes in through
 * setters, and no field is derived from another.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigRecStudy implements Serializable {
	private static final long serialVersionUID = -1377899260237484844L;

	private int STNID;
	private String TagName;
	private int Seq;
	private int Status;
	private String CreateTime;
	private ArrayList<StudyBook> StudyBooksEntity;

	/**
	 * Kept as plain text, so any structure inside it has to be parsed by the caller.
	 */
	private String LikeStudyEntity;

	public String getLikeStudyEntity() {
		return LikeStudyEntity;
	}

	public void setLikeStudyEntity(String likeStudyEntity) {
		LikeStudyEntity = likeStudyEntity;
	}

	private String KnowUserEntity;

	public String getKnowUserEntity() {
		return KnowUserEntity;
	}

	public void setKnowUserEntity(String knowUserEntity) {
		KnowUserEntity = knowUserEntity;
	}

	public int getSTNID() {
		return STNID;
	}

	public void setSTNID(int sTNID) {
		STNID = sTNID;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public int getSeq() {
		return Seq;
	}

	public void setSeq(int seq) {
		Seq = seq;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public ArrayList<StudyBook> getStudyBooksEntity() {
		return StudyBooksEntity;
	}

	public void setStudyBooksEntity(ArrayList<StudyBook> studyBooksEntity) {
		StudyBooksEntity = studyBooksEntity;
	}

	/**
	 * Leaves out LikeStudyEntity and KnowUserEntity, and formats the book list through its own
	 * toString.
	 */
	@Override
	public String toString() {
		return "ConfigRecStudy [STNID=" + STNID + ", TagName=" + TagName
				+ ", Seq=" + Seq + ", Status=" + Status + ", CreateTime="
				+ CreateTime + ", StudyBooksEntity=" + StudyBooksEntity.toString() + "]";
	}

}
