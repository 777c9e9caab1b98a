/*
 * Pairs a count string with a list of StudyBook entries; both come in through setters and the
 * count is not checked against the list size.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class BookStudysEntity {
	private String StudyCount;
	private ArrayList<StudyBook> BookStudys;
	
	public String getStudyCount() {
		return StudyCount;
	}
	public void setStudyCount(String studyCount) {
		StudyCount = studyCount;
	}
	public ArrayList<StudyBook> getBookStudys() {
		return BookStudys;
	}
	public void setBookStudys(ArrayList<StudyBook> bookStudys) {
		BookStudys = bookStudys;
	}
}
