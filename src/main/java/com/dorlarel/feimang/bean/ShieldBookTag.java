/*
 * Links a tag to a book with a weight and a shield record, and nests a Tag type for the tag
 * itself. Tag is a non-static inner class, so each Tag lives inside one ShieldBookTag, and its
 * time and shield-ID accessors read and write that outer object's fields. Creating a Tag needs an
 * outer instance, as in outer.new Tag().
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class ShieldBookTag implements Serializable {

	private static final long serialVersionUID = -8866160092678397648L;

	private String CreateTime;
	private String ShieldBookID;
	private String ShieldTagID;
	
	private String TBID ;
	private String TagID ;
	private String BookID;
	private String BookWeight;
	private Tag Tag;

	public String getTBID() {
		return TBID;
	}

	public String getTagID() {
		return TagID;
	}

	public String getBookID() {
		return BookID;
	}

	public String getBookWeight() {
		return BookWeight;
	}

	public ShieldBookTag.Tag getTag() {
		return Tag;
	}

	public void setTBID(String tBID) {
		TBID = tBID;
	}

	public void setTagID(String tagID) {
		TagID = tagID;
	}

	public void setBookID(String bookID) {
		BookID = bookID;
	}

	public void setBookWeight(String bookWeight) {
		BookWeight = bookWeight;
	}

	public void setTag(ShieldBookTag.Tag tag) {
		Tag = tag;
	}
	
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	
	public String getShieldBookID() {
		return ShieldBookID;
	}
	public void setShieldBookID(String shieldBookID) {
		this.ShieldBookID = shieldBookID;
	}
	public String getShieldTagID() {
		return ShieldTagID;
	}
	public void setShieldTagID(String shieldTagID) {
		this.ShieldTagID = shieldTagID;
	}
	/**
	 * Tag declares its own TagID, so inside Tag that name means Tag's field, not the outer TagID,
	 * and the two can differ. Serializing a Tag also writes its enclosing ShieldBookTag, because
	 * an inner instance holds a reference to it.
	 */
	public class Tag implements Serializable {
		private String TagID;
		private String TagName;
		private String TagCount;
		public String getTagID() {
			return TagID;
		}
		public String getTagName() {
			return TagName;
		}
		public String getTagCount() {
			return TagCount;
		}
		public void setTagID(String tagID) {
			TagID = tagID;
		}
		public void setTagName(String tagName) {
			TagName = tagName;
		}
		public void setTagCount(String tagCount) {
			TagCount = tagCount;
		}
		
		// 以下访问外部 ShieldBookTag 的字段
		public String getCreateTime() {
			// Reads the enclosing object's CreateTime, so two Tags that share one outer
			// ShieldBookTag see the same value.
			return CreateTime;
		}
		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		
		public String getShieldBookID() {
			return ShieldBookID;
		}
		public void setShieldBookID(String shieldBookID) {
			ShieldBookID = shieldBookID;
		}
		public String getShieldTagID() {
			return ShieldTagID;
		}
		public void setShieldTagID(String shieldTagID) {
			ShieldTagID = shieldTagID;
		}
		
	}

}
