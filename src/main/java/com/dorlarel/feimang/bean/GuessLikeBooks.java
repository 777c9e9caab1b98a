/*
 * Holds just one read-only list of recommended Book items and nothing else.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 猜你喜欢
 */
public class GuessLikeBooks implements Serializable {
	private static final long serialVersionUID = -1188617253690473529L;
	private ArrayList<Book> Books;

	public ArrayList<Book> getBooks() {
		return Books;
	}
}
