/*
 * Models one first-level review on a photo. It holds IDs, text, int counters, a like flag, time
 * strings, an image string and a nickname, plus the related Book, the author and a list of
 * second-level replies. Counters here are ints, unlike the String counters in BookPhtoto. The
 * reply list is created lazily by its getter, so readers of that getter never see null.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论类
 * 
 */
public class BookPhtotoReview implements Serializable
{

	private static final long serialVersionUID = 5728444632172750183L;
	private String PhotoRewID;
	private String PhotoID;
	private String BookID;
	private String Fromuid;
	private String ToMessageuid;
	private String RewContent;
	/**
	 * The reply count is set from outside and is not recomputed from SecondReviewList, so the two
	 * can differ.
	 */
	private int RewCount;
	private int LikeCount;
	private int IsLike;
	private String CreateTime;
	private String CreateDate;
	private String PhotoImg;
	private String NickName;
	private Book Book;
	private UserStudy Fromuser;
	private ArrayList<SecondReview> SecondReviewList;

	public String getNickName()
	{
		return NickName;
	}

	public void setNickName(String nickName)
	{
		NickName = nickName;
	}

	public String getPhotoImg()
	{
		return PhotoImg;
	}

	public void setPhotoImg(String photoImg)
	{
		PhotoImg = photoImg;
	}

	public String getCreateDate()
	{
		return CreateDate;
	}

	public void setCreateDate(String createDate)
	{
		CreateDate = createDate;
	}

	/**
	 * Creates and stores an empty list on the first call when the field is null, so later adds
	 * through the returned list persist. After setSecondReviewList(null), the next call replaces
	 * null with a new empty list.
	 */
	public ArrayList<SecondReview> getSecondReviewList()
	{
		if (SecondReviewList == null)
		{
			SecondReviewList = new ArrayList<SecondReview>();
		}
		return SecondReviewList;
	}

	public void setSecondReviewList(
			ArrayList<SecondReview> secondReviewList)
	{
		SecondReviewList = secondReviewList;
	}

	/**
	 * Treats any non-zero value as liked, so 1 and 2 both give true; BookInfo.isAtten, by
	 * contrast, accepts only 1.
	 */
	public boolean IsLike()
	{
		return IsLike != 0;
	}

	public int getIsLike()
	{
		return IsLike;
	}

	public void setIsLike(int isLike)
	{
		IsLike = isLike;
	}

	public String getPhotoRewID()
	{
		return PhotoRewID;
	}

	public void setPhotoRewID(String photoRewID)
	{
		PhotoRewID = photoRewID;
	}

	public String getPhotoID()
	{
		return PhotoID;
	}

	public void setPhotoID(String photoID)
	{
		PhotoID = photoID;
	}

	public String getBookID()
	{
		return BookID;
	}

	public void setBookID(String bookID)
	{
		BookID = bookID;
	}

	public String getFromuid()
	{
		return Fromuid;
	}

	public void setFromuid(String fromuid)
	{
		Fromuid = fromuid;
	}

	public String getToMessageuid()
	{
		return ToMessageuid;
	}

	public void setToMessageuid(String toMessageuid)
	{
		ToMessageuid = toMessageuid;
	}

	public String getRewContent()
	{
		return RewContent;
	}

	public void setRewContent(String rewContent)
	{
		RewContent = rewContent;
	}

	public int getRewCount()
	{
		return RewCount;
	}

	public void setRewCount(int rewCount)
	{
		RewCount = rewCount;
	}

	public int getLikeCount()
	{
		return LikeCount;
	}

	public void setLikeCount(int likeCount)
	{
		LikeCount = likeCount;
	}

	public String getCreateTime()
	{
		return CreateTime;
	}

	public void setCreateTime(String createTime)
	{
		CreateTime = createTime;
	}

	public UserStudy getFromuser()
	{
		return Fromuser;
	}

	public void setFromuser(UserStudy fromuser)
	{
		Fromuser = fromuser;
	}

	public Book getBook()
	{
		return Book;
	}

	public void setBook(Book book)
	{
		Book = book;
	}

}
