/*
 * Carries a count of shared books, held as a String, together with the list of those Book entries.
 * Nothing ties the count to the list size, so the two can disagree when they are set separately.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SameBooks implements Serializable {

	private static final long serialVersionUID = -8365213821688168978L;

	/**
	 * 相同书总数
	 */
	private String SameBookCount;

	/**
	 * 相同书列表
	 */
	private ArrayList<Book> SameBookList;

	/**
	 * 相同书总数
	 * 
	 * @return
	 */
	public String getSameBookCount() {
		return SameBookCount;
	}

	/**
	 * 相同书总数
	 * 
	 */
	public void setSameBookCount(String sameBookCount) {
		SameBookCount = sameBookCount;
	}

	/**
	 * 相同书列表
	 * 
	 * @return
	 */
	public ArrayList<Book> getSameBookList() {
		return SameBookList;
	}

	/**
	 * 相同书列表
	 * 
	 * @param sameBookList
	 */
	public void setSameBookList(ArrayList<Book> sameBookList) {
		SameBookList = sameBookList;
	}
}
