// Stand-in for the Baidu location SDK's BDLocation: one position fix with its accuracy and address.
package com.baidu.location;

public class BDLocation {

	double latitude, longitude;
	float radius;
	String province, city, district;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public boolean hasAddr() {
		return province != null || city != null || district != null;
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
}
