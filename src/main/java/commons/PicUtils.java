/*
 * Loads, writes and shrinks images. A MediaStore photo is decoded by id at a power-of-two
 * reduction that keeps both sides at least 256 px. A bitmap can be saved as JPEG. A file over 2 MB
 * is rewritten in place, downsampled and at lower JPEG quality, with its EXIF orientation
 * restored. The decode and shrink paths log failures and return null or the unchanged path; only
 * saveBitmapToSdcard throws.
 */
package commons;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PicUtils {
	private static final String TAG = PicUtils.class.getSimpleName();

	public static final int TWO_MB = 2 * 1024 * 1024;

	private static final int THUMB_SIZE = 256;// 相册缩略图边长(px)

	/**
	 * 根据相册图片ID取缩略图
	 */
	public static Bitmap getPhotoFromUri(Context context, long photoId) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
		try {
			// 读一次，先取尺寸再按比例解码
			InputStream in = context.getContentResolver().openInputStream(uri);
			// The stream is read into memory so the same bytes can be decoded twice, first for
			// bounds and then for pixels.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int len;
			try {
				while ((len = in.read(buff)) != -1) {
					bos.write(buff, 0, len);
				}
			} finally {
				in.close();
			}
			byte[] data = bos.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);

			int sample = 1;
			// Doubles the sample while both sides would stay at least 256 px. For a 4000x3000
			// photo the sample ends at 8, giving 500x375, because 16 would bring the width to 250.
			// Undecodable bounds of 0 leave the sample at 1.
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			MyLog.e(TAG, "photo " + photoId + " " + e);
			return null;
		}
	}

	/**
	 * 图片以JPEG存到指定路径，失败时抛出IOException
	 */
	public static void saveBitmapToSdcard(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("compress " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 压缩图片到约2M以内，覆盖原文件并保留旋转信息，返回图片路径
	 */
	public static String compressBm(String path) {
		File file = new File(path);
		if (!file.exists() || file.length() <= TWO_MB) {
			return path;
		}
		try {
			String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);

			// 文件大小约与像素数成正比
			int sample = 1;
			// For a 9 MB file: 9/1 and 9/4 are still over 2 MB, 9/16 is not, so the sample is 4.
			while (file.length() / (sample * sample) > TWO_MB) {
				sample *= 2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return path;
			}

			int quality = 90;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			// Quality drops by 10 from 90 and stops at 30 even if the output is still over 2 MB.
			while (bos.size() > TWO_MB && quality > 30) {
				quality -= 10;
				bos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			}
			bitmap.recycle();

			FileOutputStream out = new FileOutputStream(path);
			try {
				bos.writeTo(out);
			} finally {
				out.close();
			}

			// A freshly compressed JPEG carries no orientation tag, so the value read before
			// decoding is written back onto the new file.
			if (orientation != null) {
				ExifInterface exif = new ExifInterface(path);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
