/*
 * Holds one points record: IDs, the user ID, a content text, an int score, and a date and a time
 * kept as two separate strings.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/*
 * 积分明细表
 */
public class IntegrationDetail  implements Serializable {
	private static final long serialVersionUID = -2762800829635793065L;

	private int DetailsID;
	/**
	 * An int here but a String in IntegrationAction, so matching the two needs String.valueOf or
	 * Integer.parseInt.
	 */
	private int IAID;
	private int Fromuid;
	private String IntegraContent;
	private int DetailsScore;
	/**
	 * Stored apart from CreateTime; nothing here joins or parses the two.
	 */
	private String CreateDate;
	private String CreateTime;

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

	public int getDetailsID() {
		return DetailsID;
	}

	public void setDetailsID(int detailsID) {
		DetailsID = detailsID;
	}

	public int getDetailsScore() {
		return DetailsScore;
	}

	public void setDetailsScore(int detailsScore) {
		DetailsScore = detailsScore;
	}

	public int getFromuid() {
		return Fromuid;
	}

	public void setFromuid(int fromuid) {
		Fromuid = fromuid;
	}

	public int getIAID() {
		return IAID;
	}

	public void setIAID(int iAID) {
		IAID = iAID;
	}

	public String getIntegraContent() {
		return IntegraContent;
	}

	public void setIntegraContent(String integraContent) {
		IntegraContent = integraContent;
	}
}
