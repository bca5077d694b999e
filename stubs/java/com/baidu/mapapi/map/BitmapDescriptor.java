// Stand-in for the Baidu map SDK's BitmapDescriptor: remembers the drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
