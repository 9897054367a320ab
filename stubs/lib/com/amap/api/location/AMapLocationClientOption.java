// Stand-in for the map service's location SDK (com.amap.api.location), a device that can't be had here: how
// to locate; the stand-in's place is fixed, so the options change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean onceLocation) {
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	public void setMockEnable(boolean mockEnable) {
	}

	public void setInterval(long interval) {
	}
}
