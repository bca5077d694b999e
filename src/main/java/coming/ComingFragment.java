/*
 * Shows upcoming goods grouped by start date as a swipeable pager with four date tabs above it.
 * onCreate creates the HTTP helper and registers a receiver for ACTION_REFRESH_COMING_FRAG.
 * onViewCreated binds the views and calls getData, which fetches the list on a worker thread and
 * reports back through mHandler. On success initData fills the tab labels from the first four
 * items and installs a FragPageAdapter that makes one DateTagFragment per item; on failure a retry
 * button is shown. Tab taps and indicator page changes both reach dealTitleColor, which highlights
 * the current tab and uses mIsClick to choose between two Tongji calls.
 */
package coming;

import Interface.ViewPagerSelected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import bean.ComingItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import control.UnderlinePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import main.LoginActivity;
import main.MainActivity;

import mypage.RemindList;

import network.HttpWork;

import xlk.market.R;

public class ComingFragment extends BaseFragment implements View.OnClickListener
{
	private static final String TAG = ComingFragment.class.getSimpleName();

	/**
	 * Message codes the worker thread sends to mHandler.
	 */
	private static final int GET_DATA_SUCCESS = 1000;
	private static final int GET_DATA_FAILED = 2000;

	private UnderlinePageIndicator mPageIndicator;
	private ViewPager vpComingSone;
	private TextView tvFirst, tvSecond, tvThird, tvForth;

	/**
	 * Written by the worker thread in getData and read on the main thread by initData once
	 * GET_DATA_SUCCESS arrives.
	 */
	private ArrayList<ComingItem> mItem;
	private FragPageAdapter mFragAdapter;
	private HttpWork mHttpWork;
	private Gson mGson;
	private MainActivity mainActivity;
	/**
	 * Set by a tab tap and cleared at the end of dealTitleColor, so dealTitleColor can tell a
	 * tapped page change from any other.
	 */
	private boolean mIsClick;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		mainActivity = (MainActivity) getActivity();
		mHttpWork = new HttpWork(mainActivity);
		mGson = new Gson();
		// Paired with the unregister call in onDestroy, so the receiver stays attached to the
		// activity for the fragment's whole life, not just while its view exists.
		registerBroadcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		return inflater.inflate(R.layout.comming_frag_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);

