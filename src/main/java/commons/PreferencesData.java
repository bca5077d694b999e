/*
 * Keeps a few user and app values in one private SharedPreferences file, with a setter and getter
 * for each key. Every setter opens an editor, writes one value and commits it synchronously before
 * returning. Getters fall back to a default when the key is absent: an empty string for the text
 * values, 0 for the city list time and true for the guide flag. clearAllData wipes the whole file
 * and then writes the guide flag back as false.
 */
package commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesData {
	// 偏好
	private static SharedPreferences getPreferences(Context context) {
		// Every method reaches the same file through this helper, so clearAllData removes every
		// key the setters write.
		return context.getSharedPreferences("preference_1",
				Context.MODE_PRIVATE);
	}

	/**
	 * 清空数据
	 */
	public static void clearAllData(Context context) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		// This runs after the clear has been committed, so the guide flag ends up stored as false
		// and getGuide returns false rather than its default of true.
		setGuide(context, false);
	}
	private static final String user_phone = "user_phone";

	public static void setUserPhone(Context context, String phone) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString(user_phone, phone);
		editor.commit();
	}

	public static String getUserPhone(Context context) {
		return getPreferences(context).getString(user_phone, "");
	}
	
	private static final String update_time = "update_time";

	public static void setUpdateTime(Context context, String time) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString(update_time, time);
		editor.commit();
	}

	public static String getUpdateTime(Context context) {
		return getPreferences(context).getString(update_time, "");
	}
	
	private static final String get_city_list_time = "get_city_list_time";

	public static void setCityListTime(Context context, long time) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong(get_city_list_time, time);
		editor.commit();
	}

	/**
	 * Returns 0 if no time has been stored yet or the data was cleared.
	 */
	public static long getCityListTime(Context context) {
		return getPreferences(context).getLong(get_city_list_time, 0);
	}
	
	private static final String uid = "uid";
	public static void setUid(Context context, String lastLogin) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putString(uid, lastLogin);
		editor.commit();
	}


	public static String getUid(Context context) {
		return getPreferences(context).getString(uid, "");
	}
	
	private static final String isGuide = "isGuide";
	public static void setGuide(Context context, boolean is_guide) {
		SharedPreferences prefs = getPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean(isGuide, is_guide);
		editor.commit();
	}
	public static boolean getGuide(Context context) {
		// Returns true only while no value is stored, which after clearAllData is never the case
		// because that method stores false.
		return getPreferences(context).getBoolean(isGuide, true);
	}

}
