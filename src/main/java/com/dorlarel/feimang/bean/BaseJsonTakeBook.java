/*
 * Serializable holder pairing one BookPhotograph object with a list of MgBookImage objects, read
 * and written through plain accessors with no validation.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.List;

public class BaseJsonTakeBook implements Serializable {
    private BookPhotograph BookPhotograph;
    /**
     * Fields share their type's name; Java allows this because type and variable names are
     * resolved separately.
     */
    private List<MgBookImage> MgBookImage;

    public void setBookPhotograph(BookPhotograph BookPhotograph) {
        this.BookPhotograph = BookPhotograph;
    }

    public BookPhotograph getBookPhotograph() {
        return BookPhotograph;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through the
     * getter.
     */
    public void setMgBookImage(List<MgBookImage> MgBookImage) {
        this.MgBookImage = MgBookImage;
    }

    public List<MgBookImage> getMgBookImage() {
        return MgBookImage;
    }
}
