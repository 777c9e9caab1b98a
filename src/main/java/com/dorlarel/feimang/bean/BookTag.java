/*
 * Holds one book list record: its ID, owner, name, counts and order, plus a pinyin initial used
 * for grouping and a selection flag for list views. It can be built from a Bookshelf, and
 * Bookshelf has a matching constructor that copies the same five fields back. Converting either
 * way therefore keeps the ID, owner, name, count and order.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BookTag implements Serializable {

	/**
	 * Kept fixed so data written with Java serialization stays readable while the field list stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3706532310304249668L;
	private String UTID;
	private String Fromuid;
	private String sortLetters; // 显示数据拼音的首字母
	private boolean selected; // 书单选择状态
	private String NickName;
	private String TagName;
	private String TagCount;
	private String AttenCount;
	private String Seq;

	/**
	 * 分类使用
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Flips the flag, so two calls restore the original state; use setSelected when a fixed value
	 * is needed.
	 */
	public void changeSelected() {
		this.selected = !selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private Book Books;
	private int TagType;

	/**
	 * Sets only the ID and name; every other field stays null, false or 0.
	 */
	public BookTag(String uTID, String tagName) {
		super();
		UTID = uTID;
		TagName = tagName;
	}

	public BookTag() {
		super();
	}

	/**
	 * Copies ID, owner, name, count and order; nickname, follower count, book, type and selection
	 * keep their defaults.
	 */
	public BookTag(Bookshelf item) {
		super();
		this.UTID = item.getUTID();
		this.Fromuid = item.getFromuid();
		this.TagName = item.getTagName();
		this.TagCount = item.getTagCount();
		this.Seq = item.getSeq();
	}

	public String getNickName() {
		return NickName;
	}

	public String getAttenCount() {
		return AttenCount;
	}

	public Book getBooks() {
		return Books;
	}

	public int getTagType() {
		return TagType;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setAttenCount(String attenCount) {
		AttenCount = attenCount;
	}

	public void setBooks(Book books) {
		Books = books;
	}

	public void setTagType(int tagType) {
		TagType = tagType;
	}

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

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	/**
	 * Prints every field except NickName, and shows Books through its own toString.
	 */
	@Override
	public String toString() {
		return "BookTag [UTID=" + UTID + ", Fromuid=" + Fromuid
				+ ", sortLetters=" + sortLetters + ", TagName=" + TagName
				+ ", TagCount=" + TagCount + ", AttenCount=" + AttenCount
				+ ", Seq=" + Seq + ", Books=" + Books + ", TagType=" + TagType
				+ ", selected=" + selected + "]";
	}

}
