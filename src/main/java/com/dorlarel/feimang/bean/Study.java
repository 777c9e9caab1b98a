/*
 * Describes a user account and is marked @Deprecated, so uses from non-deprecated code draw
 * compiler warnings. It holds the user ID and profile strings plus many int codes, counts and
 * update flags, each with a plain getter and setter and no validation. Int fields default to 0 and
 * String fields to null, so a value that was never set reads as 0 or null.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 用户类
 *
 */
@Deprecated
public class Study implements Serializable {

	private static final long serialVersionUID = -6109675731328170351L;

	private String UserHead; // 学霸头像

	private String NickName; // 学霸名字

	/**
	 * UserID is a String while toUserID is an int, so comparing the two needs an explicit
	 * conversion.
	 */
	private String UserID; // !用户id。

	private int toUserID; // 被请求用户。

	/**
	 * Flag fields here store whatever int the caller passes; nothing in this class resets them
	 * after they are read.
	 */
	private int SystemFlg;// !系统消息更新状态

	private int PrivateFlg;// !私信更新状态

	/**
	 * UserPass and UserName are held as int, not String, so a text value cannot be stored in
	 * either.
	 */
	private int UserPass;// !密码

	private int UserName;// !用户名

	private int ThirdUserID;// !第三方用户id。

	private int MachineType;// !机型

	/**
	 * Any int is accepted; codes outside 1 to 5 are kept as given and returned unchanged by
	 * getAccountType.
	 */
	private int AccountType;//!用户种类。1：新浪，2：腾讯，3;RenRen,4:Facebook，5：飞芒

	private int Sex; //!性别。1:男，2:女，3：其他

	/**
	 * Only the status code lives here; no separate FLG field sits beside it, so this class does
	 * not hold the mute on or off state.
	 */
	private int UserStatus;//状态。1:禁言FLG=0时禁言，FLG=1时取消禁言。 2.锁定


	private int GroupID;


	private int BookCount;// 书数量

	private int DoubanID;// 豆瓣关注hash

	private int PrivateType; // 是否私密

	private int FansCount;// 粉丝数量

	private int AttentionCount;// 关注数量

	private int Signature;// 签名更新状态

	private int StudyName;// 学校更新状态

	private int StudySummary;// 学霸技巧更新状态

	/**
	 * Per its comment 0 means cancelled and 1 means normal, so with the int default an object that
	 * was never set reads as cancelled.
	 */
	private int UserLocation;//地区是否前台自己取消，0：取消，1：正常

	/**
	 * Country, Area and Provinces are separate int codes; nothing here checks that they form a
	 * consistent location.
	 */
	private int Country;//国家

	private int Area;//区域

	private int Provinces;//省份

	/**
	 * Both times are kept as strings exactly as supplied; no date parsing or format check happens
	 * here.
	 */
	private String LastLoginTime;//最后登录时间

	private String CreateTime;//注册时间

	/**
	 * AttentionState and FansStatus are independent ints; setting one never changes the other.
	 */
	private int AttentionState;// 关注状态

	private int FansStatus; //!粉丝关注自己状态

	private int AttenTagCount; // !标签个数

	private int AttenUserRecBook; // !关注学霸推荐的书

	private int AttenUserAddBook;// !关注学霸添加的书

	private int AttenTagAddBook;// !关注标签可能是学霸新增推荐

	/**
	 * The new-fan flags are ints, so the default 0 cannot be told apart from an explicit 0 set by
	 * a caller.
	 */
	private int UserFansFlg;// 新增粉丝

	private int TagFansFlg;// 新增标签粉丝

	/**
	 * 用户ID
	 *
	 * @return
	 */
	public String getUserID() {
		return UserID;
	}

	/**
	 * 用户ID
	 *
	 * @param userID
	 */
	public void setUserID(String userID) {
		UserID = userID;
	}

	public int getToUserID() {
		return toUserID;
	}

	public void setToUserID(int toUserID) {
		this.toUserID = toUserID;
	}

	/**
	 * 昵称
	 *
	 * @return
	 */
	public String getNickName() {
		return NickName;
	}

	/**
	 * 昵称
	 *
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * 头像URL
	 *
	 * @return
	 */
	public String getUserHead() {
		return UserHead;
	}

	/**
	 * 头像URL
	 *
	 * @param userHead
	 */
	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	/**
	 * A:书数量
	 *
	 * @return
	 */
	public int getBookCount() {
		return BookCount;
	}

	/**
	 * A:书数量
	 *
	 * @param bookCount
	 */
	public void setBookCount(int bookCount) {
		BookCount = bookCount;
	}

	/**
	 * A:粉丝数
	 *
	 * @return
	 */
	public int getFansCount() {
		return FansCount;
	}

	/**
	 * A:粉丝数
	 *
	 * @param fansCount
	 */
	public void setFansCount(int fansCount) {
		FansCount = fansCount;
	}

	/**
	 * A:关注数
	 *
	 * @return
	 */
	public int getAttentionCount() {
		return AttentionCount;
	}

	/**
	 * A:关注数
	 *
	 * @param attentionCount
	 */
	public void setAttentionCount(int attentionCount) {
		AttentionCount = attentionCount;
	}

	/**
	 * !性别。1:男，2:女，3：其他
	 *
	 * @return
	 */
	public int getSex() {
		return Sex;
	}

	/**
	 * !性别。1:男，2:女，3：其他
	 *
	 * @param sex
	 */
	public void setSex(int sex) {
		// No range check: a value such as 7 is stored and returned as is, outside the 1 to 3
		// codes.
		Sex = sex;
	}

	/**
	 * 状态。1:禁言FLG=0时禁言，FLG=1时取消禁言。 2.锁定
	 *
	 * @return
	 */
	public int getUserStatus() {
		return UserStatus;
	}

