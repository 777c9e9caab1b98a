/*
 * Carries a sign-in summary: a day count and an IsSign value as ints, today's and total scores as
 * strings, and a list of IntegrationAction entries. Getters and setters pass values through
 * unchanged, and the list is stored by reference, so a caller that changes it also changes this
 * object's state.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntegrationGetSign implements Serializable{
	private static final long serialVersionUID = -2762800829635793065L;
	private int Days ;
	private int IsSign ;
	private String TodayScore ;
	private String TotalScore ;
	private ArrayList<IntegrationAction> ActionList;
	public int getDays() {
		return Days;
	}
	public ArrayList<IntegrationAction> getActionList() {
		return ActionList;
	}
	public void setActionList(ArrayList<IntegrationAction> actionList) {
		this.ActionList = actionList;
	}

	public void setDays(int days) {
		Days = days;
	}
	public int getIsSign() {
		return IsSign;
	}
	public void setIsSign(int isSign) {
		IsSign = isSign;
	}
	public String getTodayScore() {
		return TodayScore;
	}
	public void setTodayScore(String todayScore) {
		TodayScore = todayScore;
	}
	public String getTotalScore() {
		return TotalScore;
	}
	public void setTotalScore(String totalScore) {
		TotalScore = totalScore;
	}
	@Override
	public String toString() {
		// Prints every field; the list is rendered through its own toString, and an unset list
		// appears as null.
		return "IntegrationGetSign [Days=" + Days + ", IsSign=" + IsSign
				+ ", TodayScore=" + TodayScore + ", TotalScore=" + TotalScore
				+ ", ActionList=" + ActionList + "]";
	}
}
