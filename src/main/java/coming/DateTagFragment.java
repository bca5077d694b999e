/*
 * Shows one topic's goods from the ComingItem passed in its arguments, with a topic header, a
 * footer button that opens a web page, and a ComingSoneAdapter for the rows. When that topic has
 * no goods, an empty view is shown instead and no list is built. The adapter starts a login screen
 * for users without a uid, and the position it passes along comes back here in onActivityResult.
 * That result triggers an add-reminder request on a worker thread, and mHandler then shows the
 * result and broadcasts a refresh action.
 */
package coming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import bean.ComingItem;
import bean.GoodsItem;

import com.google.gson.Gson;

import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;
import java.util.HashMap;

import main.MainActivity;
import main.WebViewActivity;

import network.HttpWork;

import xlk.market.R;

public class DateTagFragment extends BaseFragment {

	private static final String TAG = DateTagFragment.class.getSimpleName();
	private MainActivity mainActivity;
	private ListView mListView;
	public ComingSoneAdapter mListAdapter;
	public ComingItem mComingItem;
	private HttpWork mHttpWork;
	private Gson mGson = new Gson();
	public static final String KEY_GOODS_ITEM = "KEY_GOODS_ITEM";
	private static final int CHANGE_REMIND_SUCCESS = 1000;
	private static final int CHANGE_REMIND_FAILED = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		mHttpWork = new HttpWork(mainActivity);
		// onCreate runs before onViewCreated, so initView can rely on mComingItem being set.
		mComingItem = (ComingItem) getArguments().get(KEY_GOODS_ITEM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_frag_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void initView(View pView) {

		// Returns before the list view is looked up, so mListView and mListAdapter stay null for
		// an empty topic.
		if (mComingItem.list == null || mComingItem.list.size() <= 0) {
			showEmptyView(getResources().getString(R.string.today_have_no_data));
			return;
		}

		mListView = (ListView) pView.findViewById(R.id.list_view_market);

		// head
		View vHead = View.inflate(mainActivity, R.layout.view_today_theme,
				null);
		TextView tvTopicDesc = (TextView) vHead.findViewById(R.id.tv_topic_name);
		tvTopicDesc.setText(mComingItem.topic);
		TextView tvStartEndTime = (TextView) vHead.findViewById(R.id.tv_start_end_time);
		tvStartEndTime.setText(mComingItem.start_end_time);
		// Header and footer are added before setAdapter, which ListView on older platform versions
		// requires.
		mListView.addHeaderView(vHead);

		// foot
		View vFoot = View.inflate(mainActivity,
				R.layout.view_list_bottom_button, null);
		Button btnLoadMore = (Button) vFoot.findViewById(R.id.btn_load_more);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tongji.jj_01_01_06_1(mainActivity);
				Intent _MoreIntent = new Intent(mainActivity,
						WebViewActivity.class);
				_MoreIntent.putExtra("URL_TO_SHOW",
						"http://m.market.example/list.html");
				_MoreIntent.putExtra("WEB_VIEW_TITLE", "全部商家");
				startActivity(_MoreIntent);
			}
		});
		mListView.addFooterView(vFoot);

		// tj_position becomes the adapter's day index, which chooses which Tongji call its toggle
		// taps record.
		mListAdapter = new ComingSoneAdapter(this, mComingItem.tj_position);
		// The adapter empties the list it is given, so it gets a clone and mComingItem.list keeps
		// its rows in the same order, which lets remind look up items by the same position.
		mListAdapter.setList((ArrayList<GoodsItem>) mComingItem.list.clone());
		mListView.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the login screen returns the expected result code and an intent; a
		// missing position defaults to -1 and is ignored.
		if (requestCode == Constants.ADD_GOODS_REMIND_REQ
				&& resultCode == Constants.ADD_GOODS_REMIND_RES
				&& data != null) {
			int _Position = data.getIntExtra(
					ComingSoneAdapter.KEY_ADD_REMIND_POSITION, -1);
			if (_Position > -1) {
				remind(_Position);
			}
		}
	}

	/**
	 * 添加提醒
	 * 
	 * @param pPosition
	 *            商品在列表中的位置
	 */
	private void remind(final int pPosition) {
		// The progress indicator stays up until mHandler handles the result message.
		showProgress();
		new Thread() {
			public void run() {
				HashMap<String, Object> _Req = new HashMap<String, Object>();
				_Req.put("uid", PreferencesData.getUid(mainActivity));
				// The position indexes mComingItem.list, which has the same order as the adapter's
				// rows.
				_Req.put("pid", mComingItem.list.get(pPosition).pid);
				_Req.put("ontime_id", mComingItem.topid);
				_Req.put("channel", "2");
				// Always 1, so this path can only add a reminder, never remove one.
				_Req.put("operate", 1);
				String _ReqStr = mGson.toJson(_Req);
				MyLog.i(TAG, _ReqStr);
				String _ResJson = mHttpWork.addOrDeleteRemind(_ReqStr);
				MyLog.i(TAG, _ResJson);
				String _Type = SystemUtils.ParseJson(_ResJson, "type");
				if ("2".equals(_Type)) {
					mHandler.sendEmptyMessage(CHANGE_REMIND_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(CHANGE_REMIND_FAILED);
				}
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the progress indicator for every message, whatever its type.
			removeProgress();
			switch (msg.what) {
			case CHANGE_REMIND_SUCCESS:
				Toast.makeText(mainActivity, "添加提醒成功！",
						Toast.LENGTH_LONG).show();
				break;
			case CHANGE_REMIND_FAILED:
				Toast.makeText(mainActivity, "添加提醒失败！", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
			// Sent after success and after failure alike, so listeners for this action refresh in
			// both cases.
			Intent _Intent = new Intent("ACTION_REFRESH_COMING_FRAG");
			mainActivity.sendBroadcast(_Intent);
		};
	};
}
