/*
 * Bundles a book with its tag list, a token and four integer flags, all set through setters. Only
 * the attention flag is exposed as a boolean; the other flags come back as raw ints.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图书基本信息
 * 
 * <p>包含一般图书信息和关联标签列表</p>
 *
 */
public class BookInfo implements Serializable {
	
	private static final long serialVersionUID = -5352223076889899459L;
	private String Token;
	private Book Book;
	private ArrayList<Tag> Tags;
	private int IsRecommend, IsAtten, IsFavourites, BookPriceSource;
	
	@Override
	public String toString() {
		// Book must be non-null here because its toString is called directly, while a null Tags
		// list just prints as "null".
		return "BookEntity [Token=" + Token + ", Book=" + Book.toString()
				+ ", Tags=" + Tags + ", IsRecommend=" + IsRecommend
				+ ", IsAtten=" + IsAtten + ", IsFavourites=" + IsFavourites
				+ ", BookPriceSource=" + BookPriceSource + "]";
	}

	public String getToken() {
		return Token;
	}

	public Book getBook() {
		return Book;
	}

	public ArrayList<Tag> getTags() {
		return Tags;
	}

	public int getIsRecommend() {
		return IsRecommend;
	}


	/**
	 * True only when IsAtten is exactly 1; 0, 2 or a negative value all give false.
	 */
	public boolean isAtten() {
		return IsAtten == 1 ? true : false;
	}

	public int getIsFavourites() {
		return IsFavourites;
	}

	public int getBookPriceSource() {
		return BookPriceSource;
	}
	
	public void setToken(String token) {
		Token = token;
	}

	public void setBook(Book book) {
		Book = book;
	}

	public void setTags(ArrayList<Tag> tags) {
		Tags = tags;
	}

	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}
	
	public void setIsAtten(int isAtten) {
		IsAtten = isAtten;
	}

	public void setIsFavourites(int isFavourites) {
		IsFavourites = isFavourites;
	}

	public void setBookPriceSource(int bookPriceSource) {
		BookPriceSource = bookPriceSource;
	}

}
