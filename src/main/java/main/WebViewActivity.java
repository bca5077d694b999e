/*
 * Shows a web page named in the launching intent inside a WebView, after adding client query
 * parameters and, when both are stored, the user's uid and phone. onCreate builds the URL,
 * initViews sets up and loads the WebView, and a 30-second CountDownTimer shows an empty view
 * unless MyWebViewClient.onPageFinished cancels it first. mPageUrl is updated at each page start
 * and read by isOwnPage, so the JavaScript bridge stores login data and broadcasts only while the
 * current page shares the starting URL's host. Back presses walk WebView history before leaving
 * the activity.
 */
package main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import commons.MyLog;
import commons.PreferencesData;

import xlk.market.R;

public class WebViewActivity extends BaseActivity {
	private static final String TAG = WebViewActivity.class.getSimpleName();
	private String mUrl = "";
	private String mTitle = "";
	private WebView mWebView;
	private CountDownTimer timer;
	/**
	 * Volatile because onPageStarted writes it on the UI thread, while JavascriptInterface methods
	 * read it on a WebView-owned background thread.
	 */
	private volatile String mPageUrl = "";// 正在显示的页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		mUrl = getIntent().getStringExtra("URL_TO_SHOW");
		if (TextUtils.isEmpty(mUrl)) {
			showEmptyView("没有可显示的页面~~");
			return;
		}

		if (isArgUrl()) {
			mUrl += "&s=app&client=android";
		} else {
			mUrl += "?s=app&client=android";
		}
		String uid = PreferencesData.getUid(this);
		String phone = PreferencesData.getUserPhone(this);

		// 将android端的用户标识传递给H5页面
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(phone)) {
			mUrl += "&uid=" + uid + "&phoneNumber=" + phone;
		}

		MyLog.e("tag_5", "mUrl = " + mUrl);

		showProgress();
		initViews();

		mTitle = getIntent().getStringExtra("WEB_VIEW_TITLE");
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		} else {
			setTitle("小两口");
		}

		// 设置超时
		timer = new CountDownTimer(30 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				timer.cancel();
				timer = null;
				showEmptyView("联网超时，未获取到相关页面");
			}
		}.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initViews() {
		setView(R.layout.webview_layout);

		mWebView = (WebView) findViewById(R.id.webview_baihe);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(true);
		webSettings.setDomStorageEnabled(true);
		
		mWebView.addJavascriptInterface(new MyJavaScriptinterface(), "AndroidFunction");
		// Set before loading so isOwnPage already has the first page's host before onPageStarted
		// fires.
		mPageUrl = mUrl;
		mWebView.loadUrl(mUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// mWebView stays null when onCreate returned early because no URL was given.
		if (mWebView == null) {
			super.onBackPressed();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private boolean isArgUrl() {
		return mUrl.contains("?");
	}

	// 只有应用打开的站点才能通知登录
	private boolean isOwnPage() {
		// Compares hosts of the starting URL and the current page, e.g. "a.com" against "b.com"
		// gives false; a URL with no host also gives false.
		String host = Uri.parse(mUrl).getHost();
		return host != null && host.equals(Uri.parse(mPageUrl).getHost());
	}

	public class MyJavaScriptinterface {
		@JavascriptInterface
		public void loginSuccess(String uid, String phone) {

			// Login data is saved and the broadcast sent only when both values are non-empty and
			// the current page is on the starting host.
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(phone) && isOwnPage()) {
				PreferencesData.setUid(WebViewActivity.this, uid);
				PreferencesData.setUserPhone(WebViewActivity.this, phone);
				
				// 登录成功，发送广播通知
				Intent mIntent = new Intent("ACITON_LOGINED");
				sendBroadcast(mIntent);

			}
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mPageUrl = url;
			super.onPageStarted(view, Uri.decode(url), favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, Uri.decode(url));
			// Only the first finished page stops the timer and removes the progress view; later
			// navigations find timer null and skip both.
			if (timer != null) {
				timer.cancel();
				timer = null;
				removeProgress();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			MyLog.i(TAG, "onLoadResource>>" + url);
			super.onLoadResource(view, Uri.decode(url));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true tells the WebView the
			// app has handled it.
			mWebView.loadUrl(url);
			MyLog.i(TAG, "shouldOverrideUrlLoading>>" + url);
			return true;
		}
	}
}
