/*
 * Deprecated serializable bean for a tag with its owner (Fromuid, NickName), counts kept as
 * strings, a sequence, a list of Books entries and an Atten flag. It has only plain accessors and
 * a toString, with no logic linking the fields.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class Tags implements Serializable {
	private static final long serialVersionUID = -3126964206548261530L;
	private String UTID;
	private String Fromuid;
	private String NickName;
	private String TagName;
	/**
	 * TagCount and AttenCount are strings, so callers parse them before doing any arithmetic.
	 */
	private String TagCount;
	private String AttenCount;
	private String Seq;
	private ArrayList<Books> Books;
	/**
	 * Atten is the only field given an explicit start value (false); every other field stays null
	 * until set.
	 */
	private boolean Atten = false;

	public String getUTID() {
		return UTID;
	}

	public void setUTID(String uTID) {
		UTID = uTID;
	}

	public String getFromuid() {
		return Fromuid;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public String getTagCount() {
		return TagCount;
	}

	public void setTagCount(String tagCount) {
		TagCount = tagCount;
	}

	public String getAttenCount() {
		return AttenCount;
	}

	public void setAttenCount(String attenCount) {
		AttenCount = attenCount;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<Books> getBooks() {
		return Books;
	}

	public void setBooks(ArrayList<Books> books) {
		Books = books;
	}

	@Override
	public String toString() {
		// Includes Books, so the text grows with the list and uses each element's own toString;
		// Atten is left out.
		return "Tags [UTID=" + UTID + ", Fromuid=" + Fromuid + ", NickName="
				+ NickName + ", TagName=" + TagName + ", TagCount=" + TagCount
				+ ", AttenCount=" + AttenCount + ", Seq=" + Seq + ", Books="
				+ Books + "]";
	}

	public boolean isAtten() {
		return Atten;
	}

	public void setAtten(boolean atten) {
		Atten = atten;
	}

}
