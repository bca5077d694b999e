/*
 * Shows one product's detail page: a WebView loads a page chosen by goods_type under a LoadingView
 * overlay, and a bottom area shows one of three panels for the sale status passed in the intent. A
 * one-second Timer posts COUNT_DOWN to mHandler, which redraws the remaining time. When the time
 * reaches zero, the handler advances waiting to selling, reloading time_left from the "sell_time"
 * extra, and advances selling to ended. Page-finish callbacks post REMOVE_LOAD to remove the
 * overlay. The selling panel offers a call button and an order button that opens OrderGoods with
 * the item.
 */
package market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import bean.GoodsItem;

import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.LoadingView;

import java.util.Timer;
import java.util.TimerTask;

import utils.MarketUtils;

import xlk.market.R;

/**
 * 商品详情页面
 */
public class GoodsDetail extends BaseActivity {

	private GoodsItem goodsItem;
	private View status_start;
	private View status_wait;
	private View status_end;
	/**
	 * Decremented by one on each one-second tick; read from the "time_left" extra with 0 as
	 * default.
	 */
	public long time_left; // 倒计时剩余时间
	/**
	 * Kept so that onDestroy and the zero-time transition can cancel it; replaced each time a
	 * countdown panel starts.
	 */
	private Timer count_down_timer = null;
	/**
	 * Compared against Value.START, Value.WAIT and Value.END, and advanced by mHandler when the
	 * countdown reaches zero.
	 */
	public int status = 0; // 0-开始，1-未开始，2-已经结束

