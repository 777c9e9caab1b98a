/*
 * Serializable bean carrying a photo count, two image strings and a list of BookPhtoto entries,
 * set and read through plain accessors.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TakeBooksEntity implements Serializable {
	private static final long serialVersionUID = 441773792987200697L;
	/**
	 * Set separately from BookPhtotoList and defaults to 0; nothing here checks that it matches
	 * the list size.
	 */
	private int PhotoCount;
	private String BookPhotograph;
	private String MgBookImage;

	/**
	 * Null until setBookPhtotoList is called; the getter hands back this same list object.
	 */
	private ArrayList<BookPhtoto> BookPhtotoList;

	public int getPhotoCount() {
		return PhotoCount;
	}

	public void setPhotoCount(int photoCount) {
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

	public ArrayList<BookPhtoto> getBookPhtotoList() {
		return BookPhtotoList;
	}

	public void setBookPhtotoList(ArrayList<BookPhtoto> bookPhtotoList) {
		BookPhtotoList = bookPhtotoList;
	}

}
