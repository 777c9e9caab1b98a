package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 收录同一本书的书架
 */
public class SameBookshelfs {
	/**
	 * An Integer, so callers can compare it with equals against a count.
	 */
	private Integer TagsCount;
	private ArrayList<Tags> Tags;

	public Integer getTagsCount() {
		return TagsCount;
	}

	public ArrayList<Tags> getTags() {
		return Tags;
	}
}
