/*
 * Static helpers for JSON, MD5 hashing, timing logs, dip conversion, input checks, dates, coloured
 * spans, dial and install intents, and reading an APK file's package data into an ApkItem. None of
 * them keep state. Several turn failures into fallback values such as "", 0 or null.
 */
package commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import bean.ApkItem;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
	private static final String TAG = SystemUtils.class.getSimpleName();

	/** json中key对应的值，解析失败或没有该key时为"" */
	public static String ParseJson(String json, String key) {
		if (json == null)
			return "";
		try {
			// optString gives "" for a missing key and returns a non-string value as text: {"a":5}
			// with key a gives "5".
			return new JSONObject(json).optString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	public static String createJson(String key, String value) {
		JSONObject _Json = new JSONObject();
		try {
			_Json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _Json.toString();
	}

	public static String MD5(String str) {
		try {
			byte[] _Digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder _Sb = new StringBuilder();
			for (byte b : _Digest) {
				// b & 0xff makes the byte unsigned, so %02X always gives two hex digits. The 16
				// digest bytes become 32 upper-case characters.
				_Sb.append(String.format("%02X", b & 0xff));
			}
			return _Sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String MD5Lower(String str) {
		return MD5(str).toLowerCase();
	}

	public static void CalculateHttpTime(String tag, Date start, Date end) {
		// Example: tag "login " with a 250 ms gap gives "login 250ms". No separator is inserted
		// between the tag and the number.
		String _Text = tag + (end.getTime() - start.getTime()) + "ms";
		MyLog.i(TAG, _Text);
		if (MyLog.isDebug()) {
			new FileLogUtil().writeLogtoFile("i", TAG, _Text);
		}
	}

	public static float dip2px(Context context, float dip) {
		// Example: 10 dip at density 3.0 gives 30 px. The result is not rounded.
		return dip * context.getResources().getDisplayMetrics().density;
	}

	public static boolean isPhoneNum(String phone) {
		// The whole string must be 11 digits, starting with 1 and then a digit from 3 to 9. Spaces
		// or a country prefix fail.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNumber(String str) {
		return str != null && str.matches("^\\d+$");
	}

	public static boolean isMiPad() {
		return Build.MODEL != null && Build.MODEL.toUpperCase().contains("MI PAD");
	}

	public static String longToString(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	public static long dateForStringToLong(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static SpannableString changeTextColor(String content, int start, int end, int color) {
		SpannableString _Str = new SpannableString(content);
		// start and end are character indexes, with end exclusive. Out-of-range values make
		// setSpan throw.
		_Str.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return _Str;
	}

	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static ApkItem getApkInfor(Context context, String path) {
		// Returns null when the file is missing or the package manager cannot read it as an APK.
		if (!new File(path).exists())
			return null;
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info == null)
			return null;
		ApkItem item = new ApkItem();
		item.packageName = info.packageName;
		item.versionCode = info.versionCode;
		item.appVersion = info.versionName;
		item.path = path;
		item.appSize = new File(path).length();
		return item;
	}
}
