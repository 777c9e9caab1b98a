/*
 * Plain, non-serializable container pairing a study count kept as a string with an ArrayList of
 * StudyBook entries.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class BookStudys {
    private String StudyCount;
    private ArrayList<StudyBook> BookStudys;

    public String getStudyCount() {
        return StudyCount;
    }

    public void setStudyCount(String studyCount) {
        this.StudyCount = studyCount;
    }

    public ArrayList<StudyBook> getBookStudys() {
        return BookStudys;
    }

    /**
     * The passed list is stored by reference, not copied.
     */
    public void setBookStudys(ArrayList<StudyBook> bookStudys) {
        this.BookStudys = bookStudys;
    }
}
