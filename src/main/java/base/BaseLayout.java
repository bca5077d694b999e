/*
 * Sets base_activity_layout on the given activity and wires its title bar. The back area finishes
 * the activity unless setDisCloseActivity was called, and the optional menu shows an icon with a
 * label of the same resource name. Page content is inflated into the content FrameLayout. A
 * LoadingView is created on the first progress or empty-view call, laid over the content, and
 * discarded by removeProgress. The constructor checks the network through NetTools and, when there
 * is no connection, starts ShowActivityDialog in its no-network mode.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import commons.ShowActivityDialog;

import control.LoadingView;

import network.NetTools;

import xlk.market.R;

/**
 * BaseActivity与BaseFragmentActivity共用的标题栏、内容区与加载页。
 */
public class BaseLayout {
	private Activity mActivity;
	private FrameLayout mContentView;
	private TextView mTitleText;
	private View mMenuLinear;
	private LoadingView mLoadingView;
	/**
	 * The flag is read when the back area is clicked, so setDisCloseActivity works even after the
	 * listener is set.
	 */
	private boolean isCloseActivity = true;
	public boolean isNet;

	public BaseLayout(Activity activity) {
		mActivity = activity;
		mActivity.setContentView(R.layout.base_activity_layout);
		mContentView = (FrameLayout) mActivity.findViewById(R.id.content_view);
		mTitleText = (TextView) mActivity.findViewById(R.id.title_text);
		mMenuLinear = mActivity.findViewById(R.id.menu_linear);
		mActivity.findViewById(R.id.back_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCloseActivity)
					mActivity.finish();
			}
		});
		isNet = NetTools.isNet(mActivity);
		if (!isNet) {
			Intent intent = new Intent(mActivity, ShowActivityDialog.class);
			intent.putExtra("type", ShowActivityDialog.NO_NET_DIALOG);
			mActivity.startActivity(intent);
		}
	}

	public void setView(int layoutId) {
		// Passing mContentView as the root attaches the inflated views to it, so a second call
		// adds content instead of replacing it.
		View.inflate(mActivity, layoutId, mContentView);
		// 先显示的加载页留在内容之上
		if (mLoadingView != null)
			mLoadingView.loadView.bringToFront();
	}

	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}

	public void setTitleVisibility(int visibility) {
		mActivity.findViewById(R.id.main_title).setVisibility(visibility);
	}

	public void setRuturnImageVisible(int visibility) {
		mActivity.findViewById(R.id.back_linear).setVisibility(visibility);
	}

	public void setDisCloseActivity() {
		isCloseActivity = false;
	}

	public void addMenu(int icon, View.OnClickListener listener) {
		// 菜单图标旁显示与图标同名的文字
		Resources res = mActivity.getResources();
		TextView menu = (TextView) mActivity.findViewById(R.id.menu_icon);
		menu.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		// A string resource with the icon's entry name must exist, because the identifier found
		// here goes straight to setText.
		menu.setText(res.getIdentifier(res.getResourceEntryName(icon), "string", mActivity.getPackageName()));
		mMenuLinear.setOnClickListener(listener);
		mMenuLinear.setVisibility(View.VISIBLE);
	}

	public void setMenuVisible(int visibility) {
		mMenuLinear.setVisibility(visibility);
	}

	public void showProgress() {
		getLoadingView().showProgress();
	}

	public void setProgressText(String text) {
		getLoadingView().setProgressText(text);
	}

	public void showEmptyView(String text) {
		getLoadingView().showEmpty(text, null, null);
	}

	public void removeProgress() {
		if (mLoadingView != null) {
			// Clearing the field lets the next show call build a fresh LoadingView. With nothing
			// shown, this call does nothing.
			mContentView.removeView(mLoadingView.loadView);
			mLoadingView = null;
		}
	}

	private LoadingView getLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = new LoadingView(mActivity);
			// The view fills the frame and is added after any page views, so it is drawn over
			// them.
			mContentView.addView(mLoadingView.loadView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mLoadingView;
	}
}
