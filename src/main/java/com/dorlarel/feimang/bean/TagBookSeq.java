/*
 * Pairs an ID with a 1-based position held as a string; getSortedList builds one pair per book, in
 * list order.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TagBookSeq implements Serializable {
	private static final long serialVersionUID = 1442364575052601602L;
	private String ID;
	private String TagBookSeq;
	
	public TagBookSeq(){
		
	}
	/**
	 * Stores index+1 as text, so index 0 becomes "1".
	 */
	public TagBookSeq(String iD, int index) {
		ID = iD;
		TagBookSeq = String.valueOf(index+1);
	}
	public String getID() {
		return ID;
	}
	public String getTagBookSeq() {
		return TagBookSeq;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setTagBookSeq(String tagBookSeq) {
		TagBookSeq = tagBookSeq;
	}
	/**
	 * For books [a, b] the result is (a's tag ID, "1") and (b's tag ID, "2"). Every book needs a
	 * non-null Tag, because getTag().getID() is called on each one. An empty list gives an empty
	 * result.
	 */
	public static ArrayList<TagBookSeq> getSortedList(ArrayList<Book> books){
		ArrayList<TagBookSeq> result = new ArrayList<TagBookSeq>();
		for(int i=0;i<books.size();i++){
			result.add(new TagBookSeq(books.get(i).getTag().getID(), i));
		}
		return result;
	}
	
}
