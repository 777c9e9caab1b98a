/*
 * Wraps a list of Book objects behind a single getter and setter; the list is null until it is
 * set.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class NewsBooks {

	/**
	 * 大家都在看的东西
	 */
	private ArrayList<Book> NewsBooks;

	public ArrayList<Book> getNewsBooks() {
		return NewsBooks;
	}

	public void setNewsBooks(ArrayList<Book> newsBooks) {
		NewsBooks = newsBooks;
	}
	
}
