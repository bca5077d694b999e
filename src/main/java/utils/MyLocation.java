/*
 * Wraps the Baidu location client so an Activity can get one-shot or repeated position fixes.
 * startLocation builds a configured client with an inner listener and starts it; stopLocation
 * unregisters and discards both. Each fix becomes a BdLocalItem holding coordinates, the trimmed
 * city name and the first entry from CityUtils.initCityDetailList whose title occurs in the
 * address. That item is saved through BizData and handed to the ILocationFinish callback. A null
 * fix still reaches the callback, with an empty item.
 */
package utils;

import Interface.ILocationFinish;

import android.app.Activity;
import android.text.TextUtils;

import bean.BdLocalItem;
import bean.FilterDetailItem;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import commons.BizData;
import commons.Value;

import java.util.ArrayList;

import xlk.market.R;

public class MyLocation {
	private Activity activity;
	public LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private ILocationFinish iLocationFinish;

	public MyLocation(Activity activity, ILocationFinish iLocationFinish) {
		this.activity = activity;
		this.iLocationFinish=iLocationFinish;
	}

	private void initBaiduLocation() {
		mMyLocationListener = new MyLocationListener();
		mLocationClient = new LocationClient(activity); 
		
		mLocationClient.registerLocationListener(mMyLocationListener); 
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); 
		option.setCoorType("bd09ll"); 
		// A 3000 ms scan span asks for periodic fixes, so the callback can fire repeatedly until
		// stopLocation.
		option.setScanSpan(3000); 
		option.setNeedDeviceDirect(true); 
		option.setIsNeedAddress(true); 
		option.setTimeOut(5000); 
		
		mLocationClient.setLocOption(option);
	}

	public void startLocation() {
		// Each call builds a fresh client and listener, replacing the fields.
		initBaiduLocation();
		mLocationClient.start();
	}
	
	public void stopLocation(){
		// The null check makes stopping before starting, or stopping twice, a no-op.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
			mLocationClient = null;
			mMyLocationListener=null;
		}
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			BdLocalItem item=new BdLocalItem();
			if (location != null) {
				item.Longitude = String.valueOf(location.getLongitude());
				item.Latitude = String.valueOf(location.getLatitude());
				String city_name=location.getCity();
				// Only ever cleared here; a null city leaves the flag unchanged.
				if(city_name != null && !city_name.contains(activity.getString(R.string.beijing)))
					Value.isBeijing=false;
				if(!TextUtils.isEmpty(city_name)){
					// City name is stored only when it ends in 市, e.g. "北京市" becomes "北京";
					// otherwise item.city_name stays unset.
					if(city_name.endsWith("市")){
						city_name=city_name.substring(0, city_name.length()-1);
						item.city_name=city_name;
					}
				}
				
				ArrayList<FilterDetailItem> city_list=CityUtils.initCityDetailList(activity);
				// The first matching title in list order wins.
				for(int i=0;i<city_list.size();i++){
					if(location.getAddrStr()!=null){
						if(location.getAddrStr().contains(city_list.get(i).title)){
							item.city_detail_name=city_list.get(i).title;
							item.city_detail_code=city_list.get(i).id;
							break;
						}
					}
				}
				BizData.setBdLocalItem(activity, item);
				iLocationFinish.onReceiveLocation(location,item);
			}else {
				iLocationFinish.onReceiveLocation(location,item);
			}
		}
	}
}