		// Runs after initView so the tab views and pager exist before results reach initData.
		getData();
	}

	public void getData()
	{
		showProgress();

		new Thread()
		{
			@Override
			public void run()
			{
				HashMap<String, Object> _Req = new HashMap<String, Object>();
				// uid is sent only when one is stored; with none, the request body is an empty
				// JSON object.
				if (!TextUtils.isEmpty(PreferencesData.getUid(mainActivity)))
				{
					_Req.put("uid", PreferencesData.getUid(mainActivity));
				}
				String _ReqStr = mGson.toJson(_Req);
				MyLog.i(TAG, "_ReqStr>>" + _ReqStr);
				String _ResJson = mHttpWork.getComingGoodsList(_ReqStr);
				MyLog.i(TAG, "_ResJson>>" + _ResJson);

				// Success needs type "2" and a non-empty date_goods_list; every other outcome,
				// including an empty list, becomes GET_DATA_FAILED.
				if ("2".equals(SystemUtils.ParseJson(_ResJson, "type")))
				{
					Type _Type = new TypeToken<ArrayList<ComingItem>>()
					{
					}.getType();
					mItem = mGson.fromJson(SystemUtils.ParseJson(_ResJson, "date_goods_list"), _Type);
					if (mItem != null && mItem.size() > 0)
					{
						mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
					}
					else
					{
						mHandler.sendEmptyMessage(GET_DATA_FAILED);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(GET_DATA_FAILED);
				}
			}
		}.start();
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// isFinish comes from BaseFragment; when it returns true the message is ignored and no
			// views are touched.
			if (!isFinish())
			{
				removeProgress();
				switch (msg.what)
				{
				case GET_DATA_SUCCESS:
					initData();

					break;
				case GET_DATA_FAILED:
					// The retry button calls getData again, which shows the progress indicator and
					// restarts the fetch.
					showBtnWithTipsView(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							getData();
						}
					}, mainActivity.getResources().getString(R.string.refresh), getActivity().getResources().getString(R.string.load_data_failed));
					break;

				default:
					break;
				}
			}
		};
	};

	private void initData()
	{
		// At least four items are needed because the four tab labels read indices 0 to 3. A list
		// of one to three items passes the success check in getData but ends here with the failure
		// toast.
		if (mItem != null && mItem.size() > 3)
		{
			tvFirst.setText(mItem.get(0).start_date);
			tvSecond.setText(mItem.get(1).start_date);
			tvThird.setText(mItem.get(2).start_date);
			tvForth.setText(mItem.get(3).start_date);

			// The adapter keeps the same list object and pages through every item, so items past
			// the fourth still get pages, though they have no tab.
			mFragAdapter = new FragPageAdapter(getFragmentManager(), mItem);
			vpComingSone.setAdapter(mFragAdapter);

			mPageIndicator.setViewPager(vpComingSone);

			mPageIndicator.setViewPagerSelected(new ViewPagerSelected()
			{
				@Override
				public void BeSelected(int position)
				{
					dealTitleColor(position);
				}
			});

			// Highlights the first tab at start; mIsClick is false here, so jj_01_01_02_2 is the
			// call made.
			dealTitleColor(0);
		}
		else
		{
			Toast.makeText(mainActivity, getResources().getString(R.string.load_data_failed), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view)
	{
		// Adds the reminder icon to the activity's title bar each time the view is built.
		addRightMenu();

		tvFirst = (TextView) view.findViewById(R.id.tv_fist);
		tvFirst.setOnClickListener(this);

		tvSecond = (TextView) view.findViewById(R.id.tv_second);
		tvSecond.setOnClickListener(this);

		tvThird = (TextView) view.findViewById(R.id.tv_third);
		tvThird.setOnClickListener(this);

		tvForth = (TextView) view.findViewById(R.id.tv_forth);
		tvForth.setOnClickListener(this);

		vpComingSone = (ViewPager) view.findViewById(R.id.view_pager_coming);

		mPageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.ulpi_biz_wed);
		mPageIndicator.setPadding(getResources().getDimension(R.dimen.ur_text_size_5_3));
	}

	public void addRightMenu()
	{
		// Skips the menu when the fragment is not attached to an activity.
		if (getActivity() != null)
		{
			mainActivity.addMenu(R.drawable.title_icon_remind, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Tongji.jj_01_01_01_1(getActivity());
					onRightTitleIconClick();
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{

		// Set before changing pages so that the next dealTitleColor call takes the tap branch.
		mIsClick = true;
		switch (v.getId())
		{
		case R.id.tv_fist:
			vpComingSone.setCurrentItem(0);
			break;
		case R.id.tv_second:
			vpComingSone.setCurrentItem(1);
			break;
		case R.id.tv_third:
			vpComingSone.setCurrentItem(2);
			break;
		case R.id.tv_forth:
			vpComingSone.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	private void onRightTitleIconClick()
	{
		// With a stored uid the icon opens RemindList. Without one it opens LoginActivity and
		// passes KEY_FROM_REMIND_LIST_ICON as KEY_FROM_WHERE.
		if (!TextUtils.isEmpty(PreferencesData.getUid(mainActivity)))
		{
			Intent _Intent = new Intent(mainActivity, RemindList.class);
			startActivity(_Intent);
		}
		else
		{
			Intent _Intent = new Intent(mainActivity, LoginActivity.class);
			_Intent.putExtra("KEY_FROM_WHERE", LoginActivity.KEY_FROM_REMIND_LIST_ICON);
			startActivity(_Intent);
		}
	}

	private class FragPageAdapter extends FragmentStatePagerAdapter
	{

		ArrayList<ComingItem> mItems = new ArrayList<ComingItem>();

		public FragPageAdapter(FragmentManager fm, ArrayList<ComingItem> pItems)
		{
			super(fm);
			mItems = pItems;
		}

		@Override
		public int getCount()
		{
			return mItems.size();
		}

		@Override
		public DateTagFragment getItem(int position)
		{
			DateTagFragment _TagFrag = new DateTagFragment();

			Bundle _Bundle = new Bundle();
			ComingItem _Item = mItems.get(position);
			// Writes the pager index into the item's tj_position before putting it in the
			// arguments; the change also lands on the shared object in mItem.
			_Item.tj_position = position;
			_Bundle.putSerializable("KEY_GOODS_ITEM", _Item);

			_TagFrag.setArguments(_Bundle);

			return _TagFrag;
		}

		/**
		 * Returning POSITION_NONE makes the pager treat every page as changed whenever a data-set
		 * change is announced, so pages are rebuilt rather than reused.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}

	/**
	 * Resets all four tabs to the dimmed color, then brightens the one at pIndex; an index above 3
	 * leaves every tab dimmed. Each case makes its _1 Tongji call after a tap and its _2 call
	 * otherwise. The flag is cleared at the end, so the next change counts as untapped unless
	 * another tap sets it.
	 */
	private void dealTitleColor(int pIndex)
	{
		tvFirst.setTextColor(getResources().getColor(R.color.percent_60_white));
		tvSecond.setTextColor(getResources().getColor(R.color.percent_60_white));
		tvThird.setTextColor(getResources().getColor(R.color.percent_60_white));
		tvForth.setTextColor(getResources().getColor(R.color.percent_60_white));
		switch (pIndex)
		{
		case 0:
			if (mIsClick)
			{
				Tongji.jj_01_01_02_1(mainActivity);
			}
			else
			{
				Tongji.jj_01_01_02_2(mainActivity);
			}
			tvFirst.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 1:
			if (mIsClick)
			{
				Tongji.jj_01_01_03_1(mainActivity);
			}
			else
			{
				Tongji.jj_01_01_03_2(mainActivity);
			}
			tvSecond.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 2:
			if (mIsClick)
			{
				Tongji.jj_01_01_04_1(mainActivity);
			}
			else
			{
				Tongji.jj_01_01_04_2(mainActivity);
			}
			tvThird.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 3:
			if (mIsClick)
			{
				Tongji.jj_01_01_05_1(mainActivity);
			}
			else
			{
				Tongji.jj_01_01_05_2(mainActivity);
			}
			tvForth.setTextColor(getResources().getColor(R.color.text_white));
			break;

		default:
			break;
		}
		mIsClick = false;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		// Any broadcast of ACTION_REFRESH_COMING_FRAG makes the fragment reload its list through
		// getData.
		public void onReceive(Context context, Intent intent)
		{
			String _Action = intent.getAction();
			if ("ACTION_REFRESH_COMING_FRAG".equals(_Action))
			{
				getData();
			}
		}
	};

	private void registerBroadcastReceiver()
	{
		IntentFilter _Filter = new IntentFilter();
		_Filter.addAction("ACTION_REFRESH_COMING_FRAG");
		mainActivity.registerReceiver(mBroadcastReceiver, _Filter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the receiver that onCreate registered on the same activity, so it is not left
		// attached after the fragment is destroyed.
		if (mBroadcastReceiver != null){
			mainActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}
}
