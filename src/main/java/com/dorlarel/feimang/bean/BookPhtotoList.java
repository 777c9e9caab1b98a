/*
 * Serializable record of one photo entry: text, like and comment counts, status and creation date
 * and time held as strings, integer photo and book ids, and nested Book and Study objects. Every
 * member is a plain getter or setter, so no value is checked, parsed or defaulted here.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BookPhtotoList implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * this value and the field layout stay compatible.
     */
    private static final long serialVersionUID = 678768874638860960L;
    private String PhotoContents;//拍照信息
    /**
     * Counts are strings, so callers must parse them before doing arithmetic; an unset count is
     * null, not zero.
     */
    private String LikeCount;//喜欢数
    private String RewCount;//评论数
    private String PhotoStatus;
    private String CreateDate;
    private String CreateTime;
    /**
     * IMGS is a single string, so any list of several images must be packed into it by whoever
     * fills this object.
     */
    private String IMGS;//场景照片
    private Book Book;//图书
    private Study Study;//学霸信息
    /**
     * Int ids default to 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private int PhotoID;//图片ID
    private int BookID;//图书ID
    private String Fromuid;
    /**
     * IsLike is a string rather than a boolean; what values it holds is decided by the code that
     * sets it.
     */
    private String IsLike;

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        this.CreateDate = createDate;
    }

    public int getPhotoID() {
        return PhotoID;
    }

    public void setPhotoID(int photoID) {
        this.PhotoID = photoID;
    }

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int bookID) {
        this.BookID = bookID;
    }

    public String getFromuid() {
        return Fromuid;
    }

    public void setFromuid(String fromuid) {
        // Assigning without this works because the parameter name differs in case from the field.
        Fromuid = fromuid;
    }

    public String getPhotoContents() {
        return PhotoContents;
    }

    public void setPhotoContents(String photoContents) {
        this.PhotoContents = photoContents;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(String likeCount) {
        this.LikeCount = likeCount;
    }

    public String getRewCount() {

        return RewCount;
    }

    public String getIsLike() {
        return IsLike;
    }

    public void setIsLike(String isLike) {
        IsLike = isLike;
    }

    public void setRewCount(String rewCount) {
        this.RewCount = rewCount;
    }

    public String getPhotoStatus() {
        return PhotoStatus;
    }

    public void setPhotoStatus(String photoStatus) {
        this.PhotoStatus = photoStatus;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        this.CreateTime = createTime;
    }

    public String getIMGS() {
        return IMGS;
    }

    public void setIMGS(String iMGS) {
        this.IMGS = iMGS;
    }

    public Book getBook() {
        return Book;
    }

    public void setBook(Book book) {
        this.Book = book;
    }

    public Study getStudy() {
        return Study;
    }

    public void setStudy(Study study) {
        this.Study = study;
    }

}
