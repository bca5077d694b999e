/*
 * Registers this app with the Xiaomi push service using fixed app credentials and the context
 * given at construction.
 */
package push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class RegisterMiPush {
	private static final String APP_ID = "2882303761517300000";
	private static final String APP_KEY = "5731730000000";
	private Context mContext;

	public RegisterMiPush(Context context) {
		mContext = context;
	}

	public void initMiPush() {
		MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
	}
}
