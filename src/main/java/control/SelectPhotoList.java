/*
 * Lists the device's image albums, each with a cover thumbnail. Tapping an album opens
 * SelectPhotoDetail for it, and the photos picked there are passed back to this screen's caller.
 * onCreate sets up the list and starts a worker thread. The worker reads distinct bucket ids and
 * names from the media store, finds each bucket's newest image id and sorts the buckets by it. It
 * then posts to mHandler, which either attaches the adapter or shows the empty view. mBucketList
 * is filled by the worker and read by the adapter and the click listener.
 */
package control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import commons.ImageAsync;
import commons.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import xlk.market.R;

//选择相册
public class SelectPhotoList extends BaseActivity {
	// 记录选择的类型
	private int show_type = -1;
	// 打开目录
	private final int OPEN_DETAIL = 100;
	// cursor个数为空
	private final int CURSOR_COUNT_ZERO = 0;
	// 相册适配器
	private MyBucket BucketAdapter;
	// 显示相册名称list
	private ListView mListView;
	// 相册列表
	private final String[] BUCKET_PROJECTION_IMAGES = new String[] {
			Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME };
	// 查询的cursor.uri
	final Uri uriImages = Media.EXTERNAL_CONTENT_URI.buildUpon()
			.appendQueryParameter("distinct", "true").build();
	// 相册集合
	private ArrayList<bucketItem> mBucketList = new ArrayList<SelectPhotoList.bucketItem>();
	/**
	 * Shared loader from ImageAsync.getInstance; getView passes it each album's photo_id to draw
	 * the cover.
	 */
	private ImageAsync mImageAsync;

