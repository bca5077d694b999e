/*
 * Runs a download requested through an intent on the IntentService worker thread, shows its
 * progress in a notification and installs the downloaded APK when it ends. onHandleIntent builds a
 * DownLoad helper and a progress callback, and DownLoad.downFile reports back through that
 * callback with Message codes from Value. The downLoad field is shared by onHandleIntent and the
 * callback, so it is assigned before downFile starts. The other lifecycle overrides only log and
 * then defer to IntentService.
 */
package base;

import Interface.IDownloadProgress;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import java.io.IOException;

import network.DownLoad;

public class MyIntentService extends IntentService {
    private DownLoad downLoad;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.v("tag_3", "Service onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        MyLog.v("tag_3", "Service onCreate");
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startid) {
        MyLog.v("tag_3", "Service onStart");
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.v("tag_3", "Service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        MyLog.v("tag_3", "Service setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents whose extras hold param equal to download do any work, and those extras
        // must also carry url; if the extras or param are absent, this line throws instead of
        // skipping the intent.
        if (intent.getExtras().getString("param").equals("download")) {
            downLoad = new DownLoad(this);
            IDownloadProgress idp = new IDownloadProgress() {

                @Override
                public void setProgress(Message msg) {
                    Bundle b = msg.getData();
                    if (msg.what == Value.DOWNLOAD_ING) {
                        downLoad.downLoadNotify(MyIntentService.this, b.getInt("progress"));
                    } else if (msg.what == Value.DOWNLOAD_FINISH) {
                        // The finish message carries the saved file path under path, and the
                        // progress notification is removed before the installer opens.
                        downLoad.cancelNotify(downLoad.DOWN_NOTIFY_ID);
                        // 安装APK到手机
                        SystemUtils.installApk(MyIntentService.this, b.getString("path"));
                        stopSelf();
                    } else if (msg.what == Value.SUDDEN_BREAK_NET) {
                        downLoad.suddenBreadNet();
                        stopSelf();
                    }
                }
            };
            String url = intent.getExtras().getString("url");
            try {
                downLoad.downFile(url, idp);
            } catch (IOException e) {
                e.printStackTrace();
                // A connection or read failure gets the same handling as a SUDDEN_BREAK_NET
                // message.
                downLoad.suddenBreadNet();
            }
        }
    }

    @Override
    public void onDestroy() {
        MyLog.v("tag_3", "Service onDestroy");
        super.onDestroy();
    }
}
