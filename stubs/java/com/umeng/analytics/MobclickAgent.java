// Stand-in for the Umeng analytics SDK: records events.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	public static boolean debugMode;
	public static List<String> events = new ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onEvent(Context context, String eventId) {
		// Events are only stored in this list. Umeng itself uploads them.
		events.add(eventId);
	}
}