	// 界面处理
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so the worker posts here instead of touching views. OPEN_DETAIL
		// means mBucketList is filled and sorted; CURSOR_COUNT_ZERO means the album query returned
		// no rows.
		public void handleMessage(Message msg) {
			if (msg.what == OPEN_DETAIL) {
				// The adapter is attached only once loading is done, so the list never shows a
				// partly built mBucketList.
				mListView.setAdapter(BucketAdapter);
				BucketAdapter.notifyDataSetChanged();
				removeProgress();
			} else if (msg.what == CURSOR_COUNT_ZERO) {
				showEmptyView("没有发现相册");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_photo_list);
		setTitle("选择相册");
		// Stays -1 when the caller sends none; onActivityResult returns it unchanged with the
		// chosen photos.
		show_type = getIntent().getIntExtra("show_type", -1);
		// 通过单例模式加载图片
		mImageAsync = ImageAsync.getInstance(this);
		mListView = (ListView) findViewById(R.id.istView);
		// 相册适配器
		BucketAdapter = new MyBucket(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 启动选择图片
				Intent intent = new Intent(SelectPhotoList.this,
						SelectPhotoDetail.class);
				// 通过这两个参数获取图片
				intent.putExtra("limit", getIntent().getIntExtra("limit", -1));
				// The bucket id is sent as a string, made by appending "" to the long. The
				// caller's "limit" and "photo_mode" are passed through, defaulting to -1 and
				// Value.PHOTO_MULTIPLE.
				intent.putExtra("_ID", mBucketList.get(position).bucket_id
						+ "");
				intent.putExtra("bucket_name",
						mBucketList.get(position).bucketName);
				int mode = getIntent().getIntExtra("photo_mode", Value.PHOTO_MULTIPLE);
				intent.putExtra("photo_mode", mode);
				// OPEN_DETAIL doubles as the request code that onActivityResult matches.
				startActivityForResult(intent, OPEN_DETAIL);
			}
		});
		showProgress();
		setProgressText("正在加载相册列表");
		// The media queries run off the main thread; on success mHandler removes the progress
		// shown above.
		new Thread() {
			public void run() {
				initData();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves this list open. An empty "photoList" closes it without
		// setting a result. A non-empty one is forwarded with show_type as RESULT_OK.
		if (data != null) {
			if (requestCode == OPEN_DETAIL) {
				String photoJson = data.getStringExtra("photoList");
				if (TextUtils.isEmpty(photoJson)) {
					finish();
				} else {
					Intent in = new Intent();
					in.putExtra("photoList", photoJson);
					in.putExtra("show_type", show_type);
					setResult(RESULT_OK, in);
					finish();
				}
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 查询相册
		Cursor cursor = getContentResolver().query(uriImages,
				BUCKET_PROJECTION_IMAGES, null, null, null);
		// A null cursor skips to the cover pass with an empty list, so sortForAddDate still posts
		// OPEN_DETAIL and an empty list is shown rather than the empty view.
		if (cursor != null) {
			if (cursor.getCount() <= CURSOR_COUNT_ZERO) {
				cursor.close();
				// Returning here skips sortForAddDate, so only the empty-view message is posted.
				mHandler.sendEmptyMessage(CURSOR_COUNT_ZERO);
				return;
			} else {
				cursor.moveToFirst();
				do {
					// photo_id starts at 0 and is filled by the cover pass below.
					mBucketList.add(new bucketItem(cursor.getLong(0), 0, cursor
							.getString(1)));
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		// 查询最近照片
		for (int i = 0; i < mBucketList.size(); i++) {
			// Each bucket's newest image by DATE_ADDED is queried. "limit 1" is appended to the
			// sort order so at most one row comes back, and its _ID becomes the bucket's photo_id.
			final String[] PROJECTION_RECENT = new String[] {
					Media._ID,
					Media.DATE_ADDED,
					Media.BUCKET_ID, };
			// The bucket id is concatenated into the selection string, not passed as a selection
			// argument.
			Cursor cur = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					PROJECTION_RECENT,
					Media.BUCKET_ID + " = " + mBucketList.get(i).bucket_id,
					null, Media.DATE_ADDED + " desc limit 1");
			if (cur != null) {
				cur.moveToFirst();
				do {
					mBucketList.get(i).photo_id = cur.getLong(0);
				} while (cur.moveToNext());
				cur.close();
			}
		}
		// sortForAddDate also posts OPEN_DETAIL, so it has to stay the last loading step.
		sortForAddDate();
	}

	/**
	 * 排序 根据最近照片ID倒序排列
	 */
	private void sortForAddDate() {
		// Sorts by photo_id, descending. Example: item_1 = 57 and item_2 = 120 give 120 - 57 = 63
		// > 0, so 120 comes first. Equal ids give 0.
		Comparator<bucketItem> comparatorID = new Comparator<bucketItem>() {
			public int compare(bucketItem item_1, bucketItem item_2) {
				if (item_1.photo_id == item_2.photo_id) {
					return (int) (item_1.photo_id - item_2.photo_id);
				} else {
					return (int) (item_2.photo_id - item_1.photo_id);
				}
			}
		};
		Collections.sort(mBucketList, comparatorID);
		mHandler.sendEmptyMessage(OPEN_DETAIL);
	}

	/* 相册列表适配器 */
	private class MyBucket extends BaseAdapter {
		/**
		 * Used only to inflate row layouts.
		 */
		private Context mContext;

		public MyBucket(Context context) {
			mContext = context;
		}
		@Override
		public int getCount() {
			return mBucketList.size();
		}
		@Override
		public bucketItem getItem(int position) {
			return mBucketList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its views cached in a ViewHolder tag only when convertView is
			// null; recycled rows reuse the cached holder.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.select_photo_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.bucket = (ImageView) convertView.findViewById(R.id.bucket);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mBucketList.get(position).bucketName);
			mImageAsync.displayImage(mBucketList.get(position).photo_id,
					holder.bucket, 0);
			return convertView;
		}

		private final class ViewHolder {
			public ImageView bucket;
			public TextView title;
		}
	}

	/** 存储相册信息的类 */
	private final class bucketItem {
		/**
		 * One album: its display name, its bucket id and the id of its newest image, all written
		 * by initData on the worker thread.
		 */
		String bucketName = "";
		// 相册ID
		long bucket_id;
		// 最近照片ID
		long photo_id;

		/** 相册信息构造函数 */
		public bucketItem(long _id, long mphoto_id, String name) {
			bucketName = name;
			bucket_id = _id;
			photo_id = mphoto_id;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
