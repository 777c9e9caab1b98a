/*
 * Holds one user's profile, account details, counters and notification switches as a serializable
 * data object, mostly through plain getters and setters. Counts, IDs and times are stored as text.
 * The two static change methods parse a count, add the delta and write the result back as text, so
 * those fields must hold decimal integers before either is called. The location helpers join
 * country, province and area into one space-separated string, or return a fixed fallback text when
 * all three are blank. toString prints most fields into one string.
 */
package com.dorlarel.feimang.bean;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorlarel.feimang.MyApplication;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole instance be written by ObjectOutputStream or stored in an
 * Android Bundle or Intent extra. That only works while every field stays serializable, which the
 * String and int fields here are.
 */
public class UserStudy implements Serializable {
	/**
	 * Fixed so that instances serialized by one build still deserialize in another; changing it
	 * makes previously stored objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -2762800829635793065L;
	/**
	 * Every field in this declaration is a String, including counts, IDs and times. Java
	 * serialization records fields by name, so renaming one leaves it null when older serialized
	 * instances are read back.
	 */
	private String UserName,// 用户名
			UserPass,// 用户密码
			MD5UserPass,// MD5加密用户密码
			PhoneNumber,// 电话号码
			Phone,// 手机号码
			NickName,// 昵称
			Signature,// 签名
			StudyName,// 学习名称
			StudySummary,// 学习摘要
			UserHead,// 用户头像
			UserLocation,// 用户所在地
			Country,// 国家
			Area,// 地区
			Provinces,// 省
			Sex,// 用户性别
			AccountType,// 账号类型
			ThirdUserID,// 第三方登陆ID
			version,// 版本
			UserID,// 用户ID
			BookCount,// 读书数量
			FansCount,// 粉丝数量
			AttentionCount,// 关注数量
			UserStatus,// 用户状态
			LastLoginTime,// 最后一次登陆时间
			CreateTime,// 创建时间
			AttentionState,// 关注状态
			MachineType,// 平板机型号
			PrivateType,// 隐私级别
			DoubanID,// 豆瓣ID
			AttenTagCount,// 关注标签数量
			toUserID,//客户邀请码ID
			GroupID,//分组ID
			UnionID,//客户评率ID

	// ================================当前登陆的用户
			TagCount,// 被标记次数
			TotalIntegral;// 总积分

	// ================================好友
	private int AttenUserRecBook,// 好友是否推荐书籍
			AttenUserAddBook,// 好友是否添加新书
			AttenTagAddBook,// 关注的标签是否有增加新书
			FansStatus,// 本人对粉丝状态
			TagStatus,// 本人状态
			UserFansFlg,// 粉丝开关提醒
			TagFansFlg,// 标签粉丝提醒
			SystemFlg,// 系统提醒
			PrivateFlg,// 信息私密开关0：不私密 1：私密 2：完全私密
			ReviewFlg,     //评论推送
			AtUserFlg,    //@用户  0开启1关闭
			AttenBookFlg,  //关注书友动态0开启1关闭
			ScoreFlg,      //评分
			ImgFlg,       //原图  0原图  1缩略图
			IsAtten;       //是否关注好友
	/**
	 * Like the fields above, these are text and no method here parses them; NoBookCount is not
	 * printed by toString.
	 */
	private String dis,// 距离
			friendsCount,// 二度好友个数
			Same,//共同标签
			NoBookCount,//好友未申领图书数量
			SameStr;//共同标签ID


	public String getUnionID() {
		return UnionID;
	}

	public void setUnionID(String unionID) {
		UnionID = unionID;
	}

	/**
	 * IsAtten is an int kept apart from the string AttentionState, and isAttented reads only
	 * AttentionState, never this field.
	 */
	public int getIsAtten() {
		return IsAtten;
	}

	public void setIsAtten(int isAtten) {
		IsAtten = isAtten;
	}

