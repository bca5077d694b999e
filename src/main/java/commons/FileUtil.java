/*
 * Returns a fixed folder path under external storage and creates the folder if it is absent.
 */
package commons;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

	/** 应用在SD卡上的目录，以"/"结尾，不存在时创建 */
	public static String getMyPath(Context context) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/weddingData/";
		File dir = new File(path);
		if (!dir.exists()) {
			// The path is returned whether or not mkdirs succeeds.
			dir.mkdirs();
		}
		return path;
	}
}
