/*
 * Lets a user ask for cash back on one order. The user enters the table count and the price per
 * table, attaches a photo of a receipt or contract, and the form is posted to the server with that
 * photo. The OrderItem passed in the launching Intent decides which fields are shown and sent.
 * Photo capture, compression and upload run on worker threads. Those threads report back through
 * mHandler, which updates the UI and dismisses the shared progress dialog. mPicPath, mBitmap and
 * isHaveImg carry the chosen photo from the picker, through decoding, to submission.
 */
package coming;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.OrderItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.ImageLoader;
import commons.MyLog;
import commons.PicUtils;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyProgress;
import control.SelectPhotoList;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import xlk.market.R;

public class ApplyCashBack extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ApplyCashBack.class.getSimpleName();

	public static final int SELECT_HOTEL = 100;

	/**
	 * Result code handed to setResult after a successful submission, so the caller can refresh.
	 */
	public static final int APPLY_SUCCESS = 100;
	
	/**
	 * Message codes sent from the upload thread to mHandler.
	 */
	private static final int APPLY_CASH_BACK_SUCCESS = 1001;
	
	private static final int APPLY_CASH_BACK_FAILED = 1002;

	public static final int LOAD_PIC_FINISH = 200;

	/**
	 * Intent extra key under which the caller must put a serialized OrderItem.
	 */
	public static String KEY_ORDER_ITEM = "KEY_ORDER_ITEM";

	/************************** 页面控件 **************************/
	private EditText edtTableNum;

	private TextView tvTotalPrice;
	
	private TextView tvCashBack;
	
	private TextView tvConact;
	
	private ImageView ivUploadImg;
	
	private ImageView ivGoodsImg;
	
	private TextView tvGoodsDes;
	
	private TextView tvGoodsPrice;
	
	private TextView tvXlkCashBack;
	
	private TextView tvTableUnit;
	
	private TextView tvTableTip;
	
	private EditText edtTablePrice;
	
	private TextView tvReupload;
	
	private TextView tvPreviewTips;
	
	private Button btnSubmit;

	/************************** 其它类对象、数据 **************************/
	private HttpWork mHttpWork;
	
	private MyProgress mProgress;
	
	private OrderItem mOrderItem;
	
	private Gson mGson;
	
	private ImageLoader mImageLoader;
	
	private String mPicPath;//选择器上传的照片路径

	private String mCameraPath;//拍照存放路径，不写相册里的照片
	
	private Bitmap mBitmap;//显示图像的图片，页面销毁时回收
	
	private double mCashBack;
	
	private int mTotalPrice;
	
	private Dialog mPopDialog;
	
	/**
	 * Becomes true only after a photo has been decoded and shown. It decides whether tapping the
	 * image previews it or opens the picker, and whether submit may proceed.
	 */
	boolean isHaveImg = false;
	

	/************************** 异步加载 **************************/
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so worker threads post here to touch
		// views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PIC_FINISH://加载图片成功
				// Passing true rotates the freshly compressed camera photo upright and rewrites
				// the cache file before it is shown.
				setImgView(true);
				break;
			case APPLY_CASH_BACK_SUCCESS://申请返现成功
				// Broadcast with this action string so any registered receiver learns that the
				// order list changed.
				Intent intent = new Intent("ACTION_REFRESH_ORDER_LIST");
				sendBroadcast(intent);
				Toast.makeText(ApplyCashBack.this, "您已提交申请，请等待客服审核", Toast.LENGTH_SHORT).show();
				setResult(APPLY_SUCCESS);
				finish();
				break;
			case APPLY_CASH_BACK_FAILED://申请失败
				Toast.makeText(ApplyCashBack.this, "申请失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;

			}
			// Dismissed after every message kind, so both the compression wait and the upload wait
			// end here.
			mProgress.dismiss();
		}
	};

	/************************** 基本函数 **************************/

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_apply_cash_back);

		mProgress = new MyProgress(this);
		mHttpWork = new HttpWork(this);
		mImageLoader = ImageLoader.getInstance(this);
		mGson = new Gson();
		mOrderItem =(OrderItem) getIntent().getSerializableExtra(KEY_ORDER_ITEM);
		// Without an order nothing is set up and the activity closes, so all later code can assume
		// mOrderItem is non-null.
		if(mOrderItem == null){
			Toast.makeText(this, R.string.order_data_error, Toast.LENGTH_LONG).show();
			finish();
		}else{
			initView();
			initData();
		}
	}

	private void initView() {
		setTitle("申请返现");
		
		ivGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
		tvGoodsDes = (TextView) findViewById(R.id.tv_goods_desc);
		tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		tvXlkCashBack = (TextView) findViewById(R.id.tv_xlk_cash_back);
		
		View vTablePrice = findViewById(R.id.layout_table_price);
		edtTablePrice = (EditText) vTablePrice.findViewById(R.id.edt_content);
		
		View vTableNum = findViewById(R.id.layout_table_num);
		edtTableNum = (EditText) vTableNum.findViewById(R.id.edt_content);
		tvTableUnit = (TextView) vTableNum.findViewById(R.id.tv_unit);
		tvTableTip = (TextView) vTableNum.findViewById(R.id.tv_tips);
		
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_amount);

		tvCashBack = (TextView) findViewById(R.id.tv_cash_back);
		tvConact = (TextView) findViewById(R.id.tv_conact);
		ivUploadImg = (ImageView) findViewById(R.id.iv_upload_img);
		ivUploadImg.setOnClickListener(this);
		
		tvPreviewTips = (TextView) findViewById(R.id.tv_preview_tips);
		tvPreviewTips.setOnClickListener(this);
		
		tvReupload = (TextView) findViewById(R.id.tv_reupload);
		tvReupload.setOnClickListener(this);
		
		btnSubmit = (Button) findViewById(R.id.btn_commite);
		btnSubmit.setOnClickListener(this);
		
		edtTableNum.setOnClickListener(this);
		// At most 4 digits for tables and 5 for the price, so the product is at most 9999 * 99999
		// = 999,890,001, which still fits in an int in dealTotalPrice.
		edtTableNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		
		edtTablePrice.setOnClickListener(this);
		edtTablePrice.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
	}

	
	private void initData(){
		///// 桌数提示
		tvTableUnit.setText("桌");
		tvTableTip.setText("桌数");
		
		String percentStr = "面议";
		try {
			// The fraction becomes a whole percent, e.g. "0.15" gives 15 and shows "15%". If a
			// NumberFormatException is thrown, the default label stays.
			percentStr = (int) (Float.parseFloat(mOrderItem.cash_back) * 100) + "%";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The formatted hint is reused by both text watchers to restore the label when a field is
		// emptied.
		String tips = String.format(getResources().getString(R.string.cash_back_amount), percentStr);
		tvCashBack.setText(tips);
		
		if(mOrderItem != null){
			mImageLoader.displayImage(mOrderItem.img_url_s, ivGoodsImg, R.drawable.market_item_default_img);
			tvGoodsPrice.setText("婚博会原价 : "+mOrderItem.price + "元");
			tvGoodsDes.setText(mOrderItem.desc);
			//小两口返现
			if("1".equals(mOrderItem.goods_type)){
				try {
					tvXlkCashBack.setText("小两口返现 : " + percentStr);
				} catch (Exception e) {
					e.printStackTrace();
					tvXlkCashBack.setText("面议");
				}
			}else{
				// For fixed-amount goods the amount is shown in yuan, the stored phone number is
				// shown as the contact, and the total and detail price rows are hidden.
				tvXlkCashBack.setText("小两口返现 : " + mOrderItem.cash_back + "元");
				tvCashBack.setText(mOrderItem.cash_back + "元");
				findViewById(R.id.layout_conact).setVisibility(View.VISIBLE);
				tvConact.setText(PreferencesData.getUserPhone(ApplyCashBack.this));
				findViewById(R.id.layout_total_price).setVisibility(View.GONE);
				findViewById(R.id.layout_detail_price).setVisibility(View.GONE);
			}
		}
		
		edtTableNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (!TextUtils.isEmpty(edtTableNum.getText().toString().trim())) {
						int tableNum = Integer.parseInt(edtTableNum.getText().toString().trim());
						// Zero is rejected by clearing the field. The clear fires this watcher
						// again with empty text, which resets the total and cash-back labels.
						if (tableNum > 0) {
							dealTotalPrice();
						} else {
							s.clear();
							Toast.makeText(ApplyCashBack.this, "请确认宴会桌数是否正确！", Toast.LENGTH_SHORT).show();
						}
					} else {
						tvTotalPrice.setText(R.string.total_amount_tips);
						tvCashBack.setText(tips);
					}
				} catch (Exception e) {
					s.clear();
					e.printStackTrace();
				}
			}
		});
		
		edtTablePrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (!TextUtils.isEmpty(edtTablePrice.getText().toString().trim())) {
						int tablePrice = Integer.parseInt(edtTablePrice.getText().toString().trim());
						// Same rules as the table count: a positive value recomputes the totals,
						// and zero clears the field.
						if (tablePrice > 0) {
							dealTotalPrice();
						} else {
							s.clear();
							Toast.makeText(ApplyCashBack.this, "请确认单桌价是否正确！", Toast.LENGTH_SHORT).show();
						}
					} else {
						tvTotalPrice.setText(R.string.total_amount_tips);
						tvCashBack.setText(tips);
					}
				} catch (Exception e) {
					s.clear();
					e.printStackTrace();
				}
			}
		});
		
		//-----------------------清理缓存图片-------------------------
		mPicPath = Environment.getExternalStorageDirectory().getPath()
				+ "/baiheMarry/cacheImage" + "/";
		// Both the folder and the fixed file name are created under external storage, so the
		// camera has a known place to write.
		File file = new File(mPicPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		mPicPath = mPicPath + "contract_pic_1.jpg";
		// The camera output and the current picture path start as the same cache file.
		mCameraPath = mPicPath;
		File f = new File(mPicPath);
		// Removes a photo left from an earlier visit so it cannot be shown or uploaded by mistake.
		if (f.exists()) {
			f.delete();
		}
		//-----------------------清理缓存图片--------------------------
	}

	private void dealTotalPrice(){
		// Nothing is computed until both fields have text, and the earlier hints stay in place
		// until then.
		if(!TextUtils.isEmpty(edtTableNum.getText().toString().trim()) && !TextUtils.isEmpty(edtTablePrice.getText().toString().trim())){
			int tableNum = Integer.parseInt(edtTableNum.getText().toString().trim());
			int tablePrice = Integer.parseInt(edtTablePrice.getText().toString().trim());
			// Example: 10 tables at 3000 each gives a total of 30000.
			mTotalPrice = tablePrice * tableNum;
			tvTotalPrice.setText(String.valueOf(mTotalPrice) + "元");
			
			try {
				//返现金额=总价*返现比例
				mCashBack = (Double.valueOf(mTotalPrice) * Double
						.valueOf(mOrderItem.cash_back_percent));
				// Example: a total of 30000 and cash_back_percent "0.05" give 1500.0, shown as
				// "1500.00元". If the percent fails to parse, the total still shows but the
				// cash-back label keeps its previous text.
				DecimalFormat decimalFormat = new DecimalFormat("###.00");
				// 返现金额
				tvCashBack.setText(decimalFormat.format(mCashBack) + "元");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest decoded bitmap is held, and its pixel memory is freed when the screen
		// goes away.
		if(mBitmap != null && !mBitmap.isRecycled())
			mBitmap.recycle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 107 is the camera request started in showPicSelectView.
		case 107://拍照返回
			if (resultCode == RESULT_OK) {
				// A gallery pick may have replaced mPicPath, so it is pointed back at the camera
				// file before compression.
				mPicPath = mCameraPath;
				compressBm();
			}
			break;
		case 108://相册选择返回
			// Data is null when the picker is cancelled, which leaves the current photo unchanged.
			if (data != null) {
				/******************** 处理照片 ********************/
				String photoJson = data.getStringExtra("photoList");
				Gson gson = new Gson();
				ArrayList<HashMap<String, String>> photoList = gson.fromJson(photoJson, new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
				// The picker runs in single mode, so only the first entry's "path" is used.
				mPicPath = photoList.get(0).get("path");
				// Gallery files are neither rotated nor rewritten, so the user's own photo stays
				// untouched.
				setImgView(false);
			}
			break;
		}
	}
	
	private void setImgView(boolean check) {
		try {
			File file = new File(mPicPath);
			if (file.exists() && file.isFile()) {
				// Files larger than twice PicUtils.TWO_MB are refused without decoding, and
				// isHaveImg stays as it was.
				if (file.length() > PicUtils.TWO_MB * 2) {
					Toast.makeText(this, "图片大小超过限制，最大支持4M图片，请重新上传！", Toast.LENGTH_SHORT).show();
				} else {
					// The sample size shrinks large files while decoding. Example: a 2.5 MB file
					// is over 1 MB but not over 3 MB, so scale is 2 and each side is halved.
					int scale = 1;
					if (file.length() > 1024 * 1024 * 3) {
						scale = 4;
					} else if (file.length() > 1024 * 1024) {
						scale = 2;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					mBitmap = BitmapFactory.decodeFile(mPicPath, options);
					// The EXIF angle is read from the file before it is overwritten, and then the
					// rotated pixels are saved back to the same path.
					if (check) {
						int degree = readPicAngle(mPicPath);
						mBitmap = rotaingImageView(degree, mBitmap);
						PicUtils.saveBitmapToSdcard(mBitmap, mPicPath);
					}
					// The preview is centre-cropped to the image view's current size. The file on
					// disk keeps the full image for upload.
					mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, ivUploadImg.getWidth(), ivUploadImg.getHeight());
					ivUploadImg.setImageBitmap(mBitmap);
					ivUploadImg.setPadding(0, 0, 0, 0);
					tvPreviewTips.setVisibility(View.VISIBLE);
					tvReupload.setVisibility(View.VISIBLE);
					isHaveImg = true;
				}
			}
		} catch (Exception e) {
			// Any decode, rotate or save failure asks the user to pick again.
			e.printStackTrace();
			Toast.makeText(this, "图片处理失败，请重新上传！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_upload_img:
			if(isHaveImg){
				Intent largeIntent = new Intent(ApplyCashBack.this, LargePhotoActivity.class);
				largeIntent.putExtra("KEY_IMAGE_URL", mPicPath);
				largeIntent.putExtra("KEY_IMAGE_TITLE", "收据或合同凭证图片");
				largeIntent.putExtra("KEY_URL_TYPE", LargePhotoActivity.URL_NATIVE);
				startActivity(largeIntent);
			}else{
				showPicSelectView();
			}
			break;
		case R.id.tv_preview_tips:
			// The hint text behaves exactly like tapping the image.
			ivUploadImg.performClick();
			break;
		case R.id.tv_reupload:
			showPicSelectView();
			break;
		case R.id.btn_commite:
			//-----------------只有当小两口返现时，才需要填写单桌价和桌数---------------------------------
			if("1".equals(mOrderItem.goods_type)){
				if(TextUtils.isEmpty(edtTablePrice.getText().toString())){
					Toast.makeText(this, "请填写单桌价", Toast.LENGTH_SHORT).show();
					break;
				}
				if(TextUtils.isEmpty(edtTableNum.getText().toString())){
					Toast.makeText(this, "请填写宴会桌数", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			//-----------------只有当小两口返现时，才需要填写单桌价和桌数---------------------------------
			if(!isHaveImg){
				Toast.makeText(this, "请选择收据或合同凭证图片", Toast.LENGTH_SHORT).show();
			}else{
				applyCashBack();
			}
			break;
		}
	}
	
	private void applyCashBack() {
		mProgress.showProgress();
		// The network call runs off the UI thread. Its outcome comes back only through mHandler
		// messages.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uid", PreferencesData.getUid(ApplyCashBack.this));
				map.put("user_mobile", PreferencesData.getUserPhone(ApplyCashBack.this));
				if(mOrderItem != null){
					map.put("order_id", mOrderItem.oid);
				}
				// The goods type is sent so the server can tell the percentage case from the
				// fixed-amount case.
				map.put("gtype", mOrderItem.goods_type);
				////----------------------只有当小两口返现时才添加-----------------------------------
				if("1".equals(mOrderItem.goods_type)){
					map.put("table_price", edtTablePrice.getText().toString().trim());
					map.put("table_num", edtTableNum.getText().toString().trim());
				}
				//////--------------------------------------------------------------------------
				String jsonString = mGson.toJson(map);
				MyLog.i(TAG, "_ReqStr>>" + jsonString);
				// The photo file at mPicPath is sent together with the JSON form. An empty reply
				// counts as failure.
				String resultStr = mHttpWork.applyCashBack(mPicPath, jsonString);
				MyLog.i(TAG, "_ResStr>>" + resultStr);
				if (!TextUtils.isEmpty(resultStr)) {
					String type = SystemUtils.ParseJson(resultStr, "type");
					if (!TextUtils.isEmpty(type)) {
						// Only a "type" value of "2" counts as success. A missing type or any
						// other value reports failure.
						if (type.equals("2")) {
							mHandler.sendEmptyMessage(APPLY_CASH_BACK_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(APPLY_CASH_BACK_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(APPLY_CASH_BACK_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(APPLY_CASH_BACK_FAILED);
				}
			}
		}.start();
	}

	private void showPicSelectView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vContent = inflater.inflate(R.layout.view_upload_pic, null);
		LinearLayout vCamera = (LinearLayout) vContent.findViewById(R.id.layout_photo_camera);
		vCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera needs mounted external storage because its output goes to the cache
				// file there.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					if ((mPopDialog != null) && (mPopDialog.isShowing())) {
						mPopDialog.dismiss();
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size image straight into mCameraPath, and
					// onActivityResult picks it up there.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
					startActivityForResult(intent, 107);
				} else {
					Toast.makeText(ApplyCashBack.this, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
				}
			}
		});
		LinearLayout vBucket = (LinearLayout) vContent.findViewById(R.id.layout_photo_bucket);
		vBucket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((mPopDialog != null) && (mPopDialog.isShowing())) {
					mPopDialog.dismiss();
				}
				Intent intent = new Intent(ApplyCashBack.this, SelectPhotoList.class);
				intent.putExtra("photo_mode", Value.PHOTO_SINGLE);
				// Single-photo mode keeps the returned list to one entry, which request 108 relies
				// on.
				startActivityForResult(intent, 108);
			}
		});
		Button btnCancel = (Button) vContent.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((mPopDialog != null) && (mPopDialog.isShowing())) {
					mPopDialog.dismiss();
				}
			}
		});
		showBottomView(vContent);
	}

	public void showBottomView(View vContent) {
		// A fresh dialog is built on each call and replaces mPopDialog, which the three option
		// handlers close.
		mPopDialog = new Dialog(this, R.style.style_bottom_dialog_anim);
		mPopDialog.setContentView(vContent);
		mPopDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = mPopDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// Anchored to the bottom edge at full width, with its height following the content.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(layoutParams);
		mPopDialog.show();
	}
	
	public static int readPicAngle(String path) {
		int degree = 0;
		try {
			// Only the three pure rotation tags map to angles. Any other tag, or an IOException,
			// yields 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			default:
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		MyLog.i(TAG, "Angle>>" + angle);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotates about the origin and builds a new bitmap with filtering on. Width and height
		// swap for 90 and 270 degrees.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	private void compressBm() {
		mProgress.showProgress();
		mProgress.setText("正在处理图片");
		new Thread() {
			@Override
			public void run() {
				// mPicPath is replaced by the path PicUtils returns, and setImgView(true) then
				// reads from that path.
				mPicPath = PicUtils.compressBm(mPicPath);
				mHandler.sendEmptyMessage(LOAD_PIC_FINISH);
			}
		}.start();
	}
}