	private LoadingView mLoadingView = null;
	private final int COUNT_DOWN = 101;
	private final int REMOVE_LOAD = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry the GoodsItem extra, since goodsItem is used throughout, starting
		// with the URL and title below.
		goodsItem = (GoodsItem) getIntent().getSerializableExtra("GoodsItem");
		time_left = getIntent().getLongExtra("time_left", 0);
		status = getIntent().getIntExtra("status", 0);
		setView(R.layout.goods_detail_layout);
		status_start = findViewById(R.id.status_start);
		status_wait = findViewById(R.id.status_wait);
		status_end = findViewById(R.id.status_end);
		// Both setup steps need the layout installed by setView just above.
		initWebViews();
		initViewStatus();
		setTitle(goodsItem.sname);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops Timer posts once the activity is gone; handleMessage also skips
		// messages while finishing.
		if (count_down_timer != null) {
			count_down_timer.cancel();
			count_down_timer = null;
		}
		if (goodsItem.goods_type == 1) {
			Tongji.xq_01_01_01_1(this);
		} else if (goodsItem.goods_type == 2) {
			Tongji.xq_02_01_01_1(this);
		} else if (goodsItem.goods_type == 3) {
			Tongji.xq_03_01_01_1(this);
		}
	}

	private WebView mWebView;

	private void initWebViews() {
		RelativeLayout relative_root = (RelativeLayout) findViewById(R.id.relative_root);
		// The overlay fills the area above bottom_view, covering the WebView until REMOVE_LOAD
		// removes it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.bottom_view);
		mLoadingView = new LoadingView(this);
		mLoadingView.getLoadingView().setBackgroundColor(getResources().getColor(R.color.view_bg));
		relative_root.addView(mLoadingView.getLoadingView(), params);

		mWebView = (WebView) findViewById(R.id.webview_xlk);
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true); // 开启缓存功能
		webSettings.setJavaScriptEnabled(true); // 允许使用JS
		webSettings.setSavePassword(true);
		// The built URL is decoded before loading; getUrl returns an empty string for a goods_type
		// other than 1, 2 or 3.
		mWebView.loadUrl(Uri.decode(getUrl()));
	}

	private void initViewStatus() {
		if (status == Value.START) {
			setStartStatus();
		} else if (status == Value.WAIT) {
			setWaitStatus();
		} else if (status == Value.END) {
			setEndStatus();
		}
	}

	// 等待购买
	private void setWaitStatus() {
		status_start.setVisibility(View.GONE);
		status_wait.setVisibility(View.VISIBLE);
		status_end.setVisibility(View.GONE);
		// A zero delay makes the first tick fire at once, so the display immediately shows
		// time_left minus one, e.g. 3600 appears as 3599.
		count_down_timer = new Timer();
		count_down_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(COUNT_DOWN);
			}
		}, 0, 1000);
	}

	// 开始购买
	private void setStartStatus() {
		status_start.setVisibility(View.VISIBLE);
		status_wait.setVisibility(View.GONE);
		status_end.setVisibility(View.GONE);

		TextView order_tv = (TextView) findViewById(R.id.order_text);

		String order_cash = getString(R.string.order_cash_back_btn);

		if (goodsItem.goods_type == 1) {
			// Type 1 shows a truncated percentage: cash_back_percent "0.15" becomes 15%, "0.125"
			// becomes 12%. Other types show the fixed big_order_back amount.
			order_cash = order_cash.replace("X", (int) (Float.parseFloat(goodsItem.cash_back_percent) * 100) + "%");
		} else {
			order_cash = order_cash.replace("X", goodsItem.big_order_back);
		}

		order_tv.setText(order_cash);

		Button btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (goodsItem.goods_type == 1) {
					Tongji.xq_01_01_02_1(GoodsDetail.this);
				} else if (goodsItem.goods_type == 2) {
					Tongji.xq_02_01_02_1(GoodsDetail.this);
				} else if (goodsItem.goods_type == 3) {
					Tongji.xq_03_01_02_1(GoodsDetail.this);
				}

				SystemUtils.callPhone(GoodsDetail.this, goodsItem.phone_number);
			}
		});
		Button btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (goodsItem.goods_type == 1) {
					Tongji.xq_01_01_03_1(GoodsDetail.this);
				} else if (goodsItem.goods_type == 2) {
					Tongji.xq_02_01_03_1(GoodsDetail.this);
				} else if (goodsItem.goods_type == 3) {
					Tongji.xq_03_01_03_1(GoodsDetail.this);
				}

				Intent intent = new Intent(GoodsDetail.this, OrderGoods.class);
				intent.putExtra("GoodsItem", goodsItem);
				startActivity(intent);
			}
		});

		// Selling also counts down, toward the end of the sale; when this panel is entered from
		// waiting, mHandler has already cancelled the previous timer.
		count_down_timer = new Timer();
		count_down_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(COUNT_DOWN);
			}
		}, 0, 1000);
	}

	// 购买结束
	private void setEndStatus() {
		status_start.setVisibility(View.GONE);
		status_wait.setVisibility(View.GONE);
		status_end.setVisibility(View.VISIBLE);
	}

	/**
	 * Selects the page by goods_type and appends the item's online_pid and s=app as query
	 * parameters.
	 */
	private String getUrl() {
		String url = "";
		if (goodsItem.goods_type == 1) {
			// 酒店类
			url = MarketUtils.getWapUrl() + "hotel.html?online_pid=" + goodsItem.online_pid + "&s=app";
		} else if (goodsItem.goods_type == 2) {
			// 单品类
			url = MarketUtils.getWapUrl() + "photo.html?online_pid=" + goodsItem.online_pid + "&s=app";
		} else if (goodsItem.goods_type == 3) {
			// 行程
			url = MarketUtils.getWapUrl() + "plan.html?online_pid=" + goodsItem.online_pid + "&s=app";
		}
		MyLog.v("tag_5", "url = " + url);
		return url;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, Uri.decode(url), favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, Uri.decode(url));
			// Fires for every page, including links followed later; the overlay is removed only
			// once because mHandler nulls mLoadingView.
			mHandler.sendEmptyMessage(REMOVE_LOAD);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, Uri.decode(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link opens in this same WebView rather than being handed to another app.
			mWebView.loadUrl(url);
			return true;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Ticks may still be queued after finishing starts; they are ignored then.
			if (!isFinishing()) {
				if (msg.what == COUNT_DOWN) {
					time_left = time_left - 1;
					// Only entries 1 to 3 of the returned array are shown, as hour, minute and
					// second.
					String[] time_array = MarketUtils.getTimeSpan(time_left);
					TextView hour = (TextView) findViewById(R.id.hour);
					TextView minute = (TextView) findViewById(R.id.minute);
					TextView second = (TextView) findViewById(R.id.second);
					hour.setText(time_array[1]);
					minute.setText(time_array[2]);
					second.setText(time_array[3]);
					// At zero the current timer stops; waiting moves to selling with a fresh
					// time_left from "sell_time" and a new timer, while selling moves to ended
					// with no timer.
					if (time_left <= 0) {
						if (count_down_timer != null) {
							count_down_timer.cancel();
							count_down_timer = null;
						}
						// 改变布局
						if (status == Value.WAIT) {
							status = Value.START;
							time_left = getIntent().getLongExtra("sell_time", 0);
							setStartStatus();
						} else if (status == Value.START) {
							status = Value.END;
							setEndStatus();
						}
					}
				} else if (msg.what == REMOVE_LOAD && mLoadingView != null) {
					RelativeLayout relative_root = (RelativeLayout) findViewById(R.id.relative_root);
					relative_root.removeView(mLoadingView.getLoadingView());
					mLoadingView = null;
				}
			}
		};
	};

}
