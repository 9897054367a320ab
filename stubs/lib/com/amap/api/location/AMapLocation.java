// Stand-in for the map service's location SDK (com.amap.api.location): a place found by AMapLocationClient.
package com.amap.api.location;

public class AMapLocation {
	private final String province, city, district, address;
	private final double latitude, longitude;

	AMapLocation(String province, String city, String district, String address, double latitude, double longitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 0: the place was found. */
	public int getErrorCode() {
		return 0;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
