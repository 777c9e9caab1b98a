/*
 * Carries a reduced set of book fields as a Serializable bean with plain getters and setters and
 * no logic. Several values that Book holds as int or double are Strings here, such as ActionCount,
 * BookWeight and average. Moving data between the two classes therefore needs explicit conversion.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BookDB implements Serializable
{

	/**
	 * Same number as Book's serialVersionUID; Java compares it only against the same class, so the
	 * match links nothing.
	 */
	private static final long serialVersionUID = -1767484992933298443L;
	private int id;
    private String ActionCount;
    private String Author;
    private String Authorintro;
    /**
     * Named with a lowercase a, unlike Book's Average, and held as text rather than a double.
     */
    private String average;
    private String BookID;
    private String BookName;
    private String BookStatus;
    private String BookWeight;
    private String Catalog;
    private String Cover;
    /**
     * Spelled Fromuid here, while Book uses FromUID.
     */
    private String Fromuid;
    /**
     * HighCount, LowCount and PhotoCount stay int, matching the types in Book.
     */
    private int HighCount;
    private String ISBN;
    private String ImgFlg;
    private int LowCount;
    private int PhotoCount;
    private String Price;
    private String PubDate;
    private String Publisher;
    private String Summary;
    
	public int getId() 
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getActionCount() 
    {
		return ActionCount;
	}
	public void setActionCount(String actionCount)
	{
		ActionCount = actionCount;
	}
	public String getAuthor() 
	{
		return Author;
	}
	public void setAuthor(String author)
	{
		Author = author;
	}
	public String getAuthorintro() 
	{
		return Authorintro;
	}
	public void setAuthorintro(String authorintro)
	{
		Authorintro = authorintro;
	}
	public String getAverage()
	{
		return average;
	}
	public void setAverage(String average) 
	{
		this.average = average;
	}
	public String getBookID()
	{
		return BookID;
	}
	public void setBookID(String bookID) 
	{
		BookID = bookID;
	}
	public String getBookName() 
	{
		return BookName;
	}
	public void setBookName(String bookName)
	{
		BookName = bookName;
	}
	public String getBookStatus() 
	{
		return BookStatus;
	}
	public void setBookStatus(String bookStatus)
	{
		BookStatus = bookStatus;
	}
	public String getBookWeight() 
	{
		return BookWeight;
	}
	public void setBookWeight(String bookWeight)
	{
		BookWeight = bookWeight;
	}
	public String getCatalog() 
	{
		return Catalog;
	}
	public void setCatalog(String catalog) 
	{
		Catalog = catalog;
	}
	/**
	 * Returns the stored Cover unchanged, without the default-cover filtering or size transfer
	 * that Book.getCover() applies.
	 */
	public String getCover()
	{
		return Cover;
	}
	public void setCover(String cover) 
	{
		Cover = cover;
	}
	public String getFromuid() 
	{
		return Fromuid;
	}
	public void setFromuid(String fromuid)
	{
		Fromuid = fromuid;
	}
	public int getHighCount() 
	{
		return HighCount;
	}
	public void setHighCount(int highCount)
	{
		HighCount = highCount;
	}
	public String getImgFlg() 
	{
		return ImgFlg;
	}
	public void setImgFlg(String imgFlg)
	{
		ImgFlg = imgFlg;
	}
	public String getISBN() 
	{
		return ISBN;
	}
	public void setISBN(String iSBN) 
	{
		ISBN = iSBN;
	}
	public int getLowCount() 
	{
		return LowCount;
	}
	public void setLowCount(int lowCount)
	{
		LowCount = lowCount;
	}
	public int getPhotoCount() 
	{
		return PhotoCount;
	}
	public void setPhotoCount(int photoCount) 
	{
		PhotoCount = photoCount;
	}
	public String getPrice()
	{
		return Price;
	}
	public void setPrice(String price) 
	{
		Price = price;
	}
	public String getPubDate() 
	{
		return PubDate;
	}
	public void setPubDate(String pubDate)
	{
		PubDate = pubDate;
	}
	public String getPublisher() 
	{
		return Publisher;
	}
	public void setPublisher(String publisher) 
	{
		Publisher = publisher;
	}
	public String getSummary()
	{
		return Summary;
	}
	public void setSummary(String summary)
	{
		Summary = summary;
	}
}
