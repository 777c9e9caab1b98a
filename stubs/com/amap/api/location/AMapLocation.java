// Stand-in for the AMap location SDK: a fix taken from Android's LocationManager, with the address a Geocoder gives
// (country, province, city and district stay null where none is found).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private String mCountry;
	private String mProvince;
	private String mCity;
	private String mDistrict;

	public AMapLocation(Location location) {
		super(location);
	}

	void setAddress(Address address) {
		mCountry = address.getCountryName();
		mProvince = address.getAdminArea();
		mCity = address.getLocality();
		mDistrict = address.getSubLocality();
	}

	/** 0: a fix was taken; this stand-in hands on no failed look-up. */
	public int getErrorCode() {
		return 0;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
