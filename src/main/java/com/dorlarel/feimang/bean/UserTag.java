/*
 * Serializable record of a tag entry with its owner, counts, status, type and a linked book,
 * reached through plain getters and setters and printed in full by toString. All thirteen fields
 * are strings, including counts and status codes, so no arithmetic or comparison happens in this
 * class.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class UserTag implements Serializable {
	/**
	 * A fixed value of 1 keeps serialized forms readable only while field changes stay compatible;
	 * changing a field's type still makes stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Counts, Seq and the status and type codes are all text, so callers must parse them before
	 * any numeric use; compared as strings, Seq "10" sorts before "9".
	 */
	private String UTID,// 标签申请ID
			Fromuid,// 用户ID
			NickName,//用户昵称
			TagName,// 标签名称
			TagCount,// 标记次数
			AttenCount,// 关注次数
			CreateTime,// 创建时间
			Seq,// 排序
			TagStatus,// 标签状态 0待定/1通过/2不通过
			TagType,// 标签类型0推荐/1自定义
			Book,//书籍名称	
			BookID,//书籍ID
			tagbook;//我关注的标签下对应书籍的书友数量

	/**
	 * Prints every field in declaration order, with unset fields appearing as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserTag [UTID=");
		builder.append(UTID);
		builder.append(", Fromuid=");
		builder.append(Fromuid);
		builder.append(", NickName=");
		builder.append(NickName);
		builder.append(", TagName=");
		builder.append(TagName);
		builder.append(", TagCount=");
		builder.append(TagCount);
		builder.append(", AttenCount=");
		builder.append(AttenCount);
		builder.append(", CreateTime=");
		builder.append(CreateTime);
		builder.append(", Seq=");
		builder.append(Seq);
		builder.append(", TagStatus=");
		builder.append(TagStatus);
		builder.append(", TagType=");
		builder.append(TagType);
		builder.append(", Book=");
		builder.append(Book);
		builder.append(", BookID=");
		builder.append(BookID);
		builder.append(", tagbook=");
		builder.append(tagbook);
		builder.append("]");
		return builder.toString();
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

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public String getTagStatus() {
		return TagStatus;
	}

	public void setTagStatus(String tagStatus) {
		TagStatus = tagStatus;
	}

	public String getTagType() {
		return TagType;
	}

	public void setTagType(String tagType) {
		TagType = tagType;
	}

	public String getBook() {
		return Book;
	}

	public void setBook(String book) {
		Book = book;
	}

	public String getBookID() {
		return BookID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public String getTagbook() {
		return tagbook;
	}

	public void setTagbook(String tagbook) {
		this.tagbook = tagbook;
	}

}
