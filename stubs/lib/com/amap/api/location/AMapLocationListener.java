// Stand-in for the map service's location SDK (com.amap.api.location), a device that can't be had here.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
