/*
 * Serializable set of unread and personal counters. It exposes getters and setters for each
 * counter and three derived totals. Two of the totals add the same seven message counters, once as
 * an int and once as a badge string capped at "99+". SystemReadCount and the three Person counters
 * never enter any total.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

public class BaseMessage implements Serializable {
	/**
	 * A fixed serialization id, so serialized copies remain readable while the fields stay
	 * compatible.
	 */
	private static final long					serialVersionUID	= 6149959587683004621L;
	private int									AtCount;																//@的人
	private int									AttenCount;															//关注的
	private int									LikesCount;															//喜欢的
	private int									ReviewCount;															// 点评(评论我的) 
	
	private int 								SystemCount;															// 系统(私信)
	private int									MsgCount;																// 新动态
	/**
	 * Left out of every total below, so changing it never moves a badge.
	 */
	private int									SystemReadCount;														// 系统(私信) ：未读
	private int 								MsgSystemCount;															// 新消息
	
	/**
	 * These three personal counters are profile figures and are not added into any message total.
	 */
	private int									PersonAtten;															// 个人的关注
	private int									PersonFans;															// 个人的粉丝
	private int									personAttenBook;														// 个人的图书

	@Override
	public String toString() {
		return "BaseMessage [AtCount=" + AtCount + ", AttenCount=" + AttenCount + ", LikesCount=" + LikesCount
				+ ", ReviewCount=" + ReviewCount + ", SystemCount=" + SystemCount + ", MsgCount=" + MsgCount
				+ ", SystemReadCount=" + SystemReadCount + ", MsgSystemCount=" + MsgSystemCount + ", PersonAtten="
				+ PersonAtten + ", PersonFans=" + PersonFans + ", personAttenBook=" + personAttenBook + "]";
	}

	public int getAtCount() {
		return AtCount;
	}

	public void setAtCount(int atCount) {
		AtCount = atCount;
	}

	public int getAttenCount() {
		return AttenCount;
	}

	public void setAttenCount(int attenCount) {
		AttenCount = attenCount;
	}

	public int getLikesCount() {
		return LikesCount;
	}

	public void setLikesCount(int likesCount) {
		LikesCount = likesCount;
	}

	public int getReviewCount() {
		return ReviewCount;
	}

	public void setReviewCount(int reviewCount) {
		ReviewCount = reviewCount;
	}

	public int getSystemCount() {
		return SystemCount;
	}

	public void setSystemCount(int systemCount) {
		SystemCount = systemCount;
	}

	
	public int getMsgCount() {
		return MsgCount;
	}

	public void setMsgCount(int msgCount) {
		MsgCount = msgCount;
	}

	public int getSystemReadCount() {
		return SystemReadCount;
	}

	public void setSystemReadCount(int systemReadCount) {
		SystemReadCount = systemReadCount;
	}

	public int getMsgSystemCount() {
		return MsgSystemCount;
	}

	public void setMsgSystemCount(int msgSystemCount) {
		MsgSystemCount = msgSystemCount;
	}

	public int getPersonAtten() {
		return PersonAtten;
	}

	public void setPersonAtten(int atten) {
		PersonAtten = atten;
	}

	public int getPersonFans() {
		return PersonFans;
	}

	public void setPersonFans(int fans) {
		PersonFans = fans;
	}

	public int getPersonAttenBook() {
		return personAttenBook;
	}

	public void setPersonAttenBook(int personAttenBook) {
		this.personAttenBook = personAttenBook;
	}

	/**
	 *
	 * 获取 系统消息 数量总计
	 */
	public int getTotalSystemCount() {
		// Adds SystemCount and MsgSystemCount only. For example, 2 and 5 give 7.
		return SystemCount+MsgSystemCount;
	}
	/**
	 * 获取 消息数量总计
	 */
	public int getTotalCount() {
		// Sums seven counters: At, Atten, Likes, Review, System, Msg and MsgSystem.
		return AtCount + AttenCount + LikesCount + ReviewCount + SystemCount +MsgCount +MsgSystemCount;
	}

	/**
	 * 获取 消息数量总计
	 */
	public String getTotalCountString() {
		// Repeats the sum from getTotalCount, so both must be changed together to stay in step.
		int 	msgCount = AtCount + AttenCount + LikesCount + ReviewCount + SystemCount +MsgCount +MsgSystemCount;
		String 	totalCount = Integer.toString(msgCount);
		// Caps the text for display: 99 stays "99", while 100 or more becomes "99+".
		if (msgCount>99) {
			totalCount = "99+";
		}
		return totalCount;
	}

}
