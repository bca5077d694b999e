/*
 * Downloads the app's installer to one fixed file name in a folder on external storage, which the
 * constructor creates if it is missing. downFile streams the body into a ".temp" file and renames
 * it once the declared length has arrived. A Timer reports progress, completion or loss of network
 * once per second through IDownloadProgress. Value.isDownLoading is set at the start and cleared
 * when the timer stops or the read fails. startDown does not download itself; it hands the URL to
 * MyIntentService. The notification methods draw and remove one progress notification under
 * DOWN_NOTIFY_ID.
 */
package network;

import Interface.IDownloadProgress;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import base.MyIntentService;

import bean.ApkItem;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import xlk.market.R;

public class DownLoad {
	private Context mContext;
	private final String TEMP = ".temp";
	private long downLoadFileSize = 0;
	private String downLoadPath;// 下载后存放路径
	/**
	 * Written by the downloading thread and read by the timer thread, hence volatile.
	 */
	private volatile boolean downFinish = false;
	private String mFilePath;

	private Notification mDownNotification = null;
	public final int DOWN_NOTIFY_ID = 10;

	public DownLoad(Context context) {
		mContext = context;

		mFilePath = Environment.getExternalStorageDirectory().getPath()
				+ "/baiheMarry/download"
				+ "/";
		File dirFile = new File(mFilePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

	}

	/**
	 * Blocks the calling thread until the whole body is read, so it is meant to run on a worker
	 * thread such as the service's.
	 */
	public void downFile(String url,IDownloadProgress downloadProgress) throws IOException {
		Value.isDownLoading = true;

		downLoadPath = mFilePath + "xlk_market.apk";
		// Removing both old files first means exists() finds no stale installer while a new one is
		// being written.
		new File(downLoadPath).delete();
		new File(downLoadPath + TEMP).delete();

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.addRequestProperty("Referer", myURL.getHost());
		conn.setConnectTimeout(30 * 1000);
		conn.connect();
		InputStream is = conn.getInputStream();// 获得该URI实体内容的输入流

		final long FileSize = conn.getContentLength();// 根据响应获取文件大小
		MyLog.i("tag_2", "FileSize = " + FileSize);

		// getContentLength returns -1 when the server sends no length. That case, like zero,
		// aborts before any file is opened, because progress needs a known total.
		if (FileSize <= 0) {
			is.close();
			throw new RuntimeException("下载失败");
		}
		if (is == null) {
			throw new RuntimeException("stream is null");
		}

		FileOutputStream fos = new FileOutputStream(downLoadPath + TEMP);// 创建写入文件内存流
		byte buf[] = new byte[1024];

		final Timer timer = new Timer();
		// The first run is immediate and later runs come every 1000 ms, so the caller hears
		// DOWNLOAD_FINISH up to a second after the rename. If the download has finished and the
		// network is gone, both messages are sent.
		timer.schedule(new TimerTask() {
			public void run() {
				boolean isNet = NetTools.isNet(mContext);

				if (downFinish || !isNet) {// 下载完成或网络断开
					if (downFinish) {
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("path", downLoadPath);
						msg.setData(bundle);
						msg.what = Value.DOWNLOAD_FINISH;
						downloadProgress.setProgress(msg);
					}

					if (!isNet) {
						Message msg = Message.obtain();
						msg.what = Value.SUDDEN_BREAK_NET;
						downloadProgress.setProgress(msg);
					}

					Value.isDownLoading = false;
					cancel();
					timer.cancel();
					closeInput(is, fos);
				} else {
					Message msg = Message.obtain();
					msg.what = Value.DOWNLOAD_ING;
					Bundle bundle = new Bundle();
					bundle.putLong("current_size", downLoadFileSize);
					bundle.putLong("total_size", FileSize);

					// The percentage is derived from bytes written so far. For example, 512 of
					// 2048 bytes gives 512 * 100 / 2048 = 25.
					int percent_down = (int) (downLoadFileSize * 100f / FileSize * 1f);
					bundle.putInt("progress", percent_down);
					msg.setData(bundle);
					downloadProgress.setProgress(msg);
				}

			}
		}, 0, 1000);

		int numread;
		try {
		while (true) {
			numread = is.read(buf);
			if (numread == -1) {
				// An end of stream before the declared length is treated as a dropped connection,
				// so a truncated file is never renamed into place.
				if (downLoadFileSize < FileSize) {// 连接中断，文件不完整
					throw new IOException("下载中断");
				}
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		}
		} catch (IOException e) {
			timer.cancel();
			closeInput(is, fos);
			Value.isDownLoading = false;
			throw e;
		}

		File srcFile = new File(downLoadPath + TEMP);
		File preDstFile = new File(downLoadPath);
		// The rename comes before downFinish is set, so the path the timer reports already holds
		// the complete file.
		srcFile.renameTo(preDstFile);
		downFinish = true;
		closeInput(is, fos);

	}

	private void closeInput(InputStream is, FileOutputStream fos) {
		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
			Log.e("tag_2", "error: " + ex.getMessage(), ex);
		}
	}

	public void startDown(String url) {
		Intent intent = new Intent(mContext, MyIntentService.class);
		Bundle bundle = new Bundle();
		bundle.putString("param", "download");
		bundle.putString("url", url);
		intent.putExtras(bundle);
		mContext.startService(intent);

	}

	/**
	 * Returns true only when a readable APK exists at the fixed path and its versionCode equals
	 * ver_code. ver_code must parse as an int whenever such a file is found.
	 */
	public boolean exists(String ver_code) {
		ApkItem apkItem = SystemUtils.getApkInfor(mContext, mFilePath
				+ "xlk_market.apk");
		if (apkItem != null) {
			if (Integer.parseInt(ver_code) == apkItem.versionCode) {
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	public String getApkPath() {
		return mFilePath + "xlk_market.apk";
	}

	public void destroy() {

	}

	/**
	 * The first call builds the notification and its RemoteViews. Later calls only update that
	 * same view's bar and text, then post it again under the same id so it is replaced in place.
	 * progress is on a scale of 0 to 100.
	 */
	@SuppressWarnings("deprecation")
	public void downLoadNotify(Context context, int progress) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String text = "正在下载：" + progress + "%";

		if (mDownNotification == null) {
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),
					R.layout.upload_pic_notify_view);
			mDownNotification = new Notification();
			mDownNotification.icon = R.drawable.logo_middle;
			mDownNotification.contentView = remoteView;
			mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mDownNotification.tickerText = text;
			mDownNotification.contentIntent = null;
			remoteView.setImageViewResource(R.id.notify_icon,
					R.drawable.logo);
			remoteView.setProgressBar(R.id.notify_progressbar, 100, progress,
					false);
			remoteView.setTextViewText(R.id.notify_textview, text);

			notificationManager.notify(DOWN_NOTIFY_ID,mDownNotification);
		} else {
			mDownNotification.contentView.setProgressBar(
					R.id.notify_progressbar, 100, progress, false);
			mDownNotification.contentView.setTextViewText(R.id.notify_textview,
					text);
			notificationManager.notify(DOWN_NOTIFY_ID,mDownNotification);
		}

	}

	public void cancelNotify(int ID) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(ID);

	}

	/**
	 * Removes the ongoing progress notification when the network drops.
	 */
	public void suddenBreadNet() {
		cancelNotify(DOWN_NOTIFY_ID);
	}

}
