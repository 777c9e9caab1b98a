/*
 * Holds one book's catalogue data plus user-specific values such as selection flags and remarks,
 * as a Serializable bean made mostly of plain getters and setters over String fields. The few
 * methods with logic build display text from those fields. getCover() filters out missing or
 * default covers before passing the URL to MyImageUrlUtils.transferURL. getBookIntro() falls back
 * through several text fields. getPublisherDate() and the two getAuthorAndPublisherDate() variants
 * join author, publisher and date fields into one line. None of these methods change state, so
 * they can be called in any order once the setters have filled the fields.
 */
package com.dorlarel.feimang.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dorlarel.feimang.util.MyImageUrlUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Book implements Serializable
{
	/**
	 * Fixed so that serialized Book objects stay readable after fields change; changing the number
	 * makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1767484992933298443L;
	private int id;
	private int LowCount;
	private int HighCount;
    private String BookID;
    private String ISBN;
    private String BookName;
    private String Cover;
    private String Author;
    private String UserBookStatus;
    private String Seq;
    private String Publisher;
    private String PubDate;
    private String NumRaters;
    private String BookGrounds;
    private String PubDateTime;
    private String IsRepeat;
    /**
     * Only the deprecated accessors and toString() touch this field.
     */
    @Deprecated
    private String ISBN10;
    
    private String CatalogIndex;
    public String getCatalogIndex() {
		return CatalogIndex;
	}
	public void setCatalogIndex(String catalogIndex) {
		CatalogIndex = catalogIndex;
	}
	private String NameOther;
    private String OriginTitle;//原名
    private String Translator;
    private String Language;
    private String Price;
    private String Version;
    private String Page;
    private String Packaging;
    private String Format;
    private String PrintPage;
    private String Words;
    private String Authorintro;//作者介绍
    private String Catalog;//目录
    private String Summary;
    private String Category;
    private String IsApproved;
    private String IDType;
    private String DoubanID;
    private String CreateTime;
    private String BookCount;
    private String BookStatus;
    private int ActionCount;
    private int PhotoCount;
    private String LastUpdateTime;
    private int StudyCount;
    private String FromUID;
    /**
     * Separate from the selected field further down: getSel/setSel touch only this one and
     * isSelected/setSelected only the other, so setting one never updates the other.
     */
    private boolean Sel;    //用户选中状态
    private String describe;
    private String CorBookName; //完善书本的正确书名
    private String ImgFlg;
    private String Status;
    private int RemarkID;
    private String TagName;
    private String UTID;
    private String Remark;
    private String PerfectID;
	private double Average;
    
  	/**
  	 * The field shares its name with its type; Java resolves the name by context, so the accessors
  	 * below still declare BookRemark as the type.
  	 */
  	private BookRemark BookRemark;	  //书本的备忘录信息
	public BookRemark getBookRemark() {
		return BookRemark;
	}
	public void setBookRemark(BookRemark bookRemark) {
		BookRemark = bookRemark;
	}
  
  	public String getStatus() {
  		return Status;
  	}
  	public void setStatus(String status) {
  		Status = status;
  	}
  	public String getFromUID() {
  		return FromUID;
  	}
  	public void setFromUID(String fromUID) {
  		FromUID = fromUID;
  	}
  	public String getImgFlg() {
  		return ImgFlg;
  	}
  	public void setImgFlg(String imgFlg) {
  		ImgFlg = imgFlg;
  	}
  	public void setCorBookName(String corBookName) {
  		CorBookName = corBookName;
  	}
  	public String getDescribe() {
  		return describe;
  	}
  	public void setDescribe(String describe) {
  		this.describe = describe;
  	}
  	public boolean getSel() {
  		return Sel;
  	}
  	public void setSel(boolean sel) {
  		this.Sel = sel;
  	}
    public int getStudyCount() {
		return StudyCount;
	}
	public void setStudyCount(int studyCount) {
		StudyCount = studyCount;
	}
	private boolean selected;//用户选中
    private PostUserBook postUserBook;
    public PostUserBook getPostUserBook() {
		return postUserBook;
	}
	public void setPostUserBook(PostUserBook postUserBook) {
		this.postUserBook = postUserBook;
	}
	public String getPostTags() {
		return postTags;
	}
	public void setPostTags(String postTags) {
		this.postTags = postTags;
	}
	private String postTags;
	private String IsRepeatText;
    
    public int getBookWeight() {
		return BookWeight;
	}
    public Tag getTag() {
    	return Tag;
    }
    
	@Override
	public String toString() {
		// Prints the raw Cover rather than getCover(), and leaves out id, the int counters, Tag,
		// BookRemark and several other fields; a null Tags list prints as "null" through string
		// concatenation.
		return "Book [BookID=" + BookID + ", ISBN=" + ISBN + ", BookName="
				+ BookName + ", Cover=" + Cover + ", Author=" + Author
				+ ", UserBookStatus=" + UserBookStatus + ", Seq=" + Seq
				+ ", Tags=" + getTags() + ", Publisher=" + Publisher
				+ ", PubDate=" + PubDate + ", NumRaters=" + NumRaters
				+ ", BookGrounds=" + BookGrounds + ", PubDateTime="
				+ PubDateTime + ", IsRepeat=" + IsRepeat + ", ISBN10=" + ISBN10
				+ ", NameOther=" + NameOther + ", OriginTitle=" + OriginTitle
				+ ", Translator=" + Translator + ", Language=" + Language
				+ ", Price=" + Price + ", Version=" + Version + ", Page="
				+ Page + ", Packaging=" + Packaging + ", Format=" + Format
				+ ", PrintPage=" + PrintPage + ", Words=" + Words
				+ ", Authorintro=" + Authorintro + ", Catalog=" + Catalog
				+ ", CatalogIndex=" + CatalogIndex + ", Summary=" + Summary
				+ ", Category=" + Category + ", IsApproved=" + IsApproved
				+ ", IDType=" + IDType + ", DoubanID=" + DoubanID
				+ ", CreateTime=" + CreateTime + ", BookCount=" + BookCount
				+ ", BookStatus=" + BookStatus + ", LastUpdateTime="
				+ LastUpdateTime + ", Average=" + Average + ", selected="
				+ selected + ", postUserBook=" + postUserBook + ", postTags="
				+ postTags + ", IsRepeatText=" + IsRepeatText + ", StudyCount="
				+ StudyCount + ", Sel=" + Sel + ", describe=" + describe
				+ ", CorBookName=" + CorBookName + "]";
	}
	//标签列表
    private ArrayList<Tag> Tags;
    /**
     * A single tag held apart from the Tags list above; getTag/setTag and getTags/setTags never
     * touch each other's field.
     */
    private Tag Tag;
    private int BookWeight;
    
    //getter and setter
    public int getHighCount() {
 		return HighCount;
 	}
     public int getLowCount() {
 		return LowCount;
	}
     public void setHighCount(int highCount) {
 		HighCount = highCount;
 	}
     public void setLowCount(int lowCount) {
 		LowCount = lowCount;
 	}
     public void setBookWeight(int bookWeight) 
    {
 		BookWeight = bookWeight;
 	}
     public void setTag(Tag tag) 
     {
    	 Tag = tag;
     }
    public int getId() 
    {
    	return id;
    }
	public void setId(int id) 
	{
		this.id = id;
	}
	public String getCorBookName() 
	{
		return CorBookName;
	}
	public int getActionCount() 
	{
		return ActionCount;
	}
	public void setActionCount(int actionCount) 
	{
		ActionCount = actionCount;
	}
	public int getPhotoCount() 
	{
		return PhotoCount;
	}
	public void setPhotoCount(int photoCount) 
	{
		PhotoCount = photoCount;
	}
 
    public String getTagName() 
    {
		return TagName;
	}
	public String getUTID() 
	{
		return UTID;
	}
	public String getRemark() 
	{
		return Remark;
	}
	public int getRemarkID() 
	{
		return RemarkID;
	}
	public void setTagName(String tagName) 
	{
		TagName = tagName;
	}
	public void setUTID(String uTID) 
	{
		UTID = uTID;
	}
	public void setRemark(String remark)
	{
		Remark = remark;
	}
	public void setRemarkID(int remarkID) 
    {
 		RemarkID = remarkID;
 	}
 	public String getBookID() 
 	{
 		return BookID;
 	}
 	public void setBookID(String bookID) 
 	{
 		BookID = bookID;
 	}
 	public String getISBN() 
 	{
 		return ISBN;
 	}
 	public void setISBN(String iSBN) 
 	{
 		ISBN = iSBN;
 	}
 	public String getBookName() 
 	{
 		return BookName;
 	}
 	public void setBookName(String bookName) 
 	{
 		BookName = bookName;
 	}
 	/**获取默认图片*/
	public String getDefaultCover(){
		// A constant URL that does not depend on Cover, so every Book returns the same value.
		return "http://img1.bookapp.example/small/201507/book-default-small/201507.gif";
	}
 	/**
 	 * The lint check is suppressed because toLowerCase() runs with the device locale; the test
 	 * only looks for the substring "default".
 	 */
 	@SuppressLint("DefaultLocale")
 	public String getCover()
 	{
 		// Returns null when no cover is set or when the stored URL contains "default" in any
 		// letter case, so a placeholder cover counts as none; otherwise it returns the LARGE
 		// rendition from getCover(Size).
 		return Cover==null||Cover.toLowerCase().contains("default")
 				?null
 						:getCover(MyImageUrlUtils.Size.LARGE);
 	}
 	
 	/**
 	 * Passes the raw Cover straight to MyImageUrlUtils.transferURL without the null and "default"
 	 * filter of getCover(), so callers of this overload get placeholder or null covers in whatever
 	 * form transferURL returns them.
 	 */
 	public String getCover(MyImageUrlUtils.Size size)
 	{
 		return MyImageUrlUtils.transferURL(Cover, size);
 	}

 	public void setCover(String cover) {
 		Cover = cover;
 	}
 	public String getAuthor() 
 	{
 		return Author;
 	}
 	public void setAuthor(String author) 
 	{
 		Author = author;
 	}
 	public String getUserBookStatus() 
 	{
 		return UserBookStatus;
 	}
 	public void setUserBookStatus(String userBookStatus) 
 	{
 		UserBookStatus = userBookStatus;
 	}
 	public String getSeq() 
 	{
 		return Seq;
 	}
 	public void setSeq(String seq) 
 	{
 		Seq = seq;
 	}
 	public String getPublisher() 
 	{
 		return Publisher;
 	}
 	public void setPublisher(String publisher) 
 	{
 		Publisher = publisher;
 	}
 	public String getPubDate() 
 	{
 		return PubDate;
 	}
 	public void setPubDate(String pubDate) 
 	{
 		PubDate = pubDate;
 	}
 	public String getNumRaters() 
 	{
 		return NumRaters;
 	}
 	public void setNumRaters(String numRaters) 
 	{
 		NumRaters = numRaters;
 	}
 	public String getBookGrounds() 
 	{
 		return BookGrounds;
 	}
 	public void setBookGrounds(String bookGrounds) 
 	{
 		BookGrounds = bookGrounds;
 	}
 	public String getPubDateTime() 
 	{
 		return PubDateTime;
 	}
 	public void setPubDateTime(String pubDateTime) 
 	{
 		PubDateTime = pubDateTime;
 	}
 	public String getIsRepeat() 
 	{
 		return IsRepeat;
 	}
 	public void setIsRepeat(String isRepeat) 
 	{
 		IsRepeat = isRepeat;
 	}
 	@Deprecated
 	public String getISBN10() 
 	{
 		return ISBN10;
 	}
 	@Deprecated
 	public void setISBN10(String iSBN10) 
 	{
 		ISBN10 = iSBN10;
 	}
 	
 	public String getNameOther() 
 	{
 		return NameOther;
 	}
 	public void setNameOther(String nameOther) 
 	{
 		NameOther = nameOther;
 	}
 	public String getOriginTitle() 
 	{
 		return OriginTitle;
 	}
 	public void setOriginTitle(String originTitle) 
 	{
 		OriginTitle = originTitle;
 	}
 	public String getTranslator() 
 	{
 		return Translator;
 	}
 	public void setTranslator(String translator) 
 	{
 		Translator = translator;
 	}
 	public String getLanguage() 
 	{
 		return Language;
 	}
 	public void setLanguage(String language) 
 	{
 		Language = language;
 	}
 	public String getPrice() 
 	{
 		return Price;
 	}
 	public void setPrice(String price) 
 	{
 		Price = price;
 	}
 	public String getVersion() 
 	{
 		return Version;
 	}
 	public void setVersion(String version) 
 	{
 		Version = version;
 	}
 	public String getPage() 
 	{
 		return Page;
 	}
 	public void setPage(String page) 
 	{
 		Page = page;
 	}
 	public String getPackaging() 
 	{
 		return Packaging;
 	}
 	public void setPackaging(String packaging) 
 	{
 		Packaging = packaging;
 	}
 	public String getFormat() 
 	{
 		return Format;
 	}
 	public void setFormat(String format) 
 	{
 		Format = format;
 	}
 	public String getPrintPage() 
 	{
 		return PrintPage;
 	}
 	public void setPrintPage(String printPage) 
 	{
 		PrintPage = printPage;
 	}
 	public String getWords() 
 	{
 		return Words;
 	}
 	public void setWords(String words) 
 	{
 		Words = words;
 	}
 	public String getAuthorintro() 
 	{
 		return Authorintro;
 	}
 	public void setAuthorintro(String authorintro) 
 	{
 		Authorintro = authorintro;
 	}
 	public String getCatalog() 
 	{
 		return Catalog;
 	}
 	public void setCatalog(String catalog) 
 	{
 		Catalog = catalog;
 	}
 	/**获取书本简介*/
	public String getBookIntro(){
		// Tries Summary, then Catalog, then Authorintro, keeping the first that is neither null
		// nor empty by TextUtils.isEmpty; if all three are empty it falls back to a fixed Chinese
		// prompt, so the result is never null or empty.
		String string = getSummary();
		if(TextUtils.isEmpty(string))
		{
			string = getCatalog();
			if(TextUtils.isEmpty(string))
			{
				string = getAuthorintro();
				if(TextUtils.isEmpty(string))
				{
					string = "本书还暂无图书简介，快来完善资料吧！";
				}
			}
		}
		
		return string;
	}
 	public String getSummary() 
 	{
 		return Summary;
 	}
 	public void setSummary(String summary) 
 	{
 		Summary = summary;
 	}
 	public String getCategory() 
 	{
 		return Category;
 	}
 	public void setCategory(String category) 
 	{
 		Category = category;
 	}
 	public String getIsApproved() 
 	{
 		return IsApproved;
 	}
 	public boolean isApproved()
 	{
 		// Returns true only when IsApproved is exactly "0"; the field must be set first, because
 		// equals is called on it and a null value throws NullPointerException.
 		return IsApproved.equals("0");
 	}
 	public void setIsApproved(String isApproved) 
 	{
 		IsApproved = isApproved;
 	}
 	public String getIDType() 
 	{
 		return IDType;
 	}
 	public void setIDType(String iDType) 
 	{
 		IDType = iDType;
 	}
 	public String getDoubanID() 
 	{
 		return DoubanID;
 	}
 	public void setDoubanID(String doubanID) 
 	{
 		DoubanID = doubanID;
 	}
 	public String getCreateTime() 
 	{
 		return CreateTime;
 	}
 	public void setCreateTime(String createTime) 
 	{
 		CreateTime = createTime;
 	}
 	public String getBookCount() 
 	{
 		return BookCount;
 	}
 	public void setBookCount(String bookCount) 
 	{
 		BookCount = bookCount;
 	}
 	public String getBookStatus() 
 	{
 		return BookStatus;
 	}
 	public void setBookStatus(String bookStatus) 
 	{
 		BookStatus = bookStatus;
 	}
 	
 	public String getLastUpdateTime() {
 		return LastUpdateTime;
 	}
 	public void setLastUpdateTime(String lastUpdateTime) {
 		LastUpdateTime = lastUpdateTime;
 	}
 	public boolean isSelected() 
 	{
 		return selected;
 	}
 	public void setSelected(boolean selected) 
 	{
 		this.selected = selected;
 	}
 	public ArrayList<Tag> getTags() 
 	{
 		return Tags;
 	}
 	public void setTags(ArrayList<Tag> tags) 
 	{
 		Tags = tags;
 	}
	public String getIsRepeatText() 
	{
		return IsRepeatText;
	}
	public void setIsRepeatText(String isRepeatText)
	{
		IsRepeatText = isRepeatText;
	}
	public double getAverage() 
	{
		return Average;
	}
	public void setAverage(double average) 
	{
		Average = average;
	}
	
	//根据书本实体，format显示  "作者/出版社/出版时间"
	@Deprecated
	public static String getAuthorAndPublisherDate(Book book)
	{
		// Builds the same text as the instance getAuthorAndPublisherDate(), read from the given
		// book, and then appends the PubDateTime digits as well; book must not be null.
		StringBuilder sb = new StringBuilder();
		// The author, or the fallback "未知" meaning unknown, goes in first, so sb is never empty
		// afterwards and the isEmpty(sb) branches below always pick the " / " prefix.
		sb.append(TextUtils.isEmpty(book.getAuthor())?"未知":book.getAuthor());
		// An empty publisher or date contributes a single space instead: author "A", no publisher
		// and date "D" give "A  / D".
		sb.append(TextUtils.isEmpty(book.getPublisher())?" ":(TextUtils.isEmpty(sb)?book.getPublisher():(" / " + book.getPublisher())));
		sb.append(TextUtils.isEmpty(book.getPubDate())?" ":(TextUtils.isEmpty(sb)?book.getPubDate():(" / " + book.getPubDate())));
		// PubDateTime is appended right after the date text with no separator and reformatted by
		// length: "12345678" becomes "1234-56-78", "123456" becomes "1234-56", "12345" keeps only
		// "1234", and fewer than four characters add nothing.
		if(!TextUtils.isEmpty(book.getPubDateTime()))
		{
			String time = book.getPubDateTime();
			if(time.length() >= 4)
			{
				sb.append(time.substring(0, 4));
				if(time.length() >= 6)
				{
					sb.append("-").append(time.substring(4, 6));
					if(time.length() > 6)
					{
						sb.append("-").append(time.substring(6));
					}
				}
			}
		}
		return sb.toString();
	}
	
	
	/**根据书本实体format成 " 出版社  / 出版时间"，无出版信息则为空格  */
	public String getPublisherDate()
	{
		// Unlike the author variants, sb starts empty here, so a present publisher goes in without
		// a prefix. Publisher "P" and date "D" give "P / D". With no publisher the space makes sb
		// non-empty and the date gets the prefix, giving "  / D".
		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.isEmpty(getPublisher())?" ":(TextUtils.isEmpty(sb)?getPublisher():(" / " + getPublisher())));
		sb.append(TextUtils.isEmpty(getPubDate())?" ":(TextUtils.isEmpty(sb)?getPubDate():(" / " + getPubDate())));
		// The PubDateTime digits are appended exactly as in the static variant, with no separator
		// before them.
		if(!TextUtils.isEmpty(getPubDateTime()))
		{
			String time = getPubDateTime();
			if(time.length() >= 4)
			{
				sb.append(time.substring(0, 4));
				if(time.length() >= 6)
				{
					sb.append("-").append(time.substring(4, 6));
					if(time.length() > 6)
					{
						sb.append("-").append(time.substring(6));
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**根据书本实体，format显示  "作者/出版社/出版时间"， 如果那没有，则显示未知、空的即为空了。*/
	public String getAuthorAndPublisherDate()
	{
		// Stops after author, publisher and PubDate and never reads PubDateTime. Author "A",
		// publisher "P" and date "D" give "A / P / D"; with none of them set the result is "未知"
		// followed by two spaces.
		StringBuilder sb = new StringBuilder();
		sb.append(TextUtils.isEmpty(getAuthor())?"未知":getAuthor());
		sb.append(TextUtils.isEmpty(getPublisher())?" ":(TextUtils.isEmpty(sb)?getPublisher():(" / " + getPublisher())));
		sb.append(TextUtils.isEmpty(getPubDate())?" ":(TextUtils.isEmpty(sb)?getPubDate():(" / " + getPubDate())));
		return sb.toString();
	}
}
