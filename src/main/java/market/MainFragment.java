/*
 * Shows the market home screen: a list whose header holds a banner carousel and a sale countdown,
 * then goods rows and a footer button. onViewCreated builds the views, then getData fetches
 * banners and goods on a background thread and reports to mHandler with SUCCESS, NO_NET or ERROR.
 * On SUCCESS the handler rebuilds the banner pager, hands the header to MainFragHelper and pushes
 * the goods into MarketGoodsAdapter. The helper and the adapter read and write the public fields,
 * and onDestroy stops the helper's countdown.
 */
package market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import base.BaseFragment;

import bean.BannerItem;
import bean.GoodsItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.ImageLoader;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import java.util.ArrayList;

import main.MainActivity;
import main.WebViewActivity;

import network.HttpWork;

import org.json.JSONException;
import org.json.JSONObject;

import xlk.market.R;

public class MainFragment extends BaseFragment{

	private MainActivity mainActivity;
	private HttpWork mHttpWork;
	private Gson gson = new Gson();
	public MyAdapter pagerAdapter;
	/**
	 * getData replaces this only when the banner reply has type 2; otherwise the previous list,
	 * empty at first, stays.
	 */
	private ArrayList<BannerItem> BannerList = new ArrayList<BannerItem>();
	/**
	 * Goods parsed on the worker thread; setList copies them into the adapter and then empties
	 * this list.
	 */
	private ArrayList<GoodsItem> tempGoodsList = new ArrayList<GoodsItem>();
	/**
	 * Seconds left in the current sale phase; MainFragHelper counts it down and the goods click
	 * passes it to the detail screen.
	 */
	public long time_left;
	public String topic_name;
	/**
	 * Sale phase, compared against Value.WAIT, START and END.
	 */
	public int status = 0;
	public ViewPager view_pager;
	public MarketGoodsAdapter listAdapter;
	public View header_view;
	private ListView mListView;
	/**
	 * Server times, converted from seconds to milliseconds in getData.
	 */
	long sys_time, start_time, end_time;
	private MainFragHelper mainHelper;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		mHttpWork = new HttpWork(mainActivity);
		mainHelper = new MainFragHelper(this);
		imageLoader = ImageLoader.getInstance(mainActivity);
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
		getData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mainHelper.destory();
	}

	/**
	 * Shows progress and starts a thread that makes two blocking requests in turn. A failed banner
	 * reply, or one whose type is not 2, is ignored; the goods reply decides the outcome. A null
	 * reply sends NO_NET, JSON that fails to parse or a type other than 2 sends ERROR, and type 2
	 * fills the fields and sends SUCCESS.
	 */
	public void getData() {
		showProgress();
		Thread mThread = new Thread() {
			public void run() {
				String result = mHttpWork.getBannerList();
				if (result != null) {
					if (SystemUtils.ParseJson(result, "type").equals("2")) {
						String list_str = SystemUtils.ParseJson(result, "list");
						BannerList = gson.fromJson(list_str,
								new TypeToken<ArrayList<BannerItem>>() {
								}.getType());
					}
				}

				result = mHttpWork.getMarketGoodsList();
				MyLog.i("tag_4", "result = " + result);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject != null && jsonObject.optString("type").equals("2")) {
						String list_str = jsonObject.optString("list");
						tempGoodsList = gson.fromJson(list_str,
								new TypeToken<ArrayList<GoodsItem>>() {
								}.getType());
						// The three times become milliseconds, while time_left stays in seconds to
						// match the helper's one-second ticks.
						sys_time = jsonObject.optLong("sys_time") * 1000;
						start_time = jsonObject.optLong("start_time") * 1000;
						end_time = jsonObject.optLong("end_time") * 1000;
						time_left = jsonObject.optLong("time_left");
						topic_name = jsonObject.optString("topic");
						status = jsonObject.optInt("status");
						mHandler.sendEmptyMessage(Value.SUCCESS);
					} else {
						mHandler.sendEmptyMessage(Value.ERROR);
					}
				}
			}
		};
		mThread.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive once isFinish() reports true are ignored.
			if (isFinish())
				return;
			if (msg.what == Value.SUCCESS) {
				removeProgress();
				// initBanner must run first, because it builds the pager views that the loop below
				// binds.
				initBanner();

				// Pager view i was built for BannerList entry i, so index links each click and
				// image to its own banner's page, title and image URL.
				for (int i = 0; i < pagerAdapter.getViewList().size(); ++i) {
					final int index = i;
					ImageView image_view = (ImageView) pagerAdapter
							.getViewList().get(i);
					image_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tongji.lb_01_01_02_1(mainActivity);
							
							Intent _Intent = new Intent(mainActivity,
									WebViewActivity.class);
							_Intent.putExtra("URL_TO_SHOW",
									BannerList.get(index).page_url);
							_Intent.putExtra("WEB_VIEW_TITLE",
									BannerList.get(index).title);
							startActivity(_Intent);
						}
					});
					imageLoader
							.displayImage(BannerList.get(i).img_url,
									image_view,
									R.drawable.market_item_default_img);
				}

				// set header data
				mainHelper.setHeaderViewData();
				// setList empties tempGoodsList after copying it.
				listAdapter.setList(tempGoodsList);

				// set Adapter
				if(mListView.getAdapter() == null){
					// The adapter is attached on the first successful load; later loads only
					// refresh it.
					mListView.setAdapter(listAdapter);
				}
				else{
					listAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == Value.NO_NET) {
				showEmptyView(getString(R.string.no_net));
			} else if (msg.what == Value.ERROR) {
				showEmptyView(getString(R.string.error));
			}
		};
	};
	
	/**
	 * Inflates the header and footer and adds them to the list before any adapter is set; the
	 * pager sits inside the header, so view_pager is looked up there.
	 */
	private void initView(View view){
		mListView = (ListView) view.findViewById(R.id.list_view_market);

		header_view = View.inflate(mainActivity, R.layout.market_list_header, null);
		mListView.addHeaderView(header_view);

		View vFoot = View.inflate(mainActivity, R.layout.view_list_bottom_button, null);
		Button btnLoadMore = (Button) vFoot.findViewById(R.id.btn_load_more);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.lb_01_01_04_1(mainActivity);
				
				Intent _MoreIntent = new Intent(mainActivity, WebViewActivity.class);
				_MoreIntent.putExtra("URL_TO_SHOW", "http://m.shop.example/list.html");
				_MoreIntent.putExtra("WEB_VIEW_TITLE", "全部商家");
				startActivity(_MoreIntent);
			}
		});
		mListView.addFooterView(vFoot);
		
		view_pager = (ViewPager) header_view
				.findViewById(R.id.view_pager_market);

		listAdapter = new MarketGoodsAdapter(this);
		
		//禁止父布局拦截触摸事件，保证viewpager可以正常滑动
		view_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ViewGroup)v).requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the pager's own scrolling.
				return false;
			}
		});
	}

	/**
	 * Builds a new adapter from BannerList, sets the offscreen limit to the banner count so every
	 * page stays alive, draws the dots with page 0 focused, then attaches the adapter and restarts
	 * the carousel.
	 */
	private void initBanner() {
		pagerAdapter = new MyAdapter();
		view_pager.setOffscreenPageLimit(pagerAdapter.getViewList().size());
		mainHelper.setFocusDot(0);
		view_pager.setAdapter(pagerAdapter);
		mainHelper.setLoopBanner();
	}

	/**
	 * Pager over one CENTER_CROP ImageView per banner, all made in the constructor.
	 * instantiateItem adds the stored view for a position and destroyItem removes it, so each page
	 * reuses the same view and isViewFromObject can compare by identity.
	 */
	public class MyAdapter extends PagerAdapter {
		private ArrayList<ImageView> view_list = new ArrayList<ImageView>();

		public MyAdapter() {
			for (int i = 0; i < BannerList.size(); ++i) {
				ImageView image_view = new ImageView(getActivity());

				image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);

				view_list.add(image_view);
			}
		}

		public ArrayList<ImageView> getViewList() {
			return view_list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view_list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view_list.get(position), 0);
			return view_list.get(position);
		}

		@Override
		public int getCount() {
			return view_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
