// Stand-in for the Baidu location SDK's LocationClient: one request to the location service per start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	Context mContext;
	LocationClientOption mOption = new LocationClientOption();
	Handler mHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		new aa(new Y(this)).start();
	}

	public void stop() {
		mStarted = false;
	}

	// 在主线程里调用
	void deliver(BDLocation location) {
		if (!mStarted)
			return;
		for (BDLocationListener _Listener : new ArrayList<BDLocationListener>(mListeners))
			_Listener.onReceiveLocation(location);
	}
}
