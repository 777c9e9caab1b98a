/*
 * Total is a string, so it must be parsed before counting pages.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 搜索图书的结果: 总数和当前页的书
 */
public class SearchBook {
	private String Total;
	private ArrayList<Book> MiniBookEntity;

	public String getTotal() {
		return Total;
	}

	public ArrayList<Book> getMiniBookEntity() {
		return MiniBookEntity;
	}
}
