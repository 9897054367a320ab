// Stand-in for the map service's location SDK (com.amap.api.location), a device that can't be had here:
// reports the place the system properties location.province, location.city, location.district,
// location.address, location.lat and location.lng give (a plain place in Wuhan when unset).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** The place is fixed here, so the options change nothing. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	/** Reports the place to the listener on the main thread, after the caller returns, as the device does. */
	public void startLocation() {
		final AMapLocation location = new AMapLocation(System.getProperty("location.province", "湖北省"),
				System.getProperty("location.city", "武汉市"), System.getProperty("location.district", "洪山区"),
				System.getProperty("location.address", "湖北省武汉市洪山区珞喻路1号"),
				Double.parseDouble(System.getProperty("location.lat", "30.5215")),
				Double.parseDouble(System.getProperty("location.lng", "114.3589")));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void onDestroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
