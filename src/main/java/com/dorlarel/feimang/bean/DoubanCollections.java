/*
 * One page of a Douban user's collection; from start and total a caller can tell whether more
 * pages remain.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 豆瓣用户藏书的一页: start 为偏移, total 为总数
 */
public class DoubanCollections {
	private int start;
	private int total;
	private ArrayList<DoubanCollection> collections;

	public int getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<DoubanCollection> getCollections() {
		return collections;
	}
}
