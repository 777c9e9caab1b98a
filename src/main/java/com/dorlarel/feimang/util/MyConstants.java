/*
 * Shared compile-time constants: the account file name, preference and Intent extra keys, and
 * string codes for book visibility, recommendation, attention state, sex, account type and server
 * response status, plus two custom activity result codes. Most codes are numeric strings, so they
 * are compared with equals rather than ==; MyApplicationUtil instead parses the response code to
 * an int and matches 10000.
 */
package com.dorlarel.feimang.util;

public class MyConstants {
	/** 每行书架条数 */
	public final static int Bookshelf_BooksNumOfPage = 18;
	/** 每页搜索数 */
	public final static int searchBooks_Page = 30;
	/**
	 * File name under which MyApplicationUtil serializes and reloads the account object through
	 * ObjectUtil.
	 */
	public static final String File_MyFeimangAccount = "file_myfeimangaccount";
	/**
	 * Preference key read by isEMChatEnable, which treats a missing entry as enabled.
	 */
	public static final String ENABLE_EMCHAT = "enable_EMChat";
	/**
	 * getIntent的extra名成，只针对于有intent.putExtra(MyConstants.EXTRA, x)用法的地方。
	 */
	public static final String EXTRA = "extra";
	/**
	 * Companion keys to EXTRA for Intents that carry more than one value.
	 */
	public static final String EXTRA_SECOND = "extra_second";
	public static final String EXTRA_THRID = "extra_thrid";
	
	/**	私有自己书籍类型	*/
	public final static int privatebook_mine = 0;
	/**	私有其他人书籍类型	*/
	public final static int privatebook_others = 1;

	/******************************************** StudyBook ***************************/
	public final static String PrivateType = "PrivateType";//书籍可见范围
	/**
	 * Visibility levels run from "0" (everyone) to "4" (hidden) and are held as strings, not ints.
	 */
	public final static String PrivateType_all = "0";//全部可见
	public final static String PrivateType_concern = "1";//我关注的人可见
	public final static String PrivateType_fans = "2";// 关注我的人可见
	public final static String PrivateType_fansEachother = "3";// 相互关注的人可见
	public final static String PrivateType_hideCompletely = "4";// 完全隐藏
	
	/********************************************推荐书籍******************************/
	public final static String recommend_cancel = "0";//取消推荐
	public final static String recommend_request = "1";//申请推荐

	/******************************* 除书籍 StudyBook 以外的 关注/取消 *********************************/
	public static final String AttentionState_Add = "0";
	/**
	 * Add and UnAdd share "0", and Added and Delete share "1", so a value's meaning depends on the
	 * field it is read from.
	 */
	public static final String AttentionState_Added = "1";
	public static final String AttentionState_UnAdd = "0";
	public static final String AttentionState_Delete = "1";
	
	/********************************  sex *******************************************/
	public static final String Sex_Man = "1";
	public static final String Sex_Woman = "2";
	/**
	 * Also the fallback getUserImageOptionsBySex applies to a null or empty sex value.
	 */
	public static final String Sex_Secret = "3";//保密
	
	
	/*******************************  FM返回值 *******************************************/
	public static final String _10000 = "10000";//请求成功,返回服务器数据
	/**
	 * These codes and the ones below report failures; sendTheVersionName acts only on 10000.
	 */
	public static final String _10001 = "10001";//请求失败，返回错误
	public static final String _10002 = "10002";//参数错误
	public static final String _10003 = "10003";//签名验证失败
	public static final String _20001 = "20001";//昵称重复
	public static final String _30001 = "30001";//简介违禁词
	public static final String _100011 = "100011";//书架名重复
	public static final String _99999 = "99999";//99999	未知错误
	/*******************************  accountType *******************************************/
	/** 1豆瓣，2微信，3新浪微博，4QQ */
	
	public static final String AccountType_Douban = "1";
	public static final String AccountType_Weixin = "2";	
	public static final String AccountType_Sina = "3"; 
	public static final String AccountType_QQ = "4";
	
	/*************************************** 修改函数 *******************************************/
	public static final int RESULT_OK_SECOND = 9;
	/**
	 * Together with RESULT_OK_SECOND (9), custom result codes distinct from Activity.RESULT_OK
	 * (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_KEEP = 10;
	
	/*************************************** openapi *******************************************/
	public static final String REDIRECT_URI = "redirect_uri";
	
	/*************************************** 缓存 *******************************************/
	public static final String dirName = "test";
}
