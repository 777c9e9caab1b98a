/*
 * Serializable bean for one book tag, with every field held as a string and filled through setters
 * or copied from a BookTag. The BookTag constructor writes the same UTID into both UTID and the
 * deprecated TagID, so getTagID and getUTID agree right after construction.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class Tag implements Serializable {

	private static final long serialVersionUID = 4221104949047458205L;
	private String ID;
	private String BookID;
	private String TagBookSeq;
	private String TagName;
	private String UTID;
	private String CreateTime;
	private String Seq;

	/**
	 * Only the BookTag constructor keeps this in step with UTID; setUTID alone leaves it
	 * unchanged.
	 */
	@Deprecated
	private String TagID;

	public Tag() {
	}

	/**
	 * Copies Seq, TagName and UTID from the BookTag; ID, BookID, TagBookSeq and CreateTime stay
	 * null.
	 */
	public Tag(BookTag tag) {
		setSeq(tag.getSeq());
		setTagID(tag.getUTID());
		setUTID(tag.getUTID());
		setTagName(tag.getTagName());
	}

	public String getID() {
		return ID;
	}

	public String getBookID() {
		return BookID;
	}

	public String getTagBookSeq() {
		return TagBookSeq;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public void setTagBookSeq(String tagBookSeq) {
		TagBookSeq = tagBookSeq;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUTID() {
		return UTID;
	}

	public void setUTID(String uTID) {
		UTID = uTID;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	@Deprecated
	public String getTagID() {
		return TagID;
	}

	@Deprecated
	public void setTagID(String tagID) {
		TagID = tagID;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	@Override
	public String toString() {
		// Prints only Seq, TagID, UTID and TagName; ID, BookID, TagBookSeq and CreateTime are left
		// out.
		return "Tag [Seq=" + Seq + ", TagID=" + TagID + ", UTID=" + UTID
				+ ", TagName=" + TagName + "]";
	}

}
