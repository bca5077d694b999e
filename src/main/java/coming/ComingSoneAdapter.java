/*
 * Shows a list of goods with a remind toggle on each row and syncs that toggle with the server. A
 * tap on the toggle flips the item's is_remind flag in memory first, then sends the new value as
 * the operate field. Turning a reminder off needs confirmation in a dialog, and cancelling the
 * dialog flips the flag back. Network calls run on a new thread each time and report back through
 * mHandler, which flips the flag back again on failure. Users without a uid are sent to
 * NotifyLoginActivity instead, and the hosting fragment gets the result.
 */
package coming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.ComingItem;
import bean.GoodsItem;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageLoader;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import utils.MarketUtils;

import xlk.market.R;

public class ComingSoneAdapter extends BaseAdapter {

	private static final String TAG = ComingSoneAdapter.class.getSimpleName();
	private Activity mContext;
	private Fragment mFrag;
	private ImageLoader mImageLoader;
	/**
	 * Rows owned by the adapter; setList fills it, and the handler and dialog look up rows in it
	 * by position.
	 */
	private ArrayList<GoodsItem> mGoodsList = new ArrayList<GoodsItem>();
	private Resources resources;
	private HttpWork mHttpWork;
	private Gson mGson = new Gson();
	/**
	 * Index chosen by the host; values 0 to 3 each pick a different Tongji call on a toggle tap,
	 * and any other value records nothing.
	 */
	private int mWhichDay = 0;
	public ComingItem mComingItem;
	private static final int CHANGE_REMIND_SUCCESS = 1000;
	private static final int CHANGE_REMIND_FAILED = 2000;
	public static final String KEY_GOODS_ITEM = "KEY_GOODS_ITEM";
	public static final String KEY_ADD_REMIND_POSITION = "KEY_ADD_REMIND_POSITION";// 传入的位置
	/**
	 * Flag values kept in GoodsItem.is_remind and also sent as the request's operate value.
	 */
	private static final String NOT_REMIND = "0";
	private static final String REMIND = "1";

	public ComingSoneAdapter(Fragment pFrag, int pWhichDay) {
		mWhichDay = pWhichDay;
		mFrag = pFrag;
		mContext = pFrag.getActivity();
		resources = pFrag.getResources();
		mImageLoader = ImageLoader.getInstance(mContext);
		mHttpWork = new HttpWork(mContext);
		// The host fragment must have KEY_GOODS_ITEM in its arguments; its topid is sent as
		// ontime_id with every remind request.
		mComingItem = (ComingItem) pFrag.getArguments().get(KEY_GOODS_ITEM);
	}

	public void setList(ArrayList<GoodsItem> list) {
		mGoodsList.clear();
		mGoodsList.addAll(list);
		// The caller's list is emptied after the copy, so callers that still need their data pass
		// a clone.
		list.clear();
	}

	public ArrayList<GoodsItem> getList() {
		return this.mGoodsList;
	}

	@Override
	public int getCount() {
		return mGoodsList.size();
	}

