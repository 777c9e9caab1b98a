/*
 * Plain holder of a located place, from country down to district, with its coordinates as doubles.
 */
package com.dorlarel.feimang.bean;

/**
 * 定位得到的位置
 */
public class MyLocation {
	private String Country;
	private String Province;
	private String City;
	private String District;
	/**
	 * Doubles default to 0.0, so an unset position reads as latitude 0, longitude 0 rather than as
	 * missing.
	 */
	private double Latitude;
	private double Longitude;

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDistrict() {
		return District;
	}

	public void setDistrict(String district) {
		District = district;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
}
