/*
 * Read-only holder of one shelf entry. The same type also carries a result whose Books list holds
 * full Book objects.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书架里的一本书 (Tags/Bookshelf 的 Books 列表项), 也用来接收带 Books 列表的结果
 */
public class Books implements Serializable {
	private static final long serialVersionUID = 6032418572290918614L;
	private String BookID;
	private String ISBN;
	private String BookName;
	private String Author;
	private String Cover;
	private String UserBookStatus;
	private String Seq;
	/**
	 * Holds Book items, not Books. The field shares its name with the class, so inside this class
	 * Books in an expression names the field.
	 */
	private ArrayList<Book> Books;

	public String getBookID() {
		return BookID;
	}

	public String getISBN() {
		return ISBN;
	}

	public String getBookName() {
		return BookName;
	}

	public String getAuthor() {
		return Author;
	}

	public String getCover() {
		return Cover;
	}

	public String getUserBookStatus() {
		return UserBookStatus;
	}

	public String getSeq() {
		return Seq;
	}

	public ArrayList<Book> getBooks() {
		return Books;
	}
}
