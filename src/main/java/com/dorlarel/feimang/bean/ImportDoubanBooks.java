/*
 * Request body pairing a token with ISBN strings; the list starts empty, so callers can add to
 * getIsbns() directly.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

public class ImportDoubanBooks {
	private String Token;
	private ArrayList<String> isbns = new ArrayList<String>();

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public ArrayList<String> getIsbns() {
		return isbns;
	}

	public void setIsbns(ArrayList<String> isbns) {
		this.isbns = isbns;
	}

	@Override
	public String toString() {
		return "ImportDoubanBooks [Token=" + Token + ", isbns="
				+ isbns.toString() + "]";
	}

}
