/*
 * Holds either one Book, which can be set before sending, or a read-only list of received books.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 完善图书资料: 提交一本书, 或接收一本/一页书
 */
public class PerfectBook {
	private Book Book;
	private ArrayList<Book> Books;

	public Book getBook() {
		return Book;
	}

	public void setBook(Book book) {
		Book = book;
	}

	public ArrayList<Book> getBooks() {
		return Books;
	}
}
