/*
 * Holds a book list as the client handles it: name, ID, owner, book and follower counts, the
 * sharer's user info and the books it contains. Each of the three converting constructors (from
 * BookTag, Tags and AttentionBookshelf) fills a different subset of fields. Counts are kept as
 * text, so TagAttenCountAdd goes through Integer.parseInt to change them.
 */
package com.dorlarel.feimang.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Bookshelf implements Serializable {

	/**
	 * Java serialization records fields by name, so renaming one breaks reading data written
	 * before the rename.
	 */
	private static final long serialVersionUID = -1697600035972951381L;
	private String Token;
	private String TagName;
	private String TagBookCount;
	private String AttenCount;
	private String AttenStatus;
	private String Seq;
	private String UTID;
	private String Fromuid;
	private String TagAttenCount;
	private String NickName;
	private int TagType;
	private String TagCount;
	private int IsDelBook;

	public ArrayList<UserStudy> getUserStudyList() {
		return UserStudyList;
	}

	public void setUserStudyList(ArrayList<UserStudy> userStudyList) {
		UserStudyList = userStudyList;
	}

	public ArrayList<Books> getBooks() {
		return Books;
	}

	public void setBooks(ArrayList<Books> books) {
		Books = books;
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

	private ArrayList<Book> BookList;// 书单中书籍集合
	private UserStudy UserStudy;// 分享者信息
	private ArrayList<com.dorlarel.feimang.bean.Books> Books;
	private ArrayList<UserStudy> UserStudyList;

	/**
	 * Prints only token, name, book count, follow status, order, ID and book list; owner,
	 * nickname, user info and the other counts are left out.
	 */
	@Override
	public String toString() {
		return "Bookshelf [Token=" + Token + ", TagName=" + TagName
				+ ", TagBookCount=" + TagBookCount + ", AttenStatus="
				+ AttenStatus + ", Seq=" + Seq + ", UTID=" + UTID
				+ ", BookList=" + BookList + "]";
	}

	public String getAttenStatus() {
		return AttenStatus;
	}

	public void setAttenStatus(String attenStatus) {
		AttenStatus = attenStatus;
	}

	public UserStudy getUserStudy() {
		return UserStudy;
	}

	public void setUserStudy(UserStudy userStudy) {
		UserStudy = userStudy;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public String getTagBookCount() {
		return TagBookCount;
	}

	public void setTagBookCount(String tagBookCount) {
		TagBookCount = tagBookCount;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public String getUTID() {
		return UTID;
	}

	public void setUTID(String uTID) {
		UTID = uTID;
	}

	public ArrayList<Book> getBookList() {
		return BookList;
	}

	public void setBookList(ArrayList<Book> bookList) {
		BookList = bookList;
	}

	public String getTagAttenCount() {
		return TagAttenCount;
	}

	public void setTagAttenCount(String tagAttenCount) {
		TagAttenCount = tagAttenCount;
	}

	/**
	 * Adds v to the follower count kept as text; a null or empty count gives just v, so from null
	 * with v=1 the result is "1", and from "5" with v=-1 it is "4". A non-numeric count makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void TagAttenCountAdd(int v) {
		if (TextUtils.isEmpty(TagAttenCount)) {
			TagAttenCount = String.valueOf(v);
		} else {
			TagAttenCount = String.valueOf(Integer.parseInt(TagAttenCount) + v);
		}
	}

	/**
	 * Copies the same five fields that BookTag(Bookshelf) copies; the count goes into TagCount,
	 * not TagBookCount.
	 */
	public Bookshelf(BookTag item) {
		super();
		this.UTID = item.getUTID();
		this.Fromuid = item.getFromuid();
		this.TagName = item.getTagName();
		this.TagCount = item.getTagCount();
		this.Seq = item.getSeq();
	}

	/**
	 * The tag count goes into TagBookCount, and the follow flag becomes "1" or "0" in
	 * TagAttenCount, which TagAttenCountAdd can later parse. A new UserStudy is created with the
	 * owner's ID and nickname, so getUserStudy is non-null for objects built this way.
	 */
	public Bookshelf(Tags item) {
		super();
		this.UTID = item.getUTID();
		this.TagName = item.getTagName();
		this.TagBookCount = item.getTagCount();
		this.TagAttenCount = item.isAtten() ? "1" : "0";
		this.Fromuid = item.getFromuid();
		this.UserStudy = new UserStudy();
		UserStudy.setUserID(item.getFromuid());
		UserStudy.setNickName(item.getNickName());
	}

	public Bookshelf() {
		super();
	}

	/**
	 * getUserTag() is dereferenced three times, so it must return non-null here; Fromuid is not
	 * set and stays null.
	 */
	public Bookshelf(AttentionBookshelf abshelf) {
		super();
		this.UTID = abshelf.getUTID();
		this.TagName = abshelf.getUserTag().getTagName();
		this.TagBookCount = abshelf.getUserTag().getTagCount();
		this.TagAttenCount = abshelf.getUserTag().getAttenCount();
		this.UserStudy = abshelf.getUserStudy();
	}
}
