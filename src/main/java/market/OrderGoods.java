/*
 * Shows the cash-back booking screen for the goods item passed in the launching intent.
 * Single-item goods (goods_type 1) get one page, and the tab row is hidden. Any other type gets
 * three pages with tappable tabs labelled by the three cash-back amounts. Tab taps and swipes both
 * end in dealTitleColor, which uses mIsClick to tell them apart for statistics. A login receiver
 * is registered in onCreate and unregistered in onDestroy; on an ACITON_LOGINED broadcast it
 * refreshes the attached pages and reports the user's phone at most once.
 */
package market;

import Interface.ViewPagerSelected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragmentActivity;

import bean.GoodsItem;

import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import control.UnderlinePageIndicator;

import java.util.ArrayList;

import utils.MarketUtils;

import xlk.market.R;

/**
 * 预约界面
 * 
 */

public class OrderGoods extends BaseFragmentActivity {

	/**
	 * Read from the "GoodsItem" intent extra in onCreate. The adapter, the tab setup and onDestroy
	 * all read goods_type from it, so it must be set before the adapter is built.
	 */
	public GoodsItem goodsItem;
	private CashFirstFrag firstFrag;
	/**
	 * Both are CashSecondFrag pages, told apart by their "which" argument (2 or 3). They stay null
	 * for single-item goods, which the login receiver checks before touching them.
	 */
	private CashSecondFrag secondFrag, thirdFrag;
	private ViewPager mViewPager;
	private UnderlinePageIndicator mPageIndicator;
	/**
	 * True only between a tab tap and the next dealTitleColor call, which resets it, so a page
	 * change with no tap before it is counted as a swipe.
	 */
	private boolean mIsClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist. The receiver checks each fragment for null and
		// isAdded, so a broadcast arriving before the pages are attached touches no fragment.
		registerBoradcastReceiver();
		setView(R.layout.order_goods_layout);
		setTitle("预约赢返现");
		goodsItem = (GoodsItem) getIntent().getSerializableExtra("GoodsItem");
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Must follow the read of goodsItem, because the adapter's constructor picks the page
		// count from goods_type.
		mViewPager.setAdapter(new FragPageAdapter(getSupportFragmentManager()));
		if (goodsItem.goods_type != 1) { // 套餐预约
			mPageIndicator = (UnderlinePageIndicator) findViewById(R.id.page_indicator);
			mPageIndicator.setPadding(SystemUtils.dip2px(OrderGoods.this, 22.0F));
			mPageIndicator.setViewPager(mViewPager);
			mPageIndicator.setViewPagerSelected(new ViewPagerSelected() {
				@Override
				public void BeSelected(int position) {
					dealTitleColor(position);
				}
			});
			// Index i ties tab view i, cash-back amount i and pager page i together. For example,
			// tapping tv_second (tag 1) shows page 1, the "which" 2 fragment, labelled with
			// little_order_back.
			int res_id[] = { R.id.tv_fist, R.id.tv_second, R.id.tv_third };
			String price[] = { goodsItem.order_back,
					goodsItem.little_order_back, goodsItem.big_order_back };
			for (int i = 0; i < res_id.length; i++) {
				final TextView text_view = (TextView) findViewById(res_id[i]);
				text_view.setTag(i);
				text_view.setText("返" + price[i]);
				text_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the tab of the page already shown leaves this false, e.g. tag 1
						// while on page 1.
						mIsClick = (Integer) text_view.getTag() != mViewPager.getCurrentItem(); // 点当前项不换页
						int position = (Integer) text_view.getTag();
						mViewPager.setCurrentItem(position);
					}
				});
			}
		} else { // 单品预约
			findViewById(R.id.layout_tab).setVisibility(View.GONE);
		}
		// 已登录时上报手机号
		if (!TextUtils.isEmpty(PreferencesData.getUid(OrderGoods.this))) {
			MarketUtils.reportPhone(OrderGoods.this,
					PreferencesData.getUserPhone(OrderGoods.this),
					goodsItem.online_pid);
		}

	}

	/** 处理title颜色修改 */
	private void dealTitleColor(int pIndex) {
		// Dims all three tabs, then highlights only the one for pIndex and logs a tap or swipe
		// event for it. Any index outside 0 to 2 leaves all three dimmed and logs nothing.
		TextView tv_fist = (TextView) findViewById(R.id.tv_fist);
		TextView tv_second = (TextView) findViewById(R.id.tv_second);
		TextView tv_third = (TextView) findViewById(R.id.tv_third);
		// 修改字体颜色
		tv_fist.setTextColor(getResources().getColor(R.color.percent_60_white));
		tv_second.setTextColor(
				getResources().getColor(R.color.percent_60_white));
		tv_third.setTextColor(getResources().getColor(R.color.percent_60_white));
		switch (pIndex) {
		case 0:
			if (mIsClick) {
				Tongji.yy_02_01_02_1(OrderGoods.this); // 统计点击第一项
			} else {
				Tongji.yy_02_01_02_2(OrderGoods.this); // 统计滑动到第一项
			}
			tv_fist.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 1:
			if (mIsClick) {
				Tongji.yy_02_01_03_1(OrderGoods.this); // 统计点击第二项
			} else {
				Tongji.yy_02_01_03_2(OrderGoods.this); // 统计滑动到第二项
			}
			tv_second.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 2:
			if (mIsClick) {
				Tongji.yy_02_01_04_1(OrderGoods.this); // 统计点击第三项
			} else {
				Tongji.yy_02_01_04_2(OrderGoods.this); // 统计滑动到第三项
			}
			tv_third.setTextColor(getResources().getColor(R.color.text_white));
			break;
		default:
			break;
		}
		// Cleared after every call, so the next page change counts as a swipe unless another tap
		// sets it first.
		mIsClick = false;
	}

	/**
	 * Builds its fragment list once, in the constructor: one page for goods_type 1, three
	 * otherwise. It stores each page in the activity's fields so the login receiver can refresh
	 * them.
	 */
	private class FragPageAdapter extends FragmentPagerAdapter {

		public ArrayList<Fragment> mFragList = new ArrayList<>();

		public FragPageAdapter(FragmentManager fm) {
			super(fm);

			// 第一项
			firstFrag = new CashFirstFrag();
			mFragList.add(firstFrag);
			if (goodsItem.goods_type != 1) { // 套餐

				// 第二项
				secondFrag = new CashSecondFrag();
				Bundle bundle_second = new Bundle();
				bundle_second.putInt("which", 2);
				secondFrag.setArguments(bundle_second);
				// 第三项
				thirdFrag = new CashSecondFrag();
				Bundle bundle_third = new Bundle();
				bundle_third.putInt("which", 3);
				thirdFrag.setArguments(bundle_third);

				mFragList.add(secondFrag);
				mFragList.add(thirdFrag);
			}
		}

		@Override
		public int getCount() {
			return mFragList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragList.get(position);
		}

		/**
		 * Left empty, so a page scrolled out of range is not detached by the default adapter
		 * behaviour.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出页面统计
		if (goodsItem.goods_type == 1) { // 单品
			Tongji.yy_01_01_01_1(OrderGoods.this);
		} else { // 套餐
			Tongji.yy_02_01_01_1(OrderGoods.this);
		}
		if (loginBroadcastReceiver != null) {
			unregisterReceiver(loginBroadcastReceiver);
		}
		// Cleared after the receiver is unregistered, so the activity no longer holds the page
		// fragments.
		firstFrag = null;
		secondFrag = null;
		thirdFrag = null;
	}

	private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes each attached page. The phone is reported from the second page's branch,
			// or from the third page's branch only when the second is not attached, so one login
			// sends at most one report.
			if (intent.getAction().equals("ACITON_LOGINED")) {
				if (firstFrag != null && firstFrag.isAdded()) {
					firstFrag.initView();
				}
				String phone = PreferencesData.getUserPhone(context);
				if (secondFrag != null && secondFrag.isAdded()) {
					MarketUtils.reportPhone(context, phone,
							goodsItem.online_pid);
					secondFrag.initView();
				}
				if (thirdFrag != null && thirdFrag.isAdded()) {
					if (secondFrag == null || !secondFrag.isAdded()) // 同一商品只上报一次
						MarketUtils.reportPhone(context, phone,
							goodsItem.online_pid);
					thirdFrag.initView();
				}
			}
		}
	};

	/** 注册登录完成广播 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACITON_LOGINED");
		// 注册广播
		registerReceiver(loginBroadcastReceiver, myIntentFilter);
	}
}
