/*
 * Application subclass that does one-time startup work in onCreate. It starts the Baidu map SDK
 * with the application context and sets Umeng analytics debug mode from MyLog.isDebug(). It then
 * stores the default display's size in static Constants fields and registers for MiPush.
 */
package base;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;

import commons.Constants;
import commons.MyLog;

import push.RegisterMiPush;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        // The framework requires the super call before any of the app's own setup.
        super.onCreate();

        //百度地图初始化
        SDKInitializer.initialize(getApplicationContext());

        //友盟分析
        MobclickAgent.setDebugMode(MyLog.isDebug());

        getDisplayMetrics();

        //MiPush注册
        RegisterMiPush mp = new RegisterMiPush(MyApplication.this);
        mp.initMiPush();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void getDisplayMetrics() {
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The width and height are pixel sizes for the orientation the display has when this runs.
        Constants.screenWidth = display.getWidth();
        Constants.screenHeight = display.getHeight();
    }
}
