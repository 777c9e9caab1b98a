/*
 * Holds the logged-in account's state: session token, third-party id and type, name, head image,
 * server clock offset, a saved page value, the user's study entity and the message counts. clear()
 * returns it to the state of a fresh account, so the same object can be reused, and because the
 * class is Serializable it can be written to a file whole.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 当前登录的账号, 由 ObjectUtil 保存在私有文件 file_myfeimangaccount 中
 */
public class MyFeimangAccount implements Serializable {
	private static final long serialVersionUID = 2817405321689377461L;
	private String token;
	private String uid;// 第三方账号ID
	private String accountType;
	private String nickName;
	private String userHead;
	/** 服务器时间戳与本地时间戳(秒)的偏移量 */
	private long TIMESTAMP_OFFSET;
	private String taoshuRec_Page;
	/**
	 * userStudyEntity is public as well as having accessors, so it can change without going
	 * through setUserStudyEntity.
	 */
	public UserStudyEntity userStudyEntity;
	/**
	 * Starts as an empty BaseMessage rather than null, and clear() makes a new one, so
	 * getBaseMessage is non-null unless setBaseMessage was given null.
	 */
	private BaseMessage baseMessage = new BaseMessage();

	/**
	 * Resets every field to the state of a new account, with empty message counts.
	 */
	public void clear() {
		token = null;
		uid = null;
		accountType = null;
		nickName = null;
		userHead = null;
		TIMESTAMP_OFFSET = 0;
		taoshuRec_Page = null;
		userStudyEntity = null;
		baseMessage = new BaseMessage();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public long getTIMESTAMP_OFFSET() {
		return TIMESTAMP_OFFSET;
	}

	public void setTIMESTAMP_OFFSET(long tIMESTAMP_OFFSET) {
		TIMESTAMP_OFFSET = tIMESTAMP_OFFSET;
	}

	/** 淘书推荐页码 */
	public String getTaoshuRec_Page() {
		return taoshuRec_Page;
	}

	/**
	 * The setter's name differs from the getter's, but it writes the same field.
	 */
	public void setTaoshu_page(String taoshuRec_Page) {
		this.taoshuRec_Page = taoshuRec_Page;
	}

	public UserStudyEntity getUserStudyEntity() {
		return userStudyEntity;
	}

	public void setUserStudyEntity(UserStudyEntity userStudyEntity) {
		this.userStudyEntity = userStudyEntity;
	}

	public BaseMessage getBaseMessage() {
		return baseMessage;
	}

	public void setBaseMessage(BaseMessage baseMessage) {
		this.baseMessage = baseMessage;
	}
}
