/*
 * Describes one ranking: an int id, a name, an int Sort value and the list of Book objects in it.
 * Sort is stored as given, and this class does not order UserBooks by it or by anything else.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RankingBook implements Serializable {

	private static final long serialVersionUID = 55574595598068609L;
	private int RankingID;
	private String RankingName;
	
	private int Sort;
	private ArrayList<Book> UserBooks;
	public int getRankingID() {
		return RankingID;
	}
	public String getRankingName() {
		return RankingName;
	}
	public int getSort() {
		return Sort;
	}
	public ArrayList<Book> getUserBooks() {
		return UserBooks;
	}
	public void setRankingID(int rankingID) {
		RankingID = rankingID;
	}
	public void setRankingName(String rankingName) {
		RankingName = rankingName;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	public void setUserBooks(ArrayList<Book> userBooks) {
		UserBooks = userBooks;
	}
	

	
	
}
