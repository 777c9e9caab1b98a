/*
 * Carries one activity record for a book: its activity ID, book ID, deletion flag and creation
 * time as Strings, plus the related Book object, each set and read through plain accessors.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 图书的活动信息类
 *
 */
public class BookFeiMangActivity implements Serializable{


	private static final long serialVersionUID = 1051884880786125481L;
		private String FMActivityID;
		private String BookID;
		/**
		 * Kept as raw text; no getter turns the flag into a boolean, so callers compare the string
		 * themselves.
		 */
		private String DelFlg;
		private String CreateTime;
		private Book Book;
		public String getFMActivityID() {
			return FMActivityID;
		}
		public String getBookID() {
			return BookID;
		}
		public String getDelFlg() {
			return DelFlg;
		}
		public String getCreateTime() {
			return CreateTime;
		}
		public Book getBook() {
			return Book;
		}
		public void setFMActivityID(String fMActivityID) {
			FMActivityID = fMActivityID;
		}
		public void setBookID(String bookID) {
			BookID = bookID;
		}
		public void setDelFlg(String delFlg) {
			DelFlg = delFlg;
		}
		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}
		public void setBook(Book book) {
			Book = book;
		}
		
}
