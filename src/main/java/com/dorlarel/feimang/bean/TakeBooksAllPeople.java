/*
 * Serializable summary of a book's photos: total photo count, two strings for BookPhotograph and
 * MgBookImage, and the list of BookPhtotoList records. Unlike BaseJsonTakeBook, the same two names
 * here are plain strings, not objects.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TakeBooksAllPeople implements Serializable {
    private static final long serialVersionUID = 441773792987200697L;
    private String PhotoCount;//图书总拍照次数
    private String BookPhotograph;
    private String MgBookImage;//封面预览图
    /**
     * Each element is one BookPhtotoList photo record; the setter keeps the caller's list
     * reference, so both sides share one list.
     */
    private ArrayList<BookPhtotoList> BookPhtotoList;//拍照记录

    public String getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(String photoCount) {
        PhotoCount = photoCount;
    }

    public String getBookPhotograph() {
        return BookPhotograph;
    }

    public void setBookPhotograph(String bookPhotograph) {
        BookPhotograph = bookPhotograph;
    }

    public String getMgBookImage() {
        return MgBookImage;
    }

    public void setMgBookImage(String mgBookImage) {
        MgBookImage = mgBookImage;
    }

    public ArrayList<BookPhtotoList> getBookPhtotoList() {
        return BookPhtotoList;
    }

    public void setBookPhtotoList(ArrayList<BookPhtotoList> bookPhtotoList) {
        BookPhtotoList = bookPhtotoList;
    }
}
