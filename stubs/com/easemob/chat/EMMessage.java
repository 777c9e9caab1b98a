// Replacement for the EaseMob chat SDK 2.x (com.easemob.chat): a message with id, time, sender, receiver and body.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static long sNextId = System.currentTimeMillis();

	public Direct direct;
	public Status status = Status.CREATE;
	private final String mMsgId;
	private final long mMsgTime = System.currentTimeMillis();
	private String mFrom;
	private String mTo;
	private MessageBody mBody;

	private EMMessage(Direct dir) {
		direct = dir;
		synchronized (EMMessage.class) {
			mMsgId = String.valueOf(sNextId++);
		}
	}

	/** A message from the logged-in user; set the receiver with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(Direct.SEND);
		msg.mFrom = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	/** A message to the logged-in user; set the sender with setFrom, then hand it to EMChatManager.receiveMessage. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(Direct.RECEIVE);
		msg.mTo = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	void setTo(String to) {
		mTo = to;
	}

	@Override
	public String toString() {
		return "EMMessage[" + mMsgId + " " + direct + " " + mFrom + "->" + mTo + " " + status + "]";
	}
}
