// Stand-in for the AMap location SDK: the options; the mode picks the Android providers read.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		mLocationMode = mode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return mLocationMode;
	}

	/** Either way one fix is delivered per startLocation. */
	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}
}
