/*
 * Shows a single location on a Baidu map, titled from the intent. onCreate sets the zoom to 13.5
 * and reads the longitude and latitude extras, falling back to fixed defaults when they are
 * absent. It passes them to setOverLay, which places the marker and centers the map on it. The
 * lifecycle overrides forward resume, pause and destroy to the MapView so the map follows the
 * activity's state.
 */
package coming;

import android.os.Bundle;

import base.BaseActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import commons.MyLog;

import xlk.market.R;

public class MapActivity extends BaseActivity {
	private static final String TAG = MapActivity.class.getSimpleName();
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	public static String KEY_LONGITUDE = "KEY_LONGITUDE"; // 经度
	public static String KEY_LATITUDE = "KEY_LATITUDE"; // 纬度
	public static String KEY_TITLE = "KEY_TITLE";

	private double mLatitude;
	private double mLongitude;
	private Marker mPointMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_map);
		setTitle(this.getIntent().getStringExtra(KEY_TITLE));
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmap);
		mBaiduMap = mMapView.getMap();
		// Zoom is set before the marker is placed, so the later recentering in setOverLay keeps
		// this level.
		MapStatusUpdate _Zoom = MapStatusUpdateFactory.zoomTo(13.5f);
		mBaiduMap.setMapStatus(_Zoom);
		mLongitude = this.getIntent().getDoubleExtra(KEY_LONGITUDE, 116.391596);
		mLatitude = this.getIntent().getDoubleExtra(KEY_LATITUDE, 39.905841);
		MyLog.i(TAG, ">>mLongitude" + mLongitude);
		MyLog.i(TAG, ">>mLatitude" + mLatitude);
		setOverLay(mLatitude, mLongitude);
		// Returning true consumes marker taps, so nothing further happens when the marker is
		// clicked.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker pMarker) {
				return true;
			}
		});
	}

	/**
	 * Keeps at most one marker: the previous one, if any, is removed before the new one is added
	 * and stored in mPointMarker. The map is then recentered on the point without changing the
	 * zoom.
	 */
	public void setOverLay(double latitude, double longitude) {
		// 先清除图层
		if (mPointMarker != null) {
			mPointMarker.remove();
		}
		// 定义点覆盖物的坐标
		LatLng _Point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor _Bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_location);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(_Point).icon(
				_Bitmap);
		// 在地图上添加 Marker，并显示
		mPointMarker = (Marker) mBaiduMap.addOverlay(option);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(_Point);
		mBaiduMap.setMapStatus(u);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
}
