package commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载：内存缓存 + SD卡缓存
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private static ImageLoader mInstance = null;

	private Context mContext;
	private Map<ImageView, String> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized static ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context);
		}
		return mInstance;
	}

	/**
	 * 显示网络图片，加载完成前显示默认图
	 */
	public void displayImage(String url, ImageView imageView, int defaultRes) {
		if (TextUtils.isEmpty(url)) {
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

	/** 先读SD卡缓存，没有再从网络下载 */
	private Bitmap loadBitmap(String url) {
		File file = new File(FileUtil.getMyPath(mContext) + "cacheImage/",
				Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}

		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			saveFile(file, data);
		}
		return bitmap;
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e(TAG, "load image failed " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			MyLog.e(TAG, "load image failed " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 写入缓存文件，先写临时文件再改名，避免读到写了一半的文件 */
	private void saveFile(File file, byte[] data) {
		File dir = file.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			File tmp = File.createTempFile("img", ".tmp", dir);
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
