/*
 * A process-wide LRU bitmap cache shared through static methods. The limit and sizeOf both count
 * in KB.
 */
package commons;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，大小为可用内存的1/8
 */
public class ImageCache {
	/**
	 * Example: a 64 MB heap gives maxMemory/1024 = 65536 KB, and /8 gives 8192 KB. Older entries
	 * are evicted once the summed sizes exceed that.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;// 以KB计
		}
	};

	public static Bitmap getBitmap(String key) {
		return mMemoryCache.get(key);
	}

	public static void addBitmap(String key, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}
}
