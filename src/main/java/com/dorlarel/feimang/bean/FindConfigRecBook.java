/*
 * Holds one recommendation section: ID, name, order, status and time. It also carries three kinds
 * of content: tagged book lists, one GuessLikeBooks object and friend activity entries. Only
 * setters fill these fields, and nothing is computed.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FindConfigRecBook implements Serializable {
	private static final long serialVersionUID = 815439604315093863L;

	private int TNID;
	private String TagName;
	/**
	 * Lower-case, unlike the other fields; its accessors are still getSeq and setSeq.
	 */
	private int seq;
	private int Status;
	private String CreateTime;

	private ArrayList<TagBooks> TagBooks;
	private GuessLikeBooks GuessLikeBooks;
	private ArrayList<FriendDynamics> FriendDynamics;

	public GuessLikeBooks getGuessLikeBooks() {
		return GuessLikeBooks;
	}

	public void setGuessLikeBooks(GuessLikeBooks guessLikeBooks) {
		GuessLikeBooks = guessLikeBooks;
	}

	public ArrayList<FriendDynamics> getFriendDynamics() {
		return FriendDynamics;
	}

	public void setFriendDynamics(ArrayList<FriendDynamics> friendDynamics) {
		FriendDynamics = friendDynamics;
	}

	public int getTNID() {
		return TNID;
	}

	public void setTNID(int tNID) {
		TNID = tNID;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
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

	public ArrayList<TagBooks> getTagBooks() {
		return TagBooks;
	}

	public void setTagBooks(ArrayList<TagBooks> tagBooks) {
		TagBooks = tagBooks;
	}

}
