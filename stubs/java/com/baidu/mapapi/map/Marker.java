// Stand-in for the Baidu map SDK's Marker: a point with an icon on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private BaiduMap mMap;
	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		mMap = map;
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	@Override
	public void remove() {
		mMap.mMarkers.remove(this);
	}
}
