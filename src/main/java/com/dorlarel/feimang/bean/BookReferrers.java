/*
 * Carries a recommendation count string and a list of recommendation entries. Each entry is a
 * static nested BookRefer with its ID, recommender ID, book ID, text, time, and the related Book
 * and recommender UserStudy. RecommendCount is independent of the list size.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookReferrers implements Serializable {
	private static final long serialVersionUID = 9120748291792125625L;
	private String RecommendCount;
	private ArrayList<BookRefer> RecommendBooks;

	public String getRecommendCount() {
		return RecommendCount;
	}

	public ArrayList<BookRefer> getRecommendBooks() {
		return RecommendBooks;
	}

	public void setRecommendCount(String recommendCount) {
		RecommendCount = recommendCount;
	}

	public void setRecommendBooks(ArrayList<BookRefer> recommendBooks) {
		RecommendBooks = recommendBooks;
	}

	/**
	 * Static nested, so instances are created without an enclosing BookReferrers, unlike the inner
	 * ImageUrl class in BookDigestImageUrls.
	 */
	public static class BookRefer implements Serializable {
		private static final long serialVersionUID = 3824111278948308346L;
		private String URBID;
		private String Fromuid;
		private String BookID;
		private String Recommendcontent;
		private String CreateTime;
		private Book Book;
		private UserStudy FromUser;

		public String getURBID() {
			return URBID;
		}

		public String getFromuid() {
			return Fromuid;
		}

		public String getBookID() {
			return BookID;
		}

		public String getRecommendcontent() {
			return Recommendcontent;
		}

		/**
		 * Returns the text before the first "T" when one is present, else CreateTime unchanged.
		 * For example, "yyyy-MM-ddTHH:mm:ss" yields "yyyy-MM-dd", while "yyyy-MM-dd" comes back as
		 * is. CreateTime must be non-null, since contains is called on it directly.
		 */
		public String getCreateDate() {
			return CreateTime.contains("T") ? CreateTime.split("T")[0] : CreateTime;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public Book getBook() {
			return Book;
		}

		public UserStudy getFromUser() {
			return FromUser;
		}

		public void setURBID(String uRBID) {
			URBID = uRBID;
		}

		public void setFromuid(String fromuid) {
			Fromuid = fromuid;
		}

		public void setBookID(String bookID) {
			BookID = bookID;
		}

		public void setRecommendcontent(String recommendcontent) {
			Recommendcontent = recommendcontent;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		public void setBook(Book book) {
			Book = book;
		}

		public void setFromUser(UserStudy fromUser) {
			FromUser = fromUser;
		}

		@Override
		public String toString() {
			// Book and FromUser print through their own toString, or as "null" when unset.
			return "BookReferr [URBID=" + URBID + ", Fromuid=" + Fromuid + ", BookID=" + BookID + ", Recommendcontent="
					+ Recommendcontent + ", CreateTime=" + CreateTime + ", Book=" + Book + ", FromUser=" + FromUser
					+ "]";
		}
	}

	/**
	 * RecommendBooks may be null here; string concatenation prints it as "null".
	 */
	@Override
	public String toString() {
		return "BookReferrers [RecommendCount=" + RecommendCount + ", RecommendBooks=" + RecommendBooks
				+ "]";
	}
}