	/**
	 * Appends fields in declaration order except that UnionID, IsAtten and NoBookCount are not
	 * printed. Null strings appear as "null" and unset int fields as 0. UserPass and MD5UserPass
	 * are printed as stored.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserStudy [UserName=");
		builder.append(UserName);
		builder.append(", UserPass=");
		builder.append(UserPass);
		builder.append(", MD5UserPass=");
		builder.append(MD5UserPass);
		builder.append(", PhoneNumber=");
		builder.append(PhoneNumber);
		builder.append(", Phone=");
		builder.append(Phone);
		builder.append(", NickName=");
		builder.append(NickName);
		builder.append(", Signature=");
		builder.append(Signature);
		builder.append(", StudyName=");
		builder.append(StudyName);
		builder.append(", StudySummary=");
		builder.append(StudySummary);
		builder.append(", UserHead=");
		builder.append(UserHead);
		builder.append(", UserLocation=");
		builder.append(UserLocation);
		builder.append(", Country=");
		builder.append(Country);
		builder.append(", Area=");
		builder.append(Area);
		builder.append(", Provinces=");
		builder.append(Provinces);
		builder.append(", Sex=");
		builder.append(Sex);
		builder.append(", AccountType=");
		builder.append(AccountType);
		builder.append(", ThirdUserID=");
		builder.append(ThirdUserID);
		builder.append(", version=");
		builder.append(version);
		builder.append(", UserID=");
		builder.append(UserID);
		builder.append(", BookCount=");
		builder.append(BookCount);
		builder.append(", FansCount=");
		builder.append(FansCount);
		builder.append(", AttentionCount=");
		builder.append(AttentionCount);
		builder.append(", UserStatus=");
		builder.append(UserStatus);
		builder.append(", LastLoginTime=");
		builder.append(LastLoginTime);
		builder.append(", CreateTime=");
		builder.append(CreateTime);
		builder.append(", MachineType=");
		builder.append(MachineType);
		builder.append(", AttentionState=");
		builder.append(AttentionState);
		builder.append(", PrivateType=");
		builder.append(PrivateType);
		builder.append(", DoubanID=");
		builder.append(DoubanID);
		builder.append(", AttenTagCount=");
		builder.append(AttenTagCount);
		builder.append(", toUserID=");
		builder.append(toUserID);
		builder.append(", GroupID=");
		builder.append(GroupID);
		builder.append(", FansStatus=");
		builder.append(FansStatus);
		builder.append(", TagStatus=");
		builder.append(TagStatus);
		builder.append(", TotalIntegral=");
		builder.append(TotalIntegral);
		builder.append(", TagCount=");
		builder.append(TagCount);
		builder.append(", AttenUserRecBook=");
		builder.append(AttenUserRecBook);
		builder.append(", AttenUserAddBook=");
		builder.append(AttenUserAddBook);
		builder.append(", AttenTagAddBook=");
		builder.append(AttenTagAddBook);
		builder.append(", UserFansFlg=");
		builder.append(UserFansFlg);
		builder.append(", TagFansFlg=");
		builder.append(TagFansFlg);
		builder.append(", SystemFlg=");
		builder.append(SystemFlg);
		builder.append(", PrivateFlg=");
		builder.append(PrivateFlg);
		builder.append(", ReviewFlg=");
		builder.append(ReviewFlg);
		builder.append(", AtUserFlg=");
		builder.append(AtUserFlg);
		builder.append(", AttenBookFlg=");
		builder.append(AttenBookFlg);
		builder.append(", ScoreFlg=");
		builder.append(ScoreFlg);
		builder.append(", ImgFlg=");
		builder.append(ImgFlg);
		builder.append(", dis=");
		builder.append(dis);
		builder.append(", friendsCount=");
		builder.append(friendsCount);
		builder.append(", Same=");
		builder.append(Same);
		builder.append(", SameStr=");
		builder.append(SameStr);
		builder.append("]");
		return builder.toString();
	}

	public String getNoBookCount() {
		return NoBookCount;
	}

	public void setNoBookCount(String noBookCount) {
		NoBookCount = noBookCount;
	}

	/**
	 * The int switches default to 0 when never set, so an object built without these values
	 * reports 0 for every one of them.
	 */
	public int getReviewFlg() {
		return ReviewFlg;
	}

	public void setReviewFlg(int reviewFlg) {
		ReviewFlg = reviewFlg;
	}

	public int getAtUserFlg() {
		return AtUserFlg;
	}

	public void setAtUserFlg(int atUserFlg) {
		AtUserFlg = atUserFlg;
	}

	public int getAttenBookFlg() {
		return AttenBookFlg;
	}

