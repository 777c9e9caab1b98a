/*
 * One entry of a Douban user's collection: its status, the book's id and a nested DoubanBook that
 * carries only the book's ISBN-10 and ISBN-13.
 */
package com.dorlarel.feimang.bean;

/**
 * 豆瓣的一条藏书. status: wish 想读, read 读过, reading 在读
 */
public class DoubanCollection {
	private String status;
	private String book_id;
	private DoubanBook book;

	public String getStatus() {
		return status;
	}

	public String getBook_id() {
		return book_id;
	}

	public DoubanBook getBook() {
		return book;
	}

	public static class DoubanBook {
		private String isbn10;
		private String isbn13;

		public String getIsbn10() {
			return isbn10;
		}

		public String getIsbn13() {
			return isbn13;
		}
	}
}
