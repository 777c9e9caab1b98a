/*
 * Holds one action entry as strings: ID, name, score, status, type and a completion flag.
 * isComplete turns the text flag into a boolean.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/*
 * 赚积分
 */
public class IntegrationAction  implements Serializable {
	private static final long serialVersionUID = -2762800829635793065L;

	private String IAID;
	private String ActionName;
	private String ActionScore;
	private String ActionStatus;
	private String ActionType;
	private String IsComplete;

	public String getActionName() {
		return ActionName;
	}

	public void setActionName(String actionName) {
		ActionName = actionName;
	}

	public String getActionScore() {
		return ActionScore;
	}

	public void setActionScore(String actionScore) {
		ActionScore = actionScore;
	}

	public String getActionStatus() {
		return  ActionStatus;
	}

	public void setActionStatus(String actionStatus) {
		ActionStatus = actionStatus;
	}

	public String getActionType() {
		return ActionType;
	}

	public void setActionType(String actionType) {
		ActionType = actionType;
	}

	public String getIAID() {
		return IAID;
	}

	public void setIAID(String iAID) {
		IAID = iAID;
	}

	/**
	 * True only when IsComplete is exactly "1"; "0", "true" or " 1" all give false.
	 */
	public boolean isComplete() {
		return IsComplete.equals("1");
	}

	/**
	 * Returns the raw text, for callers that need the original value rather than the boolean.
	 */
	public String getIsComplete() {
		return IsComplete;
	}

	public void setIsComplete(String isComplete) {
		IsComplete = isComplete;
	}

}
