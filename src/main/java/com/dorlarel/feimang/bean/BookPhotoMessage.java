/*
 * Holds one notification about a book: sender and receiver IDs, the first- and second-level review
 * IDs, the book ID, time fields and a Status string, plus nested review, second review, book and
 * sender objects. It is filled in one of two ways. The no-argument constructor is followed by
 * setters, field by field. The other constructor seeds it from a MessageLikes record.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 用户的相关通知实体类： 2评论 3赞
 * 
 */
public class BookPhotoMessage implements Serializable{

	private static final long serialVersionUID = -2793585583289548793L;
	
	private String Content; //	评论的内容
	private String MessageID; //消息的唯一标示ID
	private String Fromuid;//发信人的UID
	private String Touid;//收信人的UID
	private String RewSecondID; //二级评论的ID
	private String PhotoRewID;//一级评论的ID
	private String BookID;//这条通知所在图书的唯一ID
	private String CreateTime; //这条通知的提交时间
	private String Status;//这条评论的类型 2评论 3赞
	private BookPhtotoReview PhotoReview;
	private SecondReview SecondReview;
	private Book Book; //这条通知对应图书的实体类
	private UserStudy Fromuser; //发送人的一般信息
	/**
	 * A separate date string next to CreateTime; the two are set independently and nothing derives
	 * one from the other.
	 */
	private String CreateDate;
	
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	/**
	 * Creates a fresh PhotoReview and copies only the photo ID from data into it. Every other
	 * field, including SecondReview and Book, stays null, and data must not be null.
	 */
	public BookPhotoMessage(MessageLikes data) {
		super();
		PhotoReview=new BookPhtotoReview();
		this.PhotoReview.setPhotoID(data.getPhotoID());
	}
	public BookPhotoMessage() {
		super();
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getMessageID() {
		return MessageID;
	}
	public void setMessageID(String messageID) {
		MessageID = messageID;
	}
	public String getFromuid() {
		return Fromuid;
	}
	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}
	public String getTouid() {
		return Touid;
	}
	public void setTouid(String touid) {
		Touid = touid;
	}
	public String getRewSecondID() {
		return RewSecondID;
	}
	public void setRewSecondID(String rewSecondID) {
		RewSecondID = rewSecondID;
	}
	public String getPhotoRewID() {
		return PhotoRewID;
	}
	public void setPhotoRewID(String photoRewID) {
		PhotoRewID = photoRewID;
	}
	public String getBookID() {
		return BookID;
	}
	public void setBookID(String bookID) {
		BookID = bookID;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public BookPhtotoReview getPhotoReview() {
		return PhotoReview;
	}
	public void setPhotoReview(BookPhtotoReview photoReview) {
		PhotoReview = photoReview;
	}
	public SecondReview getSecondReview() {
		return SecondReview;
	}
	public void setSecondReview(SecondReview secondReview) {
		SecondReview = secondReview;
	}
	public Book getBook() {
		return Book;
	}
	public void setBook(Book book) {
		Book = book;
	}
	public UserStudy getFromuser() {
		return Fromuser;
	}
	public void setFromuser(UserStudy fromuser) {
		Fromuser = fromuser;
	}
	/**
	 * Static, so it needs no instance; it returns the same constant used for serialization
	 * compatibility.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
