/*
 * Serializable result holder for a list of Book objects, a page number and a BooksCount value,
 * with plain accessors.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaoshuBookBean implements Serializable{
    private static final long serialVersionUID = 8121291423137502126L;
    private ArrayList<Book> UserBooks;
    /**
     * page is the only lower-camel field, so its setter needs this. to tell the field from the
     * parameter.
     */
    private int page;
    private int BooksCount;
    public ArrayList<Book> getUserBooks() {
        return UserBooks;
    }
    public int getPage() {
        return page;
    }
    public int getBooksCount() {
        return BooksCount;
    }
    public void setUserBooks(ArrayList<Book> userBooks) {
        UserBooks = userBooks;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public void setBooksCount(int booksCount) {
        BooksCount = booksCount;
    }
    @Override
    public String toString() {
        // The label reads TaoshuRecBook rather than the class name, so log lines carry that
        // prefix.
        return "TaoshuRecBook [UserBooks=" + UserBooks + ", page=" + page
                + ", BooksCount=" + BooksCount + "]";
    }  
}
