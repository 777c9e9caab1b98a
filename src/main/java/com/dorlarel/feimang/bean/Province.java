/*
 * Holds a state name and a list of City objects, and its getters return fallbacks instead of null
 * or an empty list.
 */
package com.dorlarel.feimang.bean;

import java.util.ArrayList;

/**
 * Description : 省份实体
 */
public class Province {
	private String state;
	private ArrayList<City> cities;

	public Province() {
		cities = new ArrayList<City>();
	}

	public ArrayList<City> getCities() {

		// Adds one blank City when the list is empty, so callers always get at least one entry;
		// this changes the stored list itself.
		if (cities.isEmpty()) {
			cities.add(new City());
		}
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}

	public String getState() {

		// Returns an empty string instead of null when no state has been set.
		return state != null ? state : "";
	}

	public void setState(String state) {
		this.state = state;
	}
}
