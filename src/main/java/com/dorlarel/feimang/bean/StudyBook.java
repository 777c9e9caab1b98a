/*
 * Represents one user as shown in a book list: profile strings, counts, follow state, a
 * shared-book count, location and that user's Book list. It can be filled field by field or seeded
 * from a UserStudy, which copies twelve profile fields and leaves the rest unset. getSex
 * normalises the stored gender to the man, woman or secret constant from MyConstants, while
 * toString prints the raw field values.
 */
package com.dorlarel.feimang.bean;

import com.dorlarel.feimang.util.MyConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class StudyBook implements Serializable {

	private static final long serialVersionUID = -7279452069228131530L;

	/**
	 * 用户ID
	 */
	private String UserID;

	/**
	 * 昵称
	 */
	private String NickName;

	/**
	 * 学校
	 */
	private String StudyName;

	/**
	 * 学霸个性标签
	 */
	private String StudySummary;

	/**
	 * 个性签名
	 */
	private String Signature;

	/**
	 * 头像
	 */
	private String UserHead;

	/**
	 * 书籍总数量
	 */
	private String BookCount;

	/**
	 * 关注状态
	 */
	private String AttentionState;

	/**
	 * 相同书籍数量
	 */
	private String Same;

	/**
	 * 性别
	 * 1，男
	 * 2，女
	 * 其他值按 3 返回
	 * */
	private String Sex;

	/**
	 * Boxed Boolean starting at false; setting null makes getISdiyitiaoMu return null, and a
	 * caller that unboxes it would then throw NullPointerException.
	 */
	private Boolean ISdiyitiaoMu = false;

	@Override
	public String toString() {
		// Uses the Sex field directly, not getSex, so it prints the raw stored value, such as
		// null, and it leaves out ISdiyitiaoMu. UserBookList is printed through
		// ArrayList.toString, which calls toString on each Book.
		return "StudyBook [UserID=" + UserID + ", NickName=" + NickName + ", StudyName=" + StudyName
				+ ", StudySummary=" + StudySummary + ", Signature=" + Signature + ", UserHead=" + UserHead
				+ ", BookCount=" + BookCount + ", AttentionState=" + AttentionState
				+ ", Same=" + Same + ", Sex=" + Sex + ", Dis=" + Dis + ", lat=" + lat
				+ ", lon=" + lon + ", TagCount=" + TagCount + ", FansCount=" + FansCount + ", AccountType=" + AccountType + ", PrivateType=" + PrivateType + ", UserBookList=" + UserBookList + "]";
	}

	/**
	 * 两人的位置距离
	 */
	private String Dis;

	/**
	 * 用户位置 纬度
	 */
	private String lat;

	/**
	 * 用户位置 经度
	 */
	private String lon;

	/**
	 * 个性标签数量
	 * */
	private String TagCount;

	/**
	 * 粉丝数量
	 * */
	private String FansCount;

	/**
	 * 用户种类
	 * */
	private String AccountType;

	private String PrivateType;

	/**
	 * 用户书籍列表
	 * */
	private ArrayList<Book> UserBookList;

	/**
	 * Leaves every field unset except ISdiyitiaoMu, which starts as false.
	 */
	public StudyBook() {
	    super();
    }

	/**
	 * Copies references from us, so a null us throws NullPointerException at the first assignment.
	 * Same, Sex, Dis, lat, lon and UserBookList are not copied and stay null, and with Sex null
	 * getSex returns Sex_Secret until setSex is called.
	 */
	public StudyBook(UserStudy us) {
		this.UserID=us.getUserID();
		this.NickName=us.getNickName();
		this.StudyName=us.getStudyName();
		this.StudySummary=us.getStudySummary();
		this.Signature=us.getSignature();
		this.UserHead=us.getUserHead();
		this.BookCount=us.getBookCount();
		this.AttentionState=us.getAttentionState();
		this.TagCount=us.getTagCount();
		this.FansCount=us.getFansCount();
		this.AccountType=us.getAccountType();
		this.PrivateType=us.getPrivateType();
	}

	public Boolean getISdiyitiaoMu() {
		return ISdiyitiaoMu;
	}

	public void setISdiyitiaoMu(Boolean iSdiyitiaoMu) {
		ISdiyitiaoMu = iSdiyitiaoMu;
	}

	public String getSex() {
		// Null counts as unknown gender and yields Sex_Secret.
		if(Sex == null)
			return MyConstants.Sex_Secret;
		// Only exact matches of Sex_Man or Sex_Woman pass through; any other string falls back to
		// Sex_Secret, so callers see only those three constants through this getter.
		if(Sex.equals(MyConstants.Sex_Man) || Sex.equals(MyConstants.Sex_Woman)) {
			return Sex;
		}else{
			return MyConstants.Sex_Secret;
		}
	}

	public void setSex(String sex) {
		// Stores the raw value; normalisation happens only on read, in getSex.
		Sex = sex;
	}

	public String getTagCount() {
		return TagCount;
	}

	public String getFansCount() {
		return FansCount;
	}

	public void setTagCount(String tagCount) {
		TagCount = tagCount;
	}

	public void setFansCount(String fansCount) {
		FansCount = fansCount;
	}

	public String getPrivateType() {
		return PrivateType;
	}

	public void setPrivateType(String privateType) {
		PrivateType = privateType;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getStudyName() {
		return StudyName;
	}

	public void setStudyName(String studyName) {
		StudyName = studyName;
	}

	public String getStudySummary() {
		return StudySummary;
	}

	public void setStudySummary(String studySummary) {
		StudySummary = studySummary;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public String getBookCount() {
		return BookCount;
	}

	public void setBookCount(String bookCount) {
		BookCount = bookCount;
	}

	public String getAttentionState() {
		return AttentionState;
	}

	public void setAttentionState(String attentionState) {
		AttentionState = attentionState;
	}

	public String getSame() {
		return Same;
	}

	public void setSame(String same) {
		Same = same;
	}

	public String getDis() {
		return Dis;
	}

	public void setDis(String dis) {
		// Dis, lat and lon are kept as strings; no numeric parsing or distance computation happens
		// in this class.
		Dis = dis;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	/**
	 * 用户种类
	 *
	 * @return
	 */
	public String getAccountType() {
		return AccountType;
	}

	/**
	 * 用户种类
	 *
	 * @param accountType
	 */
	public void setAccountType(String accountType) {
		AccountType = accountType;
	}

	/**
	 * 用户书籍列表
	 *
	 * @return
	 */
	public ArrayList<Book> getUserBookList() {
		return UserBookList;
	}

	/**
	 * 用户书籍列表
	 *
	 * @param userBookList
	 */
	public void setUserBookList(ArrayList<Book> userBookList) {
		// Stores the caller's list reference, so later changes to that list show through
		// getUserBookList and toString.
		UserBookList = userBookList;
	}
}