	/**
	 * 状态。1:禁言FLG=0时禁言，FLG=1时取消禁言。 2.锁定
	 *
	 * @param userStatus
	 */
	public void setUserStatus(int userStatus) {
		// Stores the code unchanged; 0, which an unset object holds, is not among the listed
		// states.
		UserStatus = userStatus;
	}

	/**
	 * !用户种类。1：新浪，2：腾讯，3;RenRen,4:Facebook，5：飞芒
	 *
	 * @return
	 */
	public int getAccountType() {
		return AccountType;
	}

	/**
	 * !用户种类。1：新浪，2：腾讯，3;RenRen,4:Facebook，5：飞芒
	 *
	 * @param accountType
	 */
	public void setAccountType(int accountType) {
		AccountType = accountType;
	}

	/**
	 * 最近登录时间
	 *
	 * @return
	 */
	public String getLastLoginTime() {
		return LastLoginTime;
	}

	/**
	 * 最近登录时间
	 *
	 * @param lastLoginTime
	 */
	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	/**
	 * 创建时间
	 *
	 * @return
	 */
	public String getCreateTime() {
		return CreateTime;
	}

	/**
	 * 创建时间
	 *
	 * @param createTime
	 */
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	/**
	 * 终端类型。1：iphone，2:android
	 *
	 * @return
	 */
	public int getMachineType() {
		return MachineType;
	}

	/**
	 * 终端类型。1：iphone，2:android
	 *
	 * @param machineType
	 */
	public void setMachineType(int machineType) {
		// Any int is stored; 0, the default, matches neither listed terminal type.
		MachineType = machineType;
	}

	/**
	 * 是否私密
	 *
	 * @return
	 */
	public int getPrivateType() {
		return PrivateType;
	}

	/**
	 * 是否私密
	 *
	 * @param privateType
	 */
	public void setPrivateType(int privateType) {
		// PrivateType is an int here, while StudyBook keeps a PrivateType as a String.
		PrivateType = privateType;
	}

	/**
	 * 关注状态
	 *
	 * @return
	 */
	public int getAttentionState() {
		return AttentionState;
	}

	/**
	 * 关注状态
	 *
	 * @param attentionState
	 */
	public void setAttentionState(int attentionState) {
		AttentionState = attentionState;
	}

	public int getFansStatus() {
		return FansStatus;
	}

	public void setFansStatus(int fansStatus) {
		FansStatus = fansStatus;
	}

	/**
	 * 标签个数
	 *
	 * @return
	 */
	public int getAttenTagCount() {
		return AttenTagCount;
	}

	/**
	 * 标签个数
	 *
	 * @param attenTagCount
	 */
	public void setAttenTagCount(int attenTagCount) {
		AttenTagCount = attenTagCount;
	}

	public int getAttenUserRecBook() {
		return AttenUserRecBook;
	}

	public void setAttenUserRecBook(int attenUserRecBook) {
		// The AttenUser and AttenTag book flags are set one by one; none is derived from another
		// or from the counts.
		AttenUserRecBook = attenUserRecBook;
	}

	public int getAttenUserAddBook() {
		return AttenUserAddBook;
	}

	public void setAttenUserAddBook(int attenUserAddBook) {
		AttenUserAddBook = attenUserAddBook;
	}

	public int getAttenTagAddBook() {
		return AttenTagAddBook;
	}

	public void setAttenTagAddBook(int attenTagAddBook) {
		AttenTagAddBook = attenTagAddBook;
	}

	public int getUserFansFlg() {
		return UserFansFlg;
	}

	public void setUserFansFlg(int userFansFlg) {
		UserFansFlg = userFansFlg;
	}

	public int getTagFansFlg() {
		return TagFansFlg;
	}

	public void setTagFansFlg(int tagFansFlg) {
		TagFansFlg = tagFansFlg;
	}

	public int getSystemFlg() {
		return SystemFlg;
	}

	public void setSystemFlg(int systemFlg) {
		SystemFlg = systemFlg;
	}

	public int getPrivateFlg() {
		return PrivateFlg;
	}

	public void setPrivateFlg(int privateFlg) {
		PrivateFlg = privateFlg;
	}

	public int getThirdUserID() {
		return ThirdUserID;
	}

	public void setThirdUserID(int thirdUserID) {
		ThirdUserID = thirdUserID;
	}

	public int getUserName() {
		return UserName;
	}

	public void setUserName(int userName) {
		UserName = userName;
	}

	public int getUserPass() {
		return UserPass;
	}

	public void setUserPass(int userPass) {
		UserPass = userPass;
	}

	public int getSignature() {
		return Signature;
	}

	public void setSignature(int signature) {
		Signature = signature;
	}

	public int getStudyName() {
		return StudyName;
	}

	public void setStudyName(int studyName) {
		StudyName = studyName;
	}

	public int getStudySummary() {
		return StudySummary;
	}

	public void setStudySummary(int studySummary) {
		StudySummary = studySummary;
	}

	public int getUserLocation() {
		return UserLocation;
	}

	public void setUserLocation(int userLocation) {
		UserLocation = userLocation;
	}

	public int getCountry() {
		return Country;
	}

	public void setCountry(int country) {
		Country = country;
	}

	public int getArea() {
		return Area;
	}

	public void setArea(int area) {
		Area = area;
	}

	public int getProvinces() {
		return Provinces;
	}

	public void setProvinces(int provinces) {
		Provinces = provinces;
	}

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int groupID) {
		// GroupID has no comment or range; it is stored and read back unchanged.
		GroupID = groupID;
	}

	public int getDoubanID() {
		return DoubanID;
	}

	public void setDoubanID(int doubanID) {
		DoubanID = doubanID;
	}

}
