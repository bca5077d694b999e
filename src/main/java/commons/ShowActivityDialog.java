/*
 * Shows a MyDialog on top of this activity, chosen by the int "type" extra of the launching
 * intent, and finishes the activity when the dialog is left. Only NO_NET_DIALOG gets a title,
 * message and buttons. Its left button opens the system network settings, and its right button or
 * a cancel just closes the activity.
 */
package commons;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;

import control.MyDialog;

/**
 * 显示一些Dialog的透明界面，做为中转。
 * 
 */
public class ShowActivityDialog extends Activity {

	/**
	 * Value of the "type" extra that selects the no-network dialog, the only value showMyDialog
	 * sets up.
	 */
	public static final int NO_NET_DIALOG = 1;

	public static final int BIND_MY_LOVER_DIALOG = 2;
	
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "type" extra reads as 0, which matches no branch, so the dialog is shown
		// without the setup below.
		showMyDialog(getIntent().getIntExtra("type", 0));
	}

	/**
	 * 显示我的Dialog。
	 * 
	 * @param type
	 *            Dialog的类型.
	 */
	private void showMyDialog(int type) {
		
		final MyDialog dialog = new MyDialog(ShowActivityDialog.this);

		if (type == NO_NET_DIALOG) {
			dialog.setTitle("提示");
			dialog.setMessage("此软件需要网络支持，当前没有网络或者网络环境不好，你可以选择进入网络设置或者关闭当前页面");
			dialog.setLeftButton("网络设置", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Settings are started before finish(), so the settings screen opens while
					// this activity goes away behind it.
					openNetSetup();
					dialog.dismiss();
					finish();
				}
			});
			dialog.setRightButton("关闭页面", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			// Cancelling the dialog also finishes the activity, so the activity does not stay open
			// once its dialog is gone.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					finish();
				}
			});
			dialog.setButtonLight(MyDialog.LEFT_LIGHT);
		}
		
		dialog.show();
	}

	private void openNetSetup() {
		Intent intent;
		// Above GINGERBREAD_MR1 (that is, API 11 and later) the public ACTION_WIRELESS_SETTINGS
		// action is used. Older releases name the settings app's WirelessSettings component
		// directly, with ACTION_VIEW.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		startActivity(intent);
	}

}
