/*
 * Bundles a token string, one Book and a list of Tag objects; each field stays null until its
 * setter runs.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class PostManualBook {
	private String Token;
	private Book Book;
	private ArrayList<Tag> Tags ;
	
	@Override
	public String toString() {
		// Relies on the toString of the Book and of the list for their parts of the output.
		return "PostManualBook [Token=" + Token + ", Book=" + Book
				+ ", Tags=" + Tags + "]";
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	public Book getBook() {
		return Book;
	}
	public void setBook(Book book) {
		Book = book;
	}
	public ArrayList<Tag> getTags() {
		return Tags;
	}
	public void setTags(ArrayList<Tag> tags) {
		Tags = tags;
	}
	
}
