// Stand-in for the Baidu map SDK's BaiduMap: keeps centre, zoom and markers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private LatLng mCenter;
	private float mZoom = 12f;
	List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null)
			mCenter = update.mTarget;
		if (update.mZoom != null)
			mZoom = update.mZoom;
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only MarkerOptions work in this stub. Other OverlayOptions, which BaiduMap draws, fail
		// this cast.
		MarkerOptions _Options = (MarkerOptions) options;
		Marker _Marker = new Marker(this, _Options.mPosition, _Options.mIcon);
		mMarkers.add(_Marker);
		return _Marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public float getZoom() {
		return mZoom;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}
}
