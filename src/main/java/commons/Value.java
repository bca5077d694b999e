package commons;

public class Value {

	public static final String CITY_CODE_BJ = "110000";
	
	
	// Constants

	public static final int START = 0x0;
	public static final int WAIT = 0x1;
	public static final int END = 0x2;
	public static final int NO_NET = 0xC8;
	public static final int SUCCESS = 0x64;
	public static final int ERROR = 0x12D;
	public static final int REFRESH = 0x12E;
	public static final int SEARCH = 0x12F;
	public static final int FAIL = 0x12C;
	public static final int DELETED = 0x191;
	public static final int FINISH = 0x190;

	public static final int COMMIT_ORDER_SUCCESS = 0x6d;
	public static final int OPEN_ORDER_LOING = 0x6c;
	public static final int ORDER_FORGET_PSW = 0x6e;
	public static final int ORDER_REGISTER = 0x6f;
	public static final int ORDER_LOGIN = 0x70;
	// All constants about downloading

	/** for notifying dialog to dismiss */
	public static final int DISMSS_DIALOG = 0x1f7;
	/** for notifying dialog to show */
	public static final int SHOW_DOWN_DIALOG = 0x1f8;
	/** No newer version is available */
	public static final int HAVE_NO_UPDATE = 0x1f9;
	/** Whether a download is in progress */
	public static boolean isDownLoading = false;
	/**
	 * For downloading when network break suddenly.
	 */
	public static final int SUDDEN_BREAK_NET = 0x1f6;
	public static final int DOWNLOAD_FINISH = 0x1f5;
	public static final int DOWNLOAD_ING = 0x1f4;
	// End

	public static final int TITLE_CITY_0 = 0;
	public static final int TITLE_CITY_0_0 = 6;



	// Main tab tag
	public static final String tag_0 = "main";
	public static final String tag_1 = "coming";
	public static final String tag_2 = "wonderful";
	public static final String tag_3 = "mypage";

	
	public static boolean isBeijing = true;
	public static final String PHOTO_MODE = "photo_mode";
	
	/** Single photo selection mode */
	public static final int PHOTO_SINGLE = 100;
	/** Multiple photo selection mode */
	public static final int PHOTO_MULTIPLE = 200;
	
	/** Customer service phone */
	public static final String customer_phone = "4001234567";
	public static final String WAP_URL = "http://wap.shop.example/";
	public static final String WAP_TEST_URL = "http://waptest.shop.example/";
	public static final String JSON_STR = "jsonString";
	
	public static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
	
	public static final String ACITON_LOGINED = "ACITON_LOGINED";
	
	
	
}
