/*
 * Mutable holder for one APK's names, icon, version, install flag, description, file path and
 * size.
 */
package bean;

import android.graphics.drawable.Drawable;

public class ApkItem {
	public String ID;
	public String appName;
	public String packageName;
	public Drawable image;
	public String appVersion;
	/**
	 * The numeric version is kept apart from the display string appVersion.
	 */
	public int versionCode;
	// 是否已经安装
	public boolean isInstalled = false;
	// APK描述
	public String appDesc = "";
	// APK路径
	public String path;
	// APK文件大小
	public long appSize = 0;

}
