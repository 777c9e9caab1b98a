/*
 * Describes one friend activity entry: an action ID and flag, a book count, a date kept as display
 * text, the friend's user info, and the related reading entries.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendDynamics implements Serializable {
	private static final long serialVersionUID = 2124595566737399898L;
	private String ActionID;
	private int ActionFlg;
	/**
	 * Stored separately from ActionRels, so it need not equal that list's size.
	 */
	private int BookCount;
	private String StringDate;// 时间
	private UserStudy UserStudy;// 朋友头像
	private ArrayList<ActionRels> ActionRels;// 朋友读书信息
	
	public String getActionID() {
		return ActionID;
	}

	public void setActionID(String actionID) {
		ActionID = actionID;
	}

	public int getActionFlg() {
		return ActionFlg;
	}

	public void setActionFlg(int actionFlg) {
		ActionFlg = actionFlg;
	}

	public int getBookCount() {
		return BookCount;
	}

	public void setBookCount(int bookCount) {
		BookCount = bookCount;
	}

	public String getStringDate() {
		return StringDate;
	}

	public void setStringDate(String stringDate) {
		StringDate = stringDate;
	}

	public UserStudy getUserStudy() {
		return UserStudy;
	}

	public void setUserStudy(UserStudy userStudy) {
		UserStudy = userStudy;
	}

	public ArrayList<ActionRels> getActionRels() {
		return ActionRels;
	}

	public void setActionRels(ArrayList<ActionRels> actionRels) {
		ActionRels = actionRels;
	}

	/**
	 * Prints every field, and shows the user and the reading entries through their own toString.
	 */
	@Override
	public String toString() {
		return "FriendDynamics [ActionID=" + ActionID + ", ActionFlg="
				+ ActionFlg + ", BookCount=" + BookCount + ", StringDate="
				+ StringDate + ", UserStudy=" + UserStudy.toString()
				+ ", ActionRels=" + ActionRels.toString() + "]";
	}
}
