/*
 * Wraps android.util.Log so that messages are written only when BuildConfig.DEBUG is true. A null
 * message is logged as the text "null".
 */
package commons;

import android.util.Log;

import xlk.market.BuildConfig;

public class MyLog {

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	public static void i(String tag, String msg) {
		if (isDebug())
			Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (isDebug())
			Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug())
			Log.e(tag, String.valueOf(msg));
	}
}
