/*
 * Holds one online shop's offer for a book: the shop's name, its price as text and the Url of the
 * offer.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;

/**
 * 一家网店的比价信息
 */
public class BookPriceSource implements Serializable {
	private static final long serialVersionUID = 7716050244826335906L;
	private String Url;
	private String Source;// 网店名称, 如"京东"
	private String Price;

	public String getUrl() {
		return Url;
	}

	public String getSource() {
		return Source;
	}

	public String getPrice() {
		return Price;
	}
}
