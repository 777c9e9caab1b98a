/*
 * Carries one system message: an id, content, status, type, a Url, and a creation date and time,
 * all as strings. The accessors store and return values without checks, and this class gives no
 * meaning to the status or type values.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class MessageSystem implements Serializable {
	/**
	 * Java serialization checks this id when it reads a stored object back, so changing it makes
	 * objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -5620835330827109038L;
	private String CreateDate;
	private String CreateTime;
	private String ID;
	private String MessageContent;
	private String MessageStatus;
	private String MessageType;
	private String Url;
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getMessageContent() {
		return MessageContent;
	}
	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}
	public String getMessageStatus() {
		return MessageStatus;
	}
	public void setMessageStatus(String messageStatus) {
		MessageStatus = messageStatus;
	}
	public String getMessageType() {
		return MessageType;
	}
	public void setMessageType(String messageType) {
		MessageType = messageType;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	/**
	 * Static accessor for the serialVersionUID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Lists every field by name; unset fields print as null.
		return "MessageSystem [CreateDate=" + CreateDate + ", CreateTime="
				+ CreateTime + ", ID=" + ID + ", MessageContent="
				+ MessageContent + ", MessageStatus=" + MessageStatus
				+ ", MessageType=" + MessageType + ", Url=" + Url + "]";
	}

}
