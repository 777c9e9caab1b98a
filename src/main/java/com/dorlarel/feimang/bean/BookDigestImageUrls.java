/*
 * Holds a list of image entries together with a separately supplied count, both filled through
 * setters, and nests the per-image type ImageUrl. Nothing ties ImageCount to the size of Images,
 * so a caller that needs the real number of images should use the list.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图书的摘要图片
 *
 */
public class BookDigestImageUrls implements Serializable 
{
	private static final long serialVersionUID = -2012319849443443346L;

	private ArrayList<ImageUrl> Images;
	private String ImageCount;
	
	public ArrayList<ImageUrl> getImages() {
		return Images;
	}
	public String getImageCount() {
		return ImageCount;
	}

	public void setImages(ArrayList<ImageUrl> Images) {
		this.Images = Images;
	}
	public void setImageCount(String ImageCount) {
		this.ImageCount = ImageCount;
	}
	
	/**
	 * ImageUrl is an inner, non-static class, so creating one needs an enclosing
	 * BookDigestImageUrls instance, and serializing one also writes that enclosing instance.
	 */
	public class ImageUrl implements Serializable{
		@Override
		public String toString() {
			return "BookImageUrl [ImageUrl=" + ImageUrl + ", BookID=" + BookID
					+ ", UserID=" + UserID + "]";
		}

		private static final long serialVersionUID = -3038627995602271600L;
		private String ImageUrl;
		private String BookID;
		private String UserID;
		
		public String getImageUrl() {
			return ImageUrl;
		}
		public void setImageUrl(String ImageUrl) {
			this.ImageUrl = ImageUrl;
		}
		public String getBookID() {
			return BookID;
		}
		public void setBookID(String BookID) {
			this.BookID = BookID;
		}
		public String getUserID() {
			return UserID;
		}
		public void setUserID(String UserID) {
			this.UserID = UserID;
		}
		
	}
}
