/*
 * Pairs a Book with a BookReview; both start null and are set independently, and NewBookRecInfo
 * keeps a list of these objects in its deprecated RecommendBooks field.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 推荐的相关书籍实体
 **/
public class RecommendBooks implements Serializable {

	private static final long serialVersionUID = -5156330249066493634L;

	private Book Book;
	private BookReview BookReview;

	public void setBook(Book Book) {
		this.Book = Book;
	}
	public Book getBook() {
		return this.Book;
	}

	public void setBookReview(BookReview BookReview) {
		this.BookReview = BookReview;
	}
	public BookReview getBookReview() {
		return this.BookReview;
	}

}
