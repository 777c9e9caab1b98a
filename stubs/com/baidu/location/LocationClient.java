// Stand-in for the Baidu location SDK: no Baidu service here. start posts one look-up on the main looper that takes
// the newest of Android's last known NETWORK (and, with openGps, GPS) locations (a Robolectric test sets them with
// ShadowLocationManager.setLastKnownLocation); with none known the listener gets TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : mOption.mOpenGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				Log.w("LocationClient", provider + ": " + e);
			}
		}
		if (best == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
		}
		// Latitude and longitude are passed on as Android's LocationManager gives them (WGS-84),
		// whatever setCoorType asked for; the Baidu SDK converts them to the coordinate type that
		// was set, such as gcj02 or bd09ll.
		BDLocation location = new BDLocation(LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, best.getLatitude(), best.getLongitude());
		try {
			if (mOption.mIsNeedAddress && Geocoder.isPresent()) {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					location.setAddress(addresses.get(0));
				}
			}
		} catch (Exception e) {
			Log.w("LocationClient", "no address: " + e);
		}
		return location;
	}
}
