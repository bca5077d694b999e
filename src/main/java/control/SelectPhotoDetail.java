/*
 * Lists the images of one media bucket in a square-cell grid, lets the user check one or several,
 * and returns the chosen id/path pairs as JSON in the "photoList" result extra. It reads the
 * intent extras "bucket_name", "limit", "photo_mode" and "_ID". A worker thread queries MediaStore
 * into PhotoDetailList, and a main-thread Handler then attaches the adapter. Selection lives in
 * two structures that the click handler keeps in step: mPhotoCheckList holds ids for drawing check
 * overlays, and PhotoSelectedInfor holds the maps that are returned.
 */
package control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageAsync;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import xlk.market.R;

public class SelectPhotoDetail extends BaseActivity {
    private ArrayList<Long> mPhotoCheckList = new ArrayList<Long>();
    /**
     * Each map holds "photoId", the id as a string, and "path"; Gson serializes the whole list for
     * the result.
     */
    private ArrayList<HashMap<String, String>> PhotoSelectedInfor = new ArrayList<HashMap<String, String>>();
    private GridView mGridView;
    private ImageAsync mImageAsync;
    /**
     * Side length in pixels of each square grid cell, set by initGridViewSize before any cell is
     * built.
     */
    private int GridViewWidth;
    
    private MyPhotoList mAdapter;
    private ArrayList<PhotoItem> PhotoDetailList = new ArrayList<PhotoItem>();
    