	@Override
	public GoodsItem getItem(int position) {
		return mGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.market_goods_item,
					null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.cash_back = (TextView) convertView
					.findViewById(R.id.cash_back);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.remind_img = (ImageView) convertView
					.findViewById(R.id.remind_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because recycled row views are reused for later positions.
		holder.remind_img.setVisibility(View.VISIBLE);
		final GoodsItem item = mGoodsList.get(position);

		MarketUtils.setCashBackSpanSize(resources, holder.cash_back, item);
		mImageLoader.displayImage(item.img_url_s, holder.image,
				R.drawable.market_item_default_img);
		holder.title.setText(item.sname);

		// Worked example: price "88" with goods_type 1 shows "￥88/桌", with any other type "￥88",
		// and an empty or "0" price shows the negotiable text.
		if (TextUtils.isEmpty(item.price) || "0".equals(item.price)) {
			holder.price.setText("￥面议");
		} else if (item.goods_type == 1) {
			holder.price.setText("￥" + item.price + "/桌");
		} else {
			holder.price.setText("￥" + item.price);
		}

		holder.desc.setText(item.desc);
		if (REMIND.equals(item.is_remind)) {
			holder.remind_img
					.setBackgroundResource(R.drawable.list_remind_cancel);
		} else {
			holder.remind_img.setBackgroundResource(R.drawable.list_remind);
		}

		holder.remind_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mWhichDay) {
				case 0:
					Tongji.jj_01_02_01_1(mContext);
					break;
				case 1:
					Tongji.jj_01_02_02_1(mContext);
					break;
				case 2:
					Tongji.jj_01_02_03_1(mContext);
					break;
				case 3:
					Tongji.jj_01_02_04_1(mContext);
					break;
				}
				// The click listener captures this row's item and position, so it always acts on
				// the row that was tapped.
				dealRemindClikc(item, position);
			}
		});
		return convertView;
	}

	private void dealRemindClikc(GoodsItem pItem, int pPosition) {
		if (!TextUtils.isEmpty(PreferencesData.getUid(mContext))) {
			// The flag is flipped before the branch below, so it is tested against its new value:
			// a row that was reminded now reads NOT_REMIND and asks for confirmation, and one that
			// was not reads REMIND and is sent at once.
			changeImg(pItem);
			if (NOT_REMIND.equals(pItem.is_remind)) {
				cancelRemindDialog(pPosition);
			} else if (REMIND.equals(pItem.is_remind)) {
				remind(pPosition);
			}
		} else {
			Intent _Intent = new Intent(mContext, NotifyLoginActivity.class);
			_Intent.putExtra(KEY_ADD_REMIND_POSITION, pPosition);
			// Started through the fragment so the login result, with the position, reaches
			// DateTagFragment.onActivityResult.
			mFrag.startActivityForResult(_Intent, Constants.ADD_GOODS_REMIND_REQ);
		}
	}

	private void changeImg(GoodsItem pItem) {
		if (REMIND.equals(pItem.is_remind)) {
			pItem.is_remind = NOT_REMIND;
		} else {
			pItem.is_remind = REMIND;
		}
		// Redraws every row so the toggle icon matches the flipped flag.
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView cash_back;
		TextView price;
		TextView desc;
		ImageView remind_img;
	}

	/**
	 * 添加/取消提醒
	 * 
	 * @param pPosition
	 *            商品在列表中的位置
	 */
	private void remind(final int pPosition) {
		// The new thread builds and sends the request, then posts a message to mHandler, which
		// runs on the thread that created the adapter.
		new Thread() {
			public void run() {
				HashMap<String, Object> _Req = new HashMap<String, Object>();
				_Req.put("uid", PreferencesData.getUid(mContext));
				_Req.put("pid", mGoodsList.get(pPosition).pid);
				_Req.put("channel", "2");
				_Req.put("ontime_id", mComingItem.topid);
				// Sends the flag already flipped by changeImg: "1" adds a reminder and "0" removes
				// it.
				_Req.put("operate", mGoodsList.get(pPosition).is_remind);
				String _ReqStr = mGson.toJson(_Req);
				MyLog.i(TAG, "_ReqStr>>" + _ReqStr);
				String _ResJson = mHttpWork.addOrDeleteRemind(_ReqStr);
				MyLog.i(TAG, "_ResJson>>" + _ResJson);
				String _Type = SystemUtils.ParseJson(_ResJson, "type");
				// A response type of "2" counts as success; anything else, including a failed
				// parse, counts as failure.
				if ("2".equals(_Type)) {
					mHandler.sendEmptyMessage(CHANGE_REMIND_SUCCESS);
				} else {
					// Only the failure message carries the position, because only a failure needs
					// the row's flag flipped back.
					Message _Message = new Message();
					_Message.what = CHANGE_REMIND_FAILED;
					_Message.arg1 = pPosition;
					mHandler.sendMessage(_Message);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_REMIND_SUCCESS:
				Toast.makeText(mContext, R.string.oper_success,
						Toast.LENGTH_LONG).show();
				break;
			case CHANGE_REMIND_FAILED:
				Toast.makeText(mContext, R.string.oper_fail, Toast.LENGTH_LONG)
						.show();
				// Checks the position before use, since the list may have been replaced while the
				// request was running.
				if (msg.arg1 >= 0 && mGoodsList != null
						&& mGoodsList.size() > msg.arg1) {
					changeImg(mGoodsList.get(msg.arg1));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Entered with the flag already set to NOT_REMIND, so each button has to settle it.
	 */
	private void cancelRemindDialog(final int pPosition) {
		final MyDialog dialog = new MyDialog(mContext);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.cancel_remind);
		dialog.setLeftButton(mContext.getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel flips the flag back to REMIND and sends nothing.
						changeImg(mGoodsList.get(pPosition));
						dialog.dismiss();
					}
				});
		dialog.setRightButton(mContext.getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// OK sends the request with operate "0".
						remind(pPosition);
						dialog.dismiss();
					}
				});
		dialog.setButtonLight(MyDialog.LEFT_LIGHT);
		dialog.show();
	}
}
