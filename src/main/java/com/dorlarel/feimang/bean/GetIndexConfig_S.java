/*
 * Holds a home recommendation entry: name, type, parameters, banner and order as strings, plus an
 * int client type.
 */
package com.dorlarel.feimang.bean;

/**
 * 获取首页推荐请求参数
 */
public class GetIndexConfig_S {
	/**
	 * These three codes are ints while ConType holds text, so comparing a code against it needs a
	 * conversion; for example, String.valueOf(HtmlLink) gives "3".
	 */
	public final static int BookInfo = 1;
	public final static int StudyBook = 2;
	public final static int HtmlLink = 3;

	private String ConName;
	private String ConType;
	private String ConParameters;
	private String ConBanner;
	private String Seq;
	private int ClientType;

	public String getConName() {
		return ConName;
	}

	public void setConName(String conName) {
		ConName = conName;
	}

	public String getConType() {
		return ConType;
	}

	public void setConType(String conType) {
		ConType = conType;
	}

	public String getConParameters() {
		return ConParameters;
	}

	public void setConParameters(String conParameters) {
		ConParameters = conParameters;
	}

	public String getConBanner() {
		return ConBanner;
	}

	public void setConBanner(String conBanner) {
		ConBanner = conBanner;
	}

	public String getSeq() {
		return Seq;
	}

	public void setSeq(String seq) {
		Seq = seq;
	}

	public int getClientType() {
		return ClientType;
	}

	public void setClientType(int clientType) {
		ClientType = clientType;
	}

}
