// Stand-in for the Baidu location SDK's BDLocation: one answer of the location service.
package com.baidu.location;

public class BDLocation {
	double mLatitude;
	double mLongitude;
	String mCity;
	String mAddrStr;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
