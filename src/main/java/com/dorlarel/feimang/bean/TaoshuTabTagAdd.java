/*
 * Serializable bean pairing a user id (Fromuid) with a list of TaoshuTabTag.UserRel records.
 * Because UserRel is an inner class, serializing this object also writes each element's enclosing
 * TaoshuTabTag.
 */
package com.dorlarel.feimang.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TaoshuTabTagAdd implements Serializable {
	private static final long serialVersionUID = 3309657870811361544L;
	private String Fromuid;
	private ArrayList<com.dorlarel.feimang.bean.TaoshuTabTag.UserRel> Tags;

	public String getFromuid() {
		return Fromuid;
	}

	public ArrayList<com.dorlarel.feimang.bean.TaoshuTabTag.UserRel> getTags() {
		return Tags;
	}

	public void setFromuid(String fromuid) {
		Fromuid = fromuid;
	}

	public void setTags(
			ArrayList<com.dorlarel.feimang.bean.TaoshuTabTag.UserRel> tags) {
		Tags = tags;
	}

}
