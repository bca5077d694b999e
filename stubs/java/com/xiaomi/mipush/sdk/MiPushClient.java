// Stand-in for the Xiaomi push SDK: records the registration.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static String appId;
	public static String appKey;
	public static String packageName;

	public static void registerPush(Context context, String id, String key) {
		appId = id;
		appKey = key;
		packageName = context.getPackageName();
	}
}
