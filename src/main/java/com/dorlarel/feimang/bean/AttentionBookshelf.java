/*
 * Serializable record of a followed bookshelf. It links the owner, the tag id (UTID) and the
 * followed user, and carries a string flag that is compared against the two constants. Nested
 * UserTag, UserStudy and a Book list are filled through setters. The follow state is kept as an
 * int and read either raw or as a boolean through IsAtten().
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关注书架
 */
public class AttentionBookshelf implements Serializable {
    private static final long serialVersionUID = 1L;

    //0, 标签下图书  1, 你可能感兴趣的书
    public static final String AttenFlg_normalshelf = "0";
    /**
     * AttenFlg is a String, so compare it with equals against these constants, not with ==.
     */
    public static final String AttenFlg_recommendshelf = "1";

    private String AttenID;
    private String UserID;
    private String UTID;
    private String AttenUserID;
    private String AttenFlg;
    private String CreateDate;

    private UserTag UserTag;
    private UserStudy UserStudy;

    private ArrayList<Book> Books;

    /**
     * Stored and returned as a plain int; no meaning is applied to its values here.
     */
    private int TagStatus;

    private int IsAtten;

    /**
     * Any nonzero value counts as followed. For example, 1 or 2 give true and 0 gives false.
     */
    public boolean IsAtten() {
        return IsAtten == 0 ? false : true;
    }

    public int getIsAtten() {
        return IsAtten;
    }

    public void setIsAtten(int isAtten) {
        IsAtten = isAtten;
    }

    public String getAttenID() {
        return AttenID;
    }

    public void setAttenID(String attenID) {
        AttenID = attenID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUTID() {
        return UTID;
    }

    public void setUTID(String uTID) {
        UTID = uTID;
    }

    public String getAttenUserID() {
        return AttenUserID;
    }

    public void setAttenUserID(String attenUserID) {
        AttenUserID = attenUserID;
    }

    public String getAttenFlg() {
        return AttenFlg;
    }

    public void setAttenFlg(String attenFlg) {
        AttenFlg = attenFlg;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public UserTag getUserTag() {
        return UserTag;
    }

    public void setUserTag(UserTag userTag) {
        UserTag = userTag;
    }

    public UserStudy getUserStudy() {
        return UserStudy;
    }

    public void setUserStudy(UserStudy userStudy) {
        UserStudy = userStudy;
    }

    public ArrayList<Book> getBooks() {
        return Books;
    }

    public void setBooks(ArrayList<Book> books) {
        Books = books;
    }

    public int getTagStatus() {
        return TagStatus;
    }

    public void setTagStatus(int tagStatus) {
        TagStatus = tagStatus;
    }

    @Override
    public String toString() {
        // UserTag and UserStudy are dereferenced directly, so both must be set before this runs or
        // a NullPointerException follows. Books is concatenated and may be null, and
        // super.toString() adds the class name and hash.
        return "AttentionBookshelf [AttenID=" + AttenID + ", UserID=" + UserID + ", UTID=" + UTID + ", AttenUserID="
                + AttenUserID + ", AttenFlg=" + AttenFlg + ", CreateDate=" + CreateDate + ", UserTag="
                + UserTag.toString() + ", UserStudy=" + UserStudy.toString() + ", Books=" + Books + ", toString()="
                + super.toString() + "]";
    }

}