	public void setAttenBookFlg(int attenBookFlg) {
		AttenBookFlg = attenBookFlg;
	}

	public int getScoreFlg() {
		return ScoreFlg;
	}

	public void setScoreFlg(int scoreFlg) {
		ScoreFlg = scoreFlg;
	}

	public int getImgFlg() {
		return ImgFlg;
	}

	public void setImgFlg(int imgFlg) {
		ImgFlg = imgFlg;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public String getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}
	public String getSame() {
		return Same;
	}

	public void setSame(String same) {
		Same = same;
	}

	public String getSameStr() {
		return SameStr;
	}

	public void setSameStr(String sameStr) {
		SameStr = sameStr;
	}

	/**
	 * 改变关注数量
	 * 
	 * @param change
	 *            1或-1
	 * @param mUser
	 *            对象
	 */
	public static void changeAttentionCount(int change, UserStudy mUser) {
		// Integer.parseInt throws NumberFormatException when AttentionCount is null, empty or not
		// a decimal integer, and the field is then left unchanged; a null mUser throws
		// NullPointerException. Example: "12" with change -1 is stored as "11".
		int attentionCount = Integer.parseInt(mUser.getAttentionCount());
		// Any int is accepted despite the documented 1 or -1, and there is no lower bound: "0"
		// with change -1 becomes "-1".
		attentionCount += change;
		mUser.setAttentionCount(String.valueOf(attentionCount));
	}

	/**
	 * 改变关注标签的数量
	 * 
	 * @param change
	 *            1或-1
	 * @param mUser
	 *            对象
	 */
	public static void changeAttenTagCount(int change, UserStudy mUser) {
		// Same steps as changeAttentionCount, applied to AttenTagCount: "3" with change 1 is
		// written back as "4", and a non-numeric count throws before anything is written.
		int count = Integer.parseInt(mUser.getAttenTagCount());
		count += change;
		mUser.setAttenTagCount(String.valueOf(count));
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getTagStatus() {
		return TagStatus;
	}

	public void setTagStatus(int tagStatus) {
		this.TagStatus = tagStatus;
	}

	public String getTotalIntegral() {
		return TotalIntegral;
	}

	public void setTotalIntegral(String totalIntegral) {
		this.TotalIntegral = totalIntegral;
	}

	public String getToUserID() {
		return toUserID;
	}

	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		this.GroupID = groupID;
	}

	public int getFansStatus() {
		return FansStatus;
	}

	public void setFansStatus(int fansStatus) {
		this.FansStatus = fansStatus;
	}

	public int getAttenUserRecBook() {
		return AttenUserRecBook;
	}

	public void setAttenUserRecBook(int attenUserRecBook) {
		this.AttenUserRecBook = attenUserRecBook;
	}

	public int getAttenUserAddBook() {
		return AttenUserAddBook;
	}

	public void setAttenUserAddBook(int attenUserAddBook) {
		this.AttenUserAddBook = attenUserAddBook;
	}

	public int getAttenTagAddBook() {
		return AttenTagAddBook;
	}

	public void setAttenTagAddBook(int attenTagAddBook) {
		this.AttenTagAddBook = attenTagAddBook;
	}

	public int getUserFansFlg() {
		return UserFansFlg;
	}

	public void setUserFansFlg(int userFansFlg) {
		this.UserFansFlg = userFansFlg;
	}

	public int getTagFansFlg() {
		return TagFansFlg;
	}

	public void setTagFansFlg(int tagFansFlg) {
		this.TagFansFlg = tagFansFlg;
	}

	public int getSystemFlg() {
		return SystemFlg;
	}

	public void setSystemFlg(int systemFlg) {
		this.SystemFlg = systemFlg;
	}

	public int getPrivateFlg() {
		return PrivateFlg;
	}

	public void setPrivateFlg(int privateFlg) {
		this.PrivateFlg = privateFlg;
	}

	/**
	 * Read and rewritten by changeAttenTagCount, which needs this to hold decimal integer text.
	 */
	public String getAttenTagCount() {
		return AttenTagCount;
	}

