/*
 * Holds app-wide values in static fields: fixed web addresses, storage subpaths, clue state codes,
 * broadcast action names, activity request and result codes, and intent extra keys. Several fields
 * are not final, so any code in the process can read or overwrite them, and all callers share that
 * one copy.
 */
package commons;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;

public class Constants {

	/**
	 * Not final and starts at 0; other code sets it at runtime.
	 */
	public static int bannerCount = 0;// 广告数量默认为0
	public static final String ABOUT_URL = "http://www.market-app.example/aboutus.html?s=app";//关于我们的url
	public static final String COMING_MORE_URL = "http://m.market-app.example/list.html";// 更多发车信息
	public static final String BAIHE_PIC_ROOT = "/weddingData/cacheImage";
	public static final String BAIHE_DOWNLOAD = "/weddingData/download";
	/**
	 * Clue states are strings "0" to "3", so they must be compared as strings, not as numbers.
	 */
	public static final String STATE_CLUE_READED = "1";// 线索状态（1 为已跟进）
	public static final String STATE_CLUE_UNREAD = "0";// 线索状态（0 为未跟进）
	public static final String STATE_CLUE_RESERVED = "2";// 线索状态（2 为已预定）
	public static final String STATE_CLUE_INVALID = "3";// 线索状态（3 为无效）
	public static final String ACTION_REFRESH_ORDER_LIST = "ACTION_REFRESH_ORDER_LIST";
	public static final String ACTION_REFRESH_COMING_FRAG = "ACTION_REFRESH_COMING_FRAG";

	public static final String SERVER_PROTOCOL_RELEASE = "http://www.market-app.example/servers.html?s=app";//服务协议
	public static final String DEFAULT_CHANNEL_NAME = "default";// 默认渠道名
	public static final int PHONE_lIST_SELECT_SINGLE = 0;// 手机通讯录界面标识，单选
	public static final int PHONE_LIST_SELECT_MULTIPLE = 1;// 手机通讯录界面标识，多选
	/**
	 * Not final and starts at 0; other screens assign it before opening the contacts screen.
	 */
	public static int PHONE_MEM = 0;// 记录手机通讯录界面数据，哪里需要手机通讯录界面就赋值1004
	/**
	 * Codes 1001 to 1007 are all different, so a result handler can tell which screen returned.
	 */
	public static final int REGISTER_ACTIVITY_RES_CODE = 1001;// 注册页面跳转回结算页返回标识
	public static final int REGISTER_ACTIVITY_REQ_CODE = 1002;// 注册页面跳转回结算页返回标识
	public static final int LOGIN_ACTIVITY_RES_CODE = 1003;// 登录页面跳转回结算页返回标识
	public static final int LOGIN_ACTIVITY_REQ_CODE = 1004;// 登录页面跳转回结算页返回标识
	public static final int ADD_GOODS_REMIND_REQ = 1005;// 添加变动提醒跳转请求
	public static final int ADD_GOODS_REMIND_RES = 1006;// 添加变动提醒跳转返回
	public static final int GET_BACK_PWD_SUCCESS = 1007;// 找回密码是否成功
	// 注册服务协议
	public static final String SERVER_PROTOCOL_TEST = "http://m2.market-app.example/hbh/servers.html?s=app";
	public static final String WEB_VIEW_TITLE = "WEB_VIEW_TITLE";// WebViewActivity传参标识
	public static final String URL_TO_SHOW = "URL_TO_SHOW";// WebViewActivity传参标识
	public static String preview = "60x60";

	/**
	 * Built once when the class loads: the external storage path, then BAIHE_PIC_ROOT, then a
	 * slash, so a storage path of /sdcard gives /sdcard/weddingData/cacheImage/.
	 */
	public static String BAIHE_PIC_FULL_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ BAIHE_PIC_ROOT
			+ "/";

	public static final String APK_NAME = "app_market.apk";// APK文件名

    /**
     * Screen metrics stay 0, 0f or null until other code assigns them.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static float density;
    public static int densityDpi;
    public static String resolution;
	
	/**
	 * 收藏的酒店详情的activity列表
	 */
	public static ArrayList<Activity> mPreferHotelDetail = new ArrayList<Activity>();
}
