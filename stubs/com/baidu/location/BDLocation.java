// Stand-in for the Baidu location SDK: a result from Android's LocationManager, with the address a Geocoder gives
// (province, city and district stay null where none is found).
package com.baidu.location;

import android.location.Address;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private String mProvince;
	private String mCity;
	private String mDistrict;

	BDLocation(int locType, double latitude, double longitude) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	void setAddress(Address address) {
		mProvince = address.getAdminArea();
		mCity = address.getLocality();
		mDistrict = address.getSubLocality();
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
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
