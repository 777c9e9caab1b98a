// Stand-in for the AMap location SDK: the listener a fix is delivered to.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
