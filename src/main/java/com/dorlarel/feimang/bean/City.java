/*
 * Holds a city name and its areas. The getters return "" for a null name and add one "" entry to
 * an empty area list.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * 城市
 */
public class City {
	private ArrayList<String> areas = new ArrayList<String>();
	private String city;

	public ArrayList<String> getAreas() {
		// This adds to the stored list itself, so the blank entry stays there for later calls.
		if (areas.isEmpty())
			areas.add("");
		return areas;
	}

	public void setAreas(ArrayList<String> area) {
		this.areas = area;
	}

	public String getCity() {
		return city != null ? city : "";
	}

	public void setCity(String city) {
		this.city = city;
	}

}