	public void setAttenTagCount(String attenTagCount) {
		this.AttenTagCount = attenTagCount;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	@Deprecated
	public String getUserPass() {
		return UserPass;
	}

	@Deprecated
	public void setUserPass(String userPass) {
		this.UserPass = userPass;
	}

	public String getMD5UserPass() {
		return MD5UserPass;
	}

	public void setMD5UserPass(String mD5UserPass) {
		MD5UserPass = mD5UserPass;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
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

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public String getUserLocation() {
		return UserLocation;
	}

	public void setUserLocation(String userLocation) {
		UserLocation = userLocation;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getProvinces() {
		return Provinces;
	}

	public void setProvinces(String provinces) {
		Provinces = provinces;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	/**
	 * Sex and every other field are ignored. It returns the single options object held statically
	 * by MyApplication, so every instance shares it and any change to that object affects every
	 * caller.
	 */
	public DisplayImageOptions getUserImageOptionsBySex() {
		return MyApplication.sImageOptions_Head;
	}

	public String getAccountType() {
		return AccountType;
	}

	public void setAccountType(String accountType) {
		AccountType = accountType;
	}

	public String getThirdUserID() {
		return ThirdUserID;
	}

	public void setThirdUserID(String thirdUserID) {
		ThirdUserID = thirdUserID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getBookCount() {
		return BookCount;
	}

	public void setBookCount(String bookCount) {
		BookCount = bookCount;
	}

	public String getFansCount() {
		return FansCount;
	}

	public void setFansCount(String fansCount) {
		FansCount = fansCount;
	}

	/**
	 * Read and rewritten by changeAttentionCount, which needs this to hold decimal integer text.
	 */
	public String getAttentionCount() {
		return AttentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		AttentionCount = attentionCount;
	}

	public String getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(String userStatus) {
		UserStatus = userStatus;
	}

	public String getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getAttentionState() {
		return AttentionState;
	}

	/**
	 * Only the exact text "1" counts as followed, and any other value gives false. A null
	 * AttentionState throws NullPointerException, so it must be set before this is called.
	 */
	public boolean isAttented() {
		return AttentionState.equals("1");
	}

	public void setAttentionState(String attentionState) {
		AttentionState = attentionState;
	}

	public String getMachineType() {
		return MachineType;
	}

	public void setMachineType(String machineType) {
		MachineType = machineType;
	}

	public String getPrivateType() {
		return PrivateType;
	}

	public void setPrivateType(String privateType) {
		PrivateType = privateType;
	}

	public String getDoubanID() {
		return DoubanID;
	}

	public void setDoubanID(String doubanID) {
		DoubanID = doubanID;
	}

	public String getTagCount() {
		return TagCount;
	}

	public void setTagCount(String mTagCount) {
		TagCount = mTagCount;
	}

	/**
	 * Joins Country, Provinces and Area in that order, skipping null or empty parts. Each kept
	 * part is followed by one space, and the trailing space is trimmed at the end. Example:
	 * Country "A", Provinces null and Area "B" give "A B". If nothing non-blank remains, the fixed
	 * text 未知地区 is returned instead.
	 */
	public String getUserDomicile() {
		StringBuilder builder = new StringBuilder();
		builder.append(TextUtils.isEmpty(Country) ? "" : (Country + " "));
		builder.append(TextUtils.isEmpty(Provinces) ? "" : (Provinces + " "));
		builder.append(TextUtils.isEmpty(Area) ? "" : (Area + " "));
		// Checking the trimmed text means parts made only of spaces still lead to the fallback:
		// Country " " alone produces "  ", which trims to empty.
		if (TextUtils.isEmpty(builder.toString().trim())) {
			return "未知地区";
		} else {
			return builder.toString().trim();
		}
	}

	/**
	 * Static form of getUserDomicile that reads the same three fields through the getters and
	 * gives identical output for the same values; mUser must not be null.
	 */
	@Deprecated
	public static String getUserLocation(UserStudy mUser) {
		String Country = mUser.getCountry();
		String Provinces = mUser.getProvinces();
		String Area = mUser.getArea();
		StringBuilder builder = new StringBuilder();
		builder.append(TextUtils.isEmpty(Country) ? "" : (Country + " "));
		builder.append(TextUtils.isEmpty(Provinces) ? "" : (Provinces + " "));
		builder.append(TextUtils.isEmpty(Area) ? "" : (Area + " "));
		if (TextUtils.isEmpty(builder.toString().trim())) {
			return "未知地区";
		} else {
			return builder.toString().trim();
		}
	}
}
