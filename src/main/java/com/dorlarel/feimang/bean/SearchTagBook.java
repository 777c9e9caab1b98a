package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchTagBook implements Serializable{

	private static final long serialVersionUID = 4623920402806012664L;

	/**
	 * 搜索编号 总数
	 */
	private int count;
	
	private ArrayList<Book> SearchTagBookList;

	/**
	 * 搜索编号 列表
	 * @return
	 */
	public ArrayList<Book> getSearchTagBookList() {
		return SearchTagBookList;
	}

	/**
	 * 搜索编号 总数
	 * @return
	 */
	public int getCount() {
		// Unlike SameBooks, the total here is an int, so it reads 0 when never set rather than
		// null.
		return count;
	}

	/**
	 * 搜索编号 列表
	 * @param searchTagBookList
	 */
	public void setSearchTagBookList(ArrayList<Book> searchTagBookList) {
		SearchTagBookList = searchTagBookList;
	}

	/**
	 * 搜索编号 总数
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
