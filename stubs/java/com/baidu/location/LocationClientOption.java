// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
	LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	String mCoorType = "gcj02";
	/**
	 * Only the coordinate type and the address flag are sent; the Baidu SDK also acts on the scan
	 * span, mode and timeout.
	 */
	int mScanSpan;
	boolean mNeedDeviceDirect;
	boolean mIsNeedAddress;
	int mTimeOut;

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean need) {
		mNeedDeviceDirect = need;
	}

	public void setIsNeedAddress(boolean need) {
		mIsNeedAddress = need;
	}

	public void setTimeOut(int timeOut) {
		mTimeOut = timeOut;
	}
}
