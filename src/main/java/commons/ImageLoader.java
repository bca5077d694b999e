/*
 * Loads network images into ImageViews. displayImage records which url each view currently wants
 * and serves cache hits at once. Otherwise it shows the default image and queues a LoadTask on a
 * five-thread pool. The task downloads over HttpURLConnection, stores the bitmap in ImageCache and
 * posts it to the main thread. The bitmap is set only if the view still wants that url, so reused
 * views such as list rows never show an older request's image. The view map has weak keys, so
 * views that are dropped elsewhere can fall out of it.
 */
package commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载，内存缓存
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private static ImageLoader mInstance = null;

	private Map<ImageView, String> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
	}

	/**
	 * Creates the single instance on the first call. The method is synchronized, so two threads
	 * cannot both create one.
	 */
	public synchronized static ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * 显示网络图片，加载完成前显示默认图
	 */
	public void displayImage(String url, ImageView imageView, int defaultRes) {
		if (TextUtils.isEmpty(url)) {
			// Removing the entry makes any pending task for this view discard its result.
			mImageViews.remove(imageView);
			imageView.setImageResource(defaultRes);
			return;
		}
		mImageViews.put(imageView, url);
		Bitmap bitmap = ImageCache.getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultRes);
		mExecutor.submit(new LoadTask(url, imageView));
	}

	/** 该ImageView是否仍要显示这个url */
	private boolean isWanted(String url, ImageView imageView) {
		return url.equals(mImageViews.get(imageView));
	}

	private class LoadTask implements Runnable {
		private String mUrl;
		private ImageView mImageView;

		LoadTask(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			// This is checked before downloading, so a queued task whose view has since asked for
			// another url does no network work.
			if (!isWanted(mUrl, mImageView)) {
				return;
			}
			final Bitmap bitmap = loadBitmap(mUrl);
			if (bitmap == null) {
				return;
			}
			ImageCache.addBitmap(mUrl, bitmap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isWanted(mUrl, mImageView)) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e(TAG, "load image failed " + conn.getResponseCode() + " " + url);
				return null;
			}
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (IOException e) {
			MyLog.e(TAG, "load image failed " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