    private int mSelectMode = 0;
    /**
     * Only values above 0 cap the selection, since the check requires photoLimit > 0.
     */
    private int photoLimit = -1;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.select_photo_detail);
        setTitle(getIntent().getStringExtra("bucket_name"));
        
        photoLimit = getIntent().getIntExtra("limit", -1);
        
        mImageAsync = ImageAsync.getInstance(SelectPhotoDetail.this);
     
        // Finishing with nothing checked only shows a toast. Otherwise the result is set to
        // RESULT_OK and the activity closes.
        addMenu(R.drawable.finish_icon, new View.OnClickListener(){
        	@Override
			public void onClick(View v){
        		if (mPhotoCheckList.size() <= 0) {
					Toast.makeText(SelectPhotoDetail.this, "请至少选择一张照片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("photoList", new Gson().toJson(PhotoSelectedInfor));
					setResult(Activity.RESULT_OK, intent);
					SelectPhotoDetail.this.finish();
				}
        	}
        });
        
        //200: 多选, 100: 单选
        mSelectMode = getIntent().getIntExtra("photo_mode", Value.PHOTO_MULTIPLE);
        mGridView = (GridView) findViewById(R.id.grid_view);
        
        //自适应页面
        initGridViewSize();
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Clicks can only arrive after the adapter is set, which happens once loading has
				// finished.
				PhotoItem info = PhotoDetailList.get(position);
				
				if (mSelectMode == Value.PHOTO_MULTIPLE) {
					if (mPhotoCheckList.contains(info.ID)) {
						// info.ID is a primitive long, so this call boxes to Long and uses
						// remove(Object) rather than the index overload.
						mPhotoCheckList.remove(info.ID);
						removeMap(info.ID);
					} else {
						//检测是否超过上限
						if (photoLimit > 0 && mPhotoCheckList.size()>=photoLimit) {
							Toast.makeText(SelectPhotoDetail.this, "所选照片最多只能是"+photoLimit+"张", Toast.LENGTH_SHORT).show();
							return;
						}
						
						mPhotoCheckList.add(info.ID);
						addMap(info.ID, info.path);
					}
					
					if (mPhotoCheckList.size() <= 0) {
						setTitle(getIntent().getStringExtra("bucket_name"));
					} else {
						setTitle("已选"+mPhotoCheckList.size()+"张");
					}
				} else if (mSelectMode == Value.PHOTO_SINGLE) {
					// Single mode replaces the whole selection. The title is not updated, and
					// clicking the same photo again keeps it checked.
					mPhotoCheckList.clear();
					mPhotoCheckList.add(info.ID);
					PhotoSelectedInfor.clear();
					addMap(info.ID, info.path);
				}
				
				mAdapter.notifyDataSetChanged();
			}
			
        });
        initPhotoList(SelectPhotoDetail.this);
	}
	
	private void initGridViewSize() {
		int screenWidth = Constants.screenWidth;
		int imgSpace = (int) SystemUtils.dip2px(SelectPhotoDetail.this, 5);
		
		int columns = 0;
		// Below 480 px gives 2 columns, 480–640 gives 3 and above 640 gives 4. If the 5dp gap is
		// 10 px, a 720 px screen gives (720 - 30) / 4 = 172 px cells.
		if (screenWidth>=480 && screenWidth<=640) {
			columns = 3;
		} else if(screenWidth>640) {
			columns = 4;
		} else if(screenWidth<480) {
			columns = 2;
		}

		GridViewWidth = (screenWidth-imgSpace*(columns-1))/columns;
		
		mGridView.setNumColumns(columns);
		mGridView.setHorizontalSpacing(imgSpace);
		mGridView.setVerticalSpacing(imgSpace);
	}
	
	/**
	 * Matches by the string form of the id and removes only the first matching map.
	 */
	private void removeMap(long photoId) {
		for (int i=0; i<PhotoSelectedInfor.size(); ++i) {
			HashMap<String, String> photoMap = PhotoSelectedInfor.get(i);
			if (photoMap.get("photoId").equals(photoId+"")) {
				PhotoSelectedInfor.remove(photoMap);
				break;
			}
		}
	}
	
	/**
	 * Acts as a toggle: an existing entry is removed and nothing is added. The callers only call
	 * it for ids not yet present, so in practice it appends.
	 */
	private void addMap(long photoId, String path) {
		int selcetCount = 0;
		for (int i=0; i<PhotoSelectedInfor.size(); ++i) {
			HashMap<String, String> photoMap = PhotoSelectedInfor.get(i);
			if (photoMap.get("photoId").equals(photoId+"")) {
				PhotoSelectedInfor.remove(photoMap);
				++selcetCount;
				break;
			}
		}
		
		if (selcetCount == 0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("photoId", photoId+"");
			map.put("path", path);
			PhotoSelectedInfor.add(map);
		}
	}
	
	private void initPhotoList(final Context context) {
		showProgress();
		setProgressText("正在加载相册列表");
		
		new Thread() {
			@Override
			public void run() {
				// The bucket id from "_ID" filters the query, and the newest images come first.
				String _ID = getIntent().getStringExtra("_ID");
				
				String[] projection = {
						MediaStore.Images.Media._ID, 		//唯一标识
						MediaStore.Images.Media.DATE_ADDED,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_ID,	//相册ID
						MediaStore.Images.Media.DATA,		//路径
				};

				Cursor cursor = context.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection,
								"bucket_id = ?",
								new String[] { _ID },
								"date_added desc");
				// A null cursor leaves the list empty. SUCCESS is still sent, so the progress
				// indicator is removed and the grid shows nothing.
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							PhotoItem itemInfo = new PhotoItem();
							// Indexes 0 and 5 follow the projection order: _ID and DATA.
							itemInfo.ID = cursor.getLong(0);
							itemInfo.path = cursor.getString(5);
							PhotoDetailList.add(itemInfo);
						} while (cursor.moveToNext());
					}
					
					cursor.close();
				}
				
				// The adapter is created only after this message, so the UI does not read
				// PhotoDetailList while the worker is filling it.
				mHandler.sendEmptyMessage(Value.SUCCESS);
			}
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs where views may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.what == Value.SUCCESS) {
				removeProgress();
				mAdapter = new MyPhotoList(SelectPhotoDetail.this);
				mGridView.setAdapter(mAdapter);
			}
		}
	};
	
	private final class PhotoItem {
		public long ID;
		public String path;
	}
	
	private final class ViewHolder {
		public View  selected;
		public ImageView photo;
	}
	
	private class MyPhotoList extends BaseAdapter {
		private Context mContext;
		
		public MyPhotoList(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return PhotoDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0; the click handler indexes PhotoDetailList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// The first inflation sizes both the photo and the overlay to a GridViewWidth square;
			// their layout params are cast to RelativeLayout.LayoutParams. Recycled views reuse
			// the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.photo_item, null);
				
				holder.selected = convertView.findViewById(R.id.selected);
				
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
				params.height = GridViewWidth;
				params.width = GridViewWidth;
				holder.photo.setLayoutParams(params);
				
				params = (RelativeLayout.LayoutParams) holder.selected.getLayoutParams();
				params.height = GridViewWidth;
				params.width = GridViewWidth;
				holder.selected.setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Long photoId = PhotoDetailList.get(position).ID;
			// Visibility is set on every bind because a recycled view keeps the previous photo's
			// overlay state.
			if (mPhotoCheckList.contains(photoId)) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			
			mImageAsync.displayImage(photoId, holder.photo, 0);
			return convertView;
		}
	}
}
