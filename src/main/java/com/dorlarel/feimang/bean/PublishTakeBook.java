/*
 * Carries a book-photo post in two parts. The first is a BookPhotograph with the book id, the
 * poster's Fromuid, text contents and a list of AtUser entries. The second is a list of
 * MgBookImage records, each holding a book id, an image and a user id. Both types are static
 * nested classes here, so MgBookImage in this file means the nested type, not the deprecated
 * top-level class of the same name.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *@Description 晒书实体
 **/
public class PublishTakeBook implements Serializable {
	
	private static final long serialVersionUID = -60669285116437115L;

	private BookPhotograph BookPhotograph;
	private List<MgBookImage> MgBookImage;

	public void setBookPhotograph(BookPhotograph BookPhotograph) {
		this.BookPhotograph = BookPhotograph;
	}
	public BookPhotograph getBookPhotograph() {
		return this.BookPhotograph;
	}

	public void setMgBookImage(List<MgBookImage> MgBookImage) {
		this.MgBookImage = MgBookImage;
	}
	public List<MgBookImage> getMgBookImage() {
		return this.MgBookImage;
	}

	public static class MgBookImage implements java.io.Serializable {
		
		private static final long serialVersionUID = 8397901399530579736L;

		private String BookID;
		private String BookImage;
		private String UserID;

		public void setBookID(String BookID) {
			this.BookID = BookID;
		}
		public String getBookID() {
			return this.BookID;
		}

		public void setBookImage(String BookImage) {
			this.BookImage = BookImage;
		}
		public String getBookImage() {
			return this.BookImage;
		}

		public void setUserID(String UserID) {
			this.UserID = UserID;
		}
		public String getUserID() {
			return this.UserID;
		}

	}

	public static class BookPhotograph implements java.io.Serializable {
		
		private static final long serialVersionUID = -3425182351524054454L;

		private String BookID;
		private String Fromuid;
		private String PhotoContents;

		private ArrayList<AtUser> AtUserList;

		/**
		 * Creates the list on the first call if it is null, so callers can add AtUser entries
		 * straight away. No setter is declared for this list in the class.
		 */
		public ArrayList<AtUser> getAtUsers() {
			if(AtUserList==null){
				AtUserList= new ArrayList<AtUser>();
			}
			return AtUserList;
		}
		public static class AtUser implements java.io.Serializable {
			public String getFromuid() {
				return Fromuid;
			}
			public void setFromuid(String fromuid) {
				Fromuid = fromuid;
			}
			private String Fromuid;
			/**
			 * AtUser has no no-argument constructor, so every instance must be created with a user
			 * id.
			 */
			public AtUser(String fromUid){
				this.Fromuid = fromUid;
			}
		}
		public void setBookID(String BookID) {
			this.BookID = BookID;
		}
		public String getBookID() {
			return this.BookID;
		}

		public void setFromuid(String Fromuid) {
			this.Fromuid = Fromuid;
		}
		public String getFromuid() {
			return this.Fromuid;
		}

		public void setPhotoContents(String PhotoContents) {
			this.PhotoContents = PhotoContents;
		}
		public String getPhotoContents() {
			return this.PhotoContents;
		}

	}


}
