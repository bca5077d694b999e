/*
 * Writes timestamped text lines to per-day log files and copies streams into files, all under the
 * external storage root. Log lines go into a directory that only the constructor creates, so an
 * instance must be built before the first write. The other helpers take paths relative to that
 * storage root.
 */
package commons;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogUtil {
	public static final String TAG = FileLogUtil.class.getSimpleName();

	private static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/";

	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");

	private static String MYLOGFILEDir = SDPATH + "HttpTimeTestLog/"; // 日志保存路径
	private static String MYLOGFILEName = "Log.txt"; // 本类输出的日志文件名称

	private static SimpleDateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates only the last directory level; mkdir does nothing if the parent is missing.
	 */
	public FileLogUtil() {
		super();
		File file = new File(MYLOGFILEDir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) throws IOException {
		// createNewFile leaves an existing file in place, so the same File is returned either way.
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDiv(String divName) {
		File div = new File(SDPATH + divName);
		div.mkdir();
		return div;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeDataToSD(String path, String fileName, InputStream input) {
		// Copies in 4 KB chunks; on any failure the file is deleted and null is returned. The
		// input stream is not closed here, so the caller keeps ownership of it, and path is
		// created as a single directory level.
		File file = null;
		OutputStream output = null;
		try {
			createSDDiv(path);
			file = createSDFile(path + File.separator + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {// 未写完的文件不返回
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件

		Date nowtime = new Date();

		// One file per day: the yyyy-MM-dd date is put before Log.txt, and each entry is one line
		// of time, type, tag and text separated by four spaces.
		String needWriteFile = logfile.format(nowtime);
		String needWriteMessage = myLogSdf.format(nowtime) + "    " + mylogtype
				+ "    " + tag + "    " + text;
		java.io.File file = new java.io.File(MYLOGFILEDir, needWriteFile
				+ MYLOGFILEName);

		FileWriter filerWriter = null;
		try {
			filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖

			// 构造一个BufferedWriter类来进行写文件操作
			BufferedWriter bufWriter = new BufferedWriter(filerWriter);

			bufWriter.write(needWriteMessage);
			bufWriter.newLine();
			bufWriter.close();
			filerWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (filerWriter != null) filerWriter.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

}
