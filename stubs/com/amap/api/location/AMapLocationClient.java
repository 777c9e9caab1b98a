// Stand-in for the AMap location SDK: no AMap service here. startLocation posts one look-up on the main looper that
// takes the newest of Android's last known GPS/NETWORK locations (Battery_Saving: NETWORK only, Device_Sensors: GPS
// only; a Robolectric test sets them with ShadowLocationManager.setLastKnownLocation) and hands it to the listener.
// With no location known nothing is delivered. One fix per startLocation, also in continuous mode.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class AMapLocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocationListener mListener;
	private final Runnable mLocate = new Runnable() {
		public void run() {
			locate();
		}
	};

	public AMapLocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		mHandler.removeCallbacks(mLocate);
		mHandler.post(mLocate);
	}

	public void stopLocation() {
		mHandler.removeCallbacks(mLocate);
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	private void locate() {
		AMapLocationClientOption.AMapLocationMode mode = mOption.getLocationMode();
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving && provider.equals(LocationManager.GPS_PROVIDER)
					|| mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors && provider.equals(LocationManager.NETWORK_PROVIDER)) {
				continue;
			}
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				Log.w("AMapLocationClient", provider + ": " + e);
			}
		}
		if (best == null) {
			Log.i("AMapLocationClient", "no location known");
			return;
		}
		AMapLocation location = new AMapLocation(best);
		try {
			if (Geocoder.isPresent()) {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					location.setAddress(addresses.get(0));
				}
			}
		} catch (Exception e) {
			Log.w("AMapLocationClient", "no address: " + e);
		}
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}
}
