/*
 * Set UserID and ActionFlg, then add PostUserBook items to the list that getBooks returns. The
 * list is created with the object, so it starts empty, not null.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 批量添加图书
 */
public class PostUserBooks implements Serializable {
	private static final long serialVersionUID = 4406218836925305710L;
	private String UserID;
	private int ActionFlg;
	private ArrayList<PostUserBook> Books = new ArrayList<PostUserBook>();

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setActionFlg(int actionFlg) {
		ActionFlg = actionFlg;
	}

	public ArrayList<PostUserBook> getBooks() {
		return Books;
	}
}
