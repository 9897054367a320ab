/*
 * Starts a location client in onCreate, keeps the latest fix whose error code is 0 and shows its
 * address. The confirm button returns that fix's province, city, district, latitude and longitude
 * with RESULT_OK. If no good fix has arrived yet, it asks the user to wait. onDestroy releases the
 * client.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.prisatix.wuhan.util.SetState;

/**
 * The shop's place for OpenShop: asks the location service where the device is, shows the address,
 * and returns shopprovince, shopcity, shopdistrice, lat and lng.
 */
public class MapLocationActivity extends Activity implements View.OnClickListener, AMapLocationListener {

	private TextView address;
	private AMapLocationClient mLocationClient;
	/**
	 * Null until the first fix with error code 0. Later good fixes replace it; failed ones leave
	 * the last good fix in place.
	 */
	private AMapLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_maplocation);
		SetState.setTranslucentStatus(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		// Built on the application context. The same client is released in onDestroy.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getErrorCode() == 0) {
			location = amapLocation;
			address.setText(amapLocation.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.determine:
			// Guards the result so that no extra is read from a null location while the first fix
			// is pending.
			if (location == null) {
				Toast.makeText(this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("shopprovince", location.getProvince());
				intent.putExtra("shopcity", location.getCity());
				// The key is spelled shopdistrice, and the receiving screen has to read that exact
				// name.
				intent.putExtra("shopdistrice", location.getDistrict());
				intent.putExtra("lat", location.getLatitude());
				intent.putExtra("lng", location.getLongitude());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client so it no longer reports fixes once the screen is gone.
		mLocationClient.onDestroy();
	}
}
