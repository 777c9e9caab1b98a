/*
 * Names one chat partner by user id, nickname and head image. All three are read-write strings,
 * and because the class is Serializable the object can be stored or passed as a whole.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 环信聊天对象, 也以 JSON 存在会话的扩展字段中
 */
public class HXUser implements Serializable {
	private static final long serialVersionUID = -5230181617325094482L;
	private String UserID;
	private String NickName;
	private String UserHead;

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

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}
}
