/*
 * Serializable bean for check-in state: a day count, total and today's scores, a sign flag and a
 * list of Action entries, all stored as strings. Each Action carries an id, name, type, score,
 * status and completion flag. isSign turns the string flag into a boolean, while getIsSign returns
 * the raw text.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCheckedIn implements Serializable {
	private static final long serialVersionUID = -8828115650285578559L;
	private String Days;
	private String TotalScore;
	private String TodayScore;
	private String IsSign;
	/**
	 * Null until setActionList is called; the getter returns this same list object.
	 */
	private ArrayList<Action> ActionList;
	
	/**
	 * Non-static inner class, so each Action holds a reference to its enclosing UserCheckedIn. It
	 * declares no serialVersionUID, so serialization computes one from the class structure.
	 */
	public class Action implements Serializable
	{
		private String IAID;
		private String ActionName;
		private String ActionType;
		private String ActionScore;
		private String ActionStatus;
		/**
		 * Kept as text; unlike IsSign, it has no boolean helper.
		 */
		private String IsComplete;
		public String getIAID() {
			return IAID;
		}
		public String getActionName() {
			return ActionName;
		}
		public String getActionType() {
		    return ActionType;
		}
		public String getActionScore() {
			return ActionScore;
		}
		public String getActionStatus() {
			return ActionStatus;
		}
		public String getIsComplete() {
			return IsComplete;
		}
		public void setIAID(String iAID) {
			IAID = iAID;
		}
		public void setActionName(String actionName) {
			ActionName = actionName;
		}
		public void setActionType(String actionType) {
			ActionType = actionType;
		}
		public void setActionScore(String actionScore) {
			ActionScore = actionScore;
		}
		public void setActionStatus(String actionStatus) {
			ActionStatus = actionStatus;
		}
		public void setIsComplete(String isComplete) {
			IsComplete = isComplete;
		}
		
		
	}

	public String getDays() {
		return Days;
	}

	public String getTotalScore() {
		return TotalScore;
	}

	public String getTodayScore() {
		return TodayScore;
	}

	public boolean isSign() {
		// Any value other than "0" counts as signed, so "1" or "2" give true. IsSign must be set
		// first, because equals is called on it.
		return !IsSign.equals("0");
	}
	
	public String getIsSign() {
	    return IsSign;
    }

	public ArrayList<Action> getActionList() {
		return ActionList;
	}

	public void setDays(String days) {
		Days = days;
	}

	public void setTotalScore(String totalScore) {
		TotalScore = totalScore;
	}

	public void setTodayScore(String todayScore) {
		TodayScore = todayScore;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

	public void setActionList(ArrayList<Action> actionList) {
		ActionList = actionList;
	}
	
	
}
