/*
 * Reads this app's own versionCode from the package manager, or gives -1 if the package is not
 * found.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class NewOldVer {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}
}
