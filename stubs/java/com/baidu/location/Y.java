// Stand-in for the Baidu location SDK's class Y: one request of the thread aa and its answer.
package com.baidu.location;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Y {
	static int R_2;
	static String S;
	static int T;
	static int W_2;

	String cR;
	List<NameValuePair> cT;
	HttpEntity cS;
	int c0;
	boolean a_3;

	private LocationClient mClient;

	Y(LocationClient client) {
		mClient = client;
	}

	// 请求参数
	void T() {
		cT = new ArrayList<NameValuePair>();
		cT.add(new BasicNameValuePair("coor", mClient.mOption.mCoorType));
		cT.add(new BasicNameValuePair("addr", mClient.mOption.mIsNeedAddress ? "1" : "0"));
		cT.add(new BasicNameValuePair("prod", mClient.mContext.getPackageName()));
		c0 = 2;
	}

	static void access$1100(Y y) {
		y.a_3 = true;
	}

	void do__2(boolean ok) {
		BDLocation _Location = null;
		if (ok) {
			try {
				JSONObject _Json = new JSONObject(EntityUtils.toString(cS, "utf-8"));
				_Location = new BDLocation();
				_Location.mLatitude = _Json.getDouble("latitude");
				_Location.mLongitude = _Json.getDouble("longitude");
				_Location.mCity = _Json.optString("city", null);
				_Location.mAddrStr = _Json.optString("address", null);
			} catch (Exception e) {
				// A failed or unreadable answer reaches the listeners as null, whereas the Baidu
				// SDK hands over a BDLocation carrying an error type.
				_Location = null;
			}
		}
		final BDLocation _Result = _Location;
		mClient.mHandler.post(new Runnable() {
			@Override
			public void run() {
				mClient.deliver(_Result);
			}
		});
	}
}
