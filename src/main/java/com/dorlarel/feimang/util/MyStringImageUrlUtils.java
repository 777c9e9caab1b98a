/*
 * Rewrites the size keyword inside image URLs to a requested size. Every match of smaller, small,
 * medium or large is replaced with the chosen word; for example ".../small/a.jpg" with size_large
 * becomes ".../large/a.jpg".
 */
package com.dorlarel.feimang.util;

import java.util.ArrayList;

public class MyStringImageUrlUtils {
    public final static int size_large = 0;
    public final static int size_medium = 1;
    public final static int size_small = 2;
    public final static int size_smaller = 3;

    public static String getTypeSizeImageURL(String URL, int Totype) {
        // Any Totype outside 0 to 3 falls back to "smaller".
        String type = "smaller";
        switch (Totype) {
            case size_large:
                type = "large";
                break;
            case size_medium:
                type = "medium";
                break;
            case size_small:
                type = "small";
                break;
            case size_smaller:
                type = "smaller";
                break;
        }
        // "smaller" precedes "small" in the pattern so it matches whole; the other order would
        // turn "smaller" into "largeer". Matches anywhere in the URL are replaced, and a null or
        // blank URL yields a fixed message string, not a URL.
        return URL != null && !URL.isEmpty() && !URL.trim().equals("") ? URL.replaceAll("smaller|small|medium|large",
                type) : "getSmallerImageURL()传值有问题！";
    }

    public static ArrayList<String> getTypeSizeImageURL(ArrayList<String> URL, int Totype) {
        ArrayList<String> resaults = new ArrayList<String>();
        // A null list throws at the loop; otherwise the result keeps input order and size.
        for (String str : URL) {
            resaults.add(getTypeSizeImageURL(str, Totype));
        }
        return resaults;
    }
}
