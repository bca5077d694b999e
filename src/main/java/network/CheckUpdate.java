/*
 * Checks a server for a newer version of this app, runs the request on a background thread, and
 * shows an update dialog on the thread that built the object. initUpdate gates the check, at most
 * once per calendar day when the daily check is on, and skips it while a download is running. The
 * worker thread fills updateMap, force_update and apkExists, then posts to mHandler. The handler
 * passes the result to the optional msgHandler and opens the dialog, which reads those same
 * fields. setMsgHandler and setCheckEveryDay must be called before initUpdate to affect that
 * check.
 */
package network;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.util.HashMap;

import utils.NewOldVer;

public class CheckUpdate {
	/**
	 * Created in the constructor and reused for the existence check, the install path and the
	 * download start.
	 */
	DownLoad downLoad = null;
	private Activity activity;
	private HashMap<String, String> updateMap = new HashMap<String, String>();
	private final int SHOW_DOWN_DIALOG = 1;
	private final int IS_LATEST_VERSION = 2;

	private boolean apkExists = false;
	
	/**
	 * 0 offers a cancel button; any other value makes the update mandatory. The server sets it,
	 * and it keeps its last value when the reply omits it.
	 */
	private int force_update = 0;
	private Handler msgHandler = null;
	private boolean isCheckEveryDay = true;

	public CheckUpdate(Activity context) {
		activity = context;
		downLoad = new DownLoad(activity);

	}

	public void destory() {
		downLoad.destroy();
	}

	public void setMsgHandler(Handler handler) {
		msgHandler = handler;
	}
	
	public void setCheckEveryDay(boolean isCheck) {
		isCheckEveryDay = isCheck;
	}

	public void initUpdate() {
		if (Value.isDownLoading)// 正在下载
			return;

		// The date is stored before the request is sent, so a failed or empty reply still uses up
		// that day's check. For example, a second call on the same day finds an equal string and
		// returns at once.
		if (isCheckEveryDay) {
			String dateStr = SystemUtils.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
			String updateDateStr = PreferencesData.getUpdateTime(activity);
			if (dateStr.equals(updateDateStr)) {
				return;
			}else {
				PreferencesData.setUpdateTime(activity, dateStr);
			}
		}

		new Thread() {
			public void run() {
				Gson gson = new Gson();
				int ver_code = NewOldVer.getVerCode(activity);
				String pkg_name = activity.getPackageName();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ver_code", ver_code + "");
				map.put("pkg_name", pkg_name);

				String jsonStr = gson.toJson(map);
				String result = HttpWork.getInstance(activity).checkUpdate(jsonStr);
				MyLog.i("tag_2", "检查更新jsonStr = " + jsonStr);
				MyLog.i("tag_2", "检查更新result = " + result);

				if (result == null) {
					return;
				}
				
				try {
					// The reply must be a flat JSON object whose values are all strings; anything
					// unparseable ends the check silently.
					updateMap = gson.fromJson(result, new TypeToken<HashMap<String, String>>() {
					}.getType());
				} catch (JsonParseException e) {// 不是json
					return;
				}
				if (updateMap == null) {// 空回复
					return;
				}
				String update = updateMap.get("update");
				// Only the exact string "1" means an update exists; a missing key or any other
				// value is reported as already up to date.
				if (!TextUtils.isEmpty(update) && update.equals("1")) {
					String force = updateMap.get("force_update");
					if (!TextUtils.isEmpty(force)) {
						force_update = Integer.parseInt(force);
					}
					// Decides now whether the dialog's update button will install the stored APK
					// or start a new download. It compares the server's ver_code with the stored
					// file's versionCode.
					apkExists = downLoad.exists(updateMap.get("ver_code"));
					mHandler.sendEmptyMessage(SHOW_DOWN_DIALOG);

				} else {
					mHandler.sendEmptyMessage(IS_LATEST_VERSION);
				}

			}
		}.start();
	}

	/**
	 * A Handler built with no looper argument is bound to the looper of the constructing thread,
	 * so the dialog code below runs there and not on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SHOW_DOWN_DIALOG) {
				if (msgHandler != null) {
					msgHandler.sendEmptyMessage(Value.SHOW_DOWN_DIALOG);
				}
				showDownLoadDialog();
			} else if (msg.what == IS_LATEST_VERSION) {
				if (msgHandler != null) {
					msgHandler.sendEmptyMessage(Value.HAVE_NO_UPDATE);
				}
			}
		};
	};

	private void showDownLoadDialog() {
		if (activity == null || activity.isFinishing())
			return;

		final MyDialog dialog = new MyDialog(activity);
        dialog.setTitle("发现新版本");
        String notice = "发现新版本：V" + updateMap.get("ver_name");
        // force_update 0 asks whether to update and 1 demands it. Any other value adds no prompt
        // but is still treated as mandatory below.
        if (force_update == 0) {
        	notice += "，是否更新？";
		}else if (force_update == 1) {
			notice += "请更新！";
		}
        notice += "\n\n" + updateMap.get("content");
    	dialog.setMessage(notice);
		dialog.setLeftButton("更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downloadApk();
			}
		});

		if (force_update == 0) {
			dialog.setRightButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
		}
		dialog.setButtonLight(MyDialog.LEFT_LIGHT);
		dialog.show();


	}

	private void downloadApk() {
		// apkExists was computed when the reply arrived, so a file deleted afterwards is not
		// noticed here.
		if (apkExists) {// 存在安装包

			SystemUtils.installApk(activity, downLoad.getApkPath());

		} else {// 不存在安装包

			downLoad.startDown(updateMap.get("url"));

		}

	}

}
