/*
 * Pairs a list of Book objects with a totalCount that is stored on its own, not taken from
 * books.size(), so the two are set independently.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BooksTaked implements Serializable {
	private static final long serialVersionUID = -5195266007802642791L;
	private int totalCount;
	private ArrayList<Book> books;

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<Book> getBooks() {
		return books;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setBooks(ArrayList<Book> books) {
		this.books = books;
	}

}
