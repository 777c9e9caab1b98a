// Replacement for the EaseMob chat SDK 2.x (com.easemob.chat): one conversation's messages and unread count, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadCount;
	private String mExtField;

	public synchronized int getMsgCount() {
		return mMessages.size();
	}

	/** The newest message, or null when the conversation is empty. */
	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadCount;
	}

	public synchronized void resetUnreadMsgCount() {
		mUnreadCount = 0;
	}

	/** Adds the message once (by id); a received message counts as unread. */
	public synchronized void addMessage(EMMessage msg) {
		if (getMessage(msg.getMsgId()) != null) {
			return;
		}
		mMessages.add(msg);
		if (msg.direct == EMMessage.Direct.RECEIVE) {
			mUnreadCount++;
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage msg : mMessages) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	/** Up to pageSize messages older than startMsgId, oldest first; empty when the id is unknown. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = mMessages.indexOf(getMessage(startMsgId));
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		return new ArrayList<EMMessage>(mMessages.subList(Math.max(0, end - pageSize), end));
	}

	public synchronized String getExtField() {
		return mExtField;
	}

	public synchronized void setExtField(String ext) {
		mExtField = ext;
	}
}
