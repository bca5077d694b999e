/*
 * Reports an app start through HttpWork on a new background thread, only when MyLog is not in
 * debug mode.
 */
package utils;

import android.content.Context;

import commons.MyLog;

import network.HttpWork;

public class StartAppTongji {

	public StartAppTongji(final Context context) {
		if(!MyLog.isDebug()){
			new Thread(){
				public void run() {
					HttpWork.getInstance(context).startApp();
				};
			}.start();
		}
	}

}
