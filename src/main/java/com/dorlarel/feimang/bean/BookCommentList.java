/*
 * Holds a list of book notes as CommentaryBean entries together with two count strings, all
 * Serializable so the whole tree can be stored or passed as one object. Each CommentaryBean ties a
 * note to its Book, UserStudy and Commentary text and to two lists of OptionTag. The only logic is
 * getCreateTime, which by default trims the stored timestamp to its date part.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书本笔记列表对象
 */
public class BookCommentList implements Serializable
{
	/**
	 * Each nested class declares its own serialVersionUID, because Java checks the value
	 * separately for every class it deserializes.
	 */
	private static final long serialVersionUID = 3553083792031637619L;
	private String TotalOptons;
	private String CommentaryCount;
	private ArrayList<CommentaryBean> CommentaryList;
	public String getTotalOptons()
	{
		return TotalOptons;
	}
	public ArrayList<CommentaryBean> getCommentaryList()
	{
		return CommentaryList;
	}
	public String getCommentaryCount() {
		return CommentaryCount;
	}
	public void setTotalOptons(String totalOptons)
	{
		TotalOptons = totalOptons;
	}
	public void setCommentaryList(ArrayList<CommentaryBean> commentaryList)
	{
		CommentaryList = commentaryList;
	}
	public void setCommentaryCount(String commentaryCount) {
		CommentaryCount = commentaryCount;
	}

	/**
	 * 单条书本笔记
	 */
	public static class CommentaryBean implements Serializable
	{
		private static final long serialVersionUID = -4449702412338215649L;
		private String BCBUID;
		private String Fromuid;
		private String BookID;
		private String CreateTime;//形如 "yyyy-MM-ddTHH:mm:ss"
		private UserStudy UserStudy;
		private Book Book;
		private Commentary Commentary;
		/**
		 * OptionList and Total are separate lists of the same OptionTag type; nothing here keeps
		 * them in step.
		 */
		private ArrayList<OptionTag> OptionList;
		private ArrayList<OptionTag> Total;
		private String IsRecommend;
		
		public String getBCBUID() 
		{
			return BCBUID;
		}
		public String getFromuid() 
		{
			return Fromuid;
		}
		public String getBookID()
		{
			return BookID;
		}
		public String getCreateTime() 
		{
			// The no-argument form returns only the date part, so callers that need the time must
			// call getCreateTime(false).
			return getCreateTime(true);
		}
		public String getCreateTime(boolean isJustDate) 
		{
			// Splits on "T" and keeps the first piece, so "yyyy-MM-ddTHH:mm:ss" yields
			// "yyyy-MM-dd". A value with no "T" comes back whole. With isJustDate true a null
			// CreateTime throws NullPointerException, while false returns it as null.
			String result = CreateTime;
			if(isJustDate)
			{
				result = result.split("T")[0];
			}
			return result;
		}
		public UserStudy getUserStudy() {
			return UserStudy;
		}
		public Book getBook() 
		{
			return Book;
		}
		public Commentary getCommentary()
		{
			return Commentary;
		}
		public ArrayList<OptionTag> getOptionList() 
		{
			return OptionList;
		}
		public ArrayList<OptionTag> getTotal() 
		{
			return Total;
		}
		public String getIsRecommend() 
		{
			return IsRecommend;
		}
		public void setBCBUID(String bCBUID)
		{
			BCBUID = bCBUID;
		}
		public void setFromuid(String fromuid)
		{
			Fromuid = fromuid;
		}
		public void setBookID(String bookID)
		{
			BookID = bookID;
		}
		public void setCreateTime(String createTime)
		{
			CreateTime = createTime;
		}
		public void setUserStudy(UserStudy userStudy)
		{
			UserStudy = userStudy;
		}
		public void setBook(Book book)
		{
			Book = book;
		}
		public void setCommentary(Commentary commentary)
		{
			Commentary = commentary;
		}
		public void setOptionList(ArrayList<OptionTag> optionList)
		{
			OptionList = optionList;
		}
		public void setTotal(ArrayList<OptionTag> total)
		{
			Total = total;
		}
		public void setIsRecommend(String isRecommend)
		{
			IsRecommend = isRecommend;
		}
		
		/**
		 * 笔记内容
		 */
		public static class Commentary implements Serializable
		{
			private static final long serialVersionUID = 7389357067794868262L;
			private String CommentaryID;
			/**
			 * Carries its own BCBUID besides the one on the enclosing CommentaryBean; the two
			 * fields are set independently.
			 */
			private String BCBUID;
			private String CommentaryContent;//笔记内容
			
			public String getCommentaryID()
			{
				return CommentaryID;
			}
			public String getBCBUID()
			{
				return BCBUID;
			}
			public String getCommentaryContent()
			{
				return CommentaryContent;
			}
			public void setCommentaryID(String commentaryID) 
			{
				CommentaryID = commentaryID;
			}
			public void setBCBUID(String bCBUID) 
			{
				BCBUID = bCBUID;
			}
			public void setCommentaryContent(String commentaryContent)
			{
				CommentaryContent = commentaryContent;
			}
			
		}
		public static class OptionTag implements Serializable
		{
			private static final long serialVersionUID = 7196174264262603711L;
			private String OptionID;
			private String OptionContent;
			private int OptionType;
			private String TotalCount;
			/**
			 * An OptionTag can hold another OptionTag, so option data may nest; toString() leaves
			 * this nested value out.
			 */
			private OptionTag Option;
			private String IsExist;

			public OptionTag getOption() {
				return Option;
			}
			public void setOption(OptionTag option) {
				Option = option;
			}
			public String getOptionID() {
				return OptionID;
			}
			public String getOptionContent() {
				return OptionContent;
			}
			public int getOptionType() {
				return OptionType;
			}
			public String getTotalCount() {
				return TotalCount;
			}
			/**
			 * These accessor names drop the "Is" prefix: getExist/setExist read and write IsExist.
			 */
			public String getExist() {
				return IsExist;
			}
			public void setOptionID(String optionID) {
				OptionID = optionID;
			}
			public void setOptionContent(String optionContent) {
				OptionContent = optionContent;
			}
			public void setOptionType(int optionType) {
				OptionType = optionType;
			}
			public void setTotalCount(String totalCount) {
				TotalCount = totalCount;
			}
			public void setExist(String isExist) {
				IsExist = isExist;
			}
			@Override
			public String toString() {
				return "OptionTag [OptionID=" + OptionID + ", OptionContent="
						+ OptionContent + ", OptionType=" + OptionType
						+ ", TotalCount=" + TotalCount + ", IsExist=" + IsExist
						+ "]";
			}
		}
	}
}
