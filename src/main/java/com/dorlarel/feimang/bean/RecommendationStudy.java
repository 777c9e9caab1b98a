/*
 * Holds one recommendation group: a tag ID and tag name plus the list of StudyBook users filed
 * under that tag. Each field is set and read through a plain accessor, with no check for null or
 * empty values.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页  学霸推荐
 */
public class RecommendationStudy implements Serializable {

	private static final long serialVersionUID = 3817464748053664047L;

	/**
	 * 标签ID
	 */
	private String SRID;

	/**
	 * 标签名
	 */
	private String TagName;

	/**
	 * 学霸标签用户书籍
	 */
	private ArrayList<StudyBook> StudyBooks;

	/**
	 * 学霸标签用户书籍
	 * 
	 * @return
	 */
	public ArrayList<StudyBook> getStudyBooks() {
		return StudyBooks;
	}

	/**
	 * 学霸标签用户书籍
	 * 
	 */
	public void setStudyBooks(ArrayList<StudyBook> studyBooks) {
		StudyBooks = studyBooks;
	}

	public String getSRID() {
		return SRID;
	}

	public void setSRID(String sRID) {
		SRID = sRID;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}
}
