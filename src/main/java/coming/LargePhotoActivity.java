/*
 * Shows one image full-screen with a back button and a shortened title. onCreate reads the image
 * location, its type and the title from the launching intent. initView then sends a remote URL to
 * the shared ImageLoader with a default drawable, and a local path to setImgView, which decodes,
 * subsamples and crops the file itself. Only that locally decoded bitmap is kept in a field, so
 * onDestroy can recycle it.
 */
package coming;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import commons.Constants;
import commons.ImageLoader;

import java.io.File;

import view.MatrixImageView;

import xlk.market.R;

/**
 * 对ImageView设置图片
 * 
 */
public class LargePhotoActivity extends BaseActivity {
	private static final String TAG = LargePhotoActivity.class.getSimpleName();
	/**
	 * 键值key-图片url
	 */
	public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

	/**
	 * 键值key-图片所属商家名
	 */
	public static final String KEY_IMAGE_TITLE = "KEY_IMAGE_TITLE";

	private String mImgeUrl;
	private MatrixImageView ivContentPic;
	private ImageLoader mImgLoader;

	public static final String KEY_URL_TYPE = "KEY_URL_TYPE";
	public static final int URL_REMOTE = 2; // url type
	public static final int URL_NATIVE = 1;
	/**
	 * Overwritten in onCreate by the intent extra; if that extra is absent getInt gives 0, which
	 * matches neither URL_REMOTE nor URL_NATIVE, so initView loads no image.
	 */
	private int mUrlType = URL_REMOTE;
	private Bitmap mBitmap; // 本地图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_photo_wall_fragment);
		setTitleVisibility(View.GONE);
		mImgLoader = ImageLoader.getInstance(this);
		mImgeUrl = this.getIntent().getExtras().getString(KEY_IMAGE_URL);
		mUrlType = this.getIntent().getExtras().getInt(KEY_URL_TYPE);
		initView();
	}

	private void initView() {

		RelativeLayout layoutBar = (RelativeLayout) findViewById(R.id.layout_content_bottom);
		layoutBar.setVisibility(View.GONE);

		ImageView ivBack = (ImageView) this.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = (TextView) this.findViewById(R.id.tv_hotel_name);
		String _HotelName = this.getIntent().getStringExtra(KEY_IMAGE_TITLE);
		if (!TextUtils.isEmpty(_HotelName)) {
			// Titles longer than 17 characters keep their first 16 and gain an ellipsis, e.g. a
			// 20-character name becomes 16 characters plus "...", 19 in all.
			if (_HotelName.length() > 17) {
				_HotelName = _HotelName.substring(0, 16) + "...";
			}
			tvTitle.setText(_HotelName);
		}

		ivContentPic = (MatrixImageView) this.findViewById(R.id.iv_content_pic);
		if (mUrlType == URL_REMOTE) { // 网络抓取图片
			mImgLoader.displayImage(mImgeUrl, ivContentPic,
					R.drawable.market_item_default_img);
		} else if (mUrlType == URL_NATIVE) { // 本地相册加载
			setImgView(mImgeUrl);
		}
	}

	/**
	 * 根据本地路径设置图片
	 * 
	 * @param pFilePath 本地图片路径
	 */
	private void setImgView(String pFilePath) {
		try {
			File _Pic = new File(pFilePath);
			if (_Pic.exists() && _Pic.isFile()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// Bigger files decode at reduced size: above 5 MB the sample size is 5, above 2 MB
				// it is 3, and otherwise the image decodes at full size; a 3 MB file therefore
				// gets 3.
				if (_Pic.length() > 5 * 1024 * 1024) { // 5M SubSampling
					opts.inSampleSize = 5;
				} else if (_Pic.length() > 2 * 1024 * 1024) { // 2M SubSampling
					opts.inSampleSize = 3;
				}
				Bitmap _Bitmap = BitmapFactory.decodeFile(pFilePath, opts);
				// extractThumbnail scales and center-crops to exactly the screen width and height
				// from Constants, and returns null if decoding failed, which the check below turns
				// into the default image.
				mBitmap = ThumbnailUtils.extractThumbnail(_Bitmap,
						Constants.screenWidth, Constants.screenHeight); // 按照原图片比例占满屏幕
				if (mBitmap != null) {
					ivContentPic.setImageBitmap(mBitmap);
				} else {
					ivContentPic
							.setImageResource(R.drawable.market_item_default_img);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The isRecycled check keeps a second recycle from running on the same bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
