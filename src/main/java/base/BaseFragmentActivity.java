/*
 * Forwards title, menu, progress and empty-view calls to a BaseLayout that is created in onCreate,
 * so none of these methods may run before onCreate. isNet copies BaseLayout's network flag once,
 * at creation.
 */
package base;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;

public class BaseFragmentActivity extends FragmentActivity {
	private BaseLayout mBaseLayout;
	protected boolean isNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseLayout = new BaseLayout(this);
		// This is a snapshot. Later connectivity changes do not update this field.
		isNet = mBaseLayout.isNet;
	}

	public void setView(int layoutId) {
		mBaseLayout.setView(layoutId);
	}

	public void setTitle(String title) {
		mBaseLayout.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		// super is not called, so resource titles go to BaseLayout's title and not to the window
		// title.
		mBaseLayout.setTitle(getString(titleId));
	}

	public void setTitleVisibility(int visibility) {
		mBaseLayout.setTitleVisibility(visibility);
	}

	public void setRuturnImageVisible(int visibility) {
		mBaseLayout.setRuturnImageVisible(visibility);
	}

	public void setDisCloseActivity() {
		mBaseLayout.setDisCloseActivity();
	}

	public void addMenu(int icon, View.OnClickListener listener) {
		mBaseLayout.addMenu(icon, listener);
	}

	public void setMenuVisible(int visibility) {
		mBaseLayout.setMenuVisible(visibility);
	}

	public void showProgress() {
		mBaseLayout.showProgress();
	}

	public void setProgressText(String text) {
		mBaseLayout.setProgressText(text);
	}

	public void removeProgress() {
		mBaseLayout.removeProgress();
	}

	public void showEmptyView(String text) {
		mBaseLayout.showEmptyView(text);
	}
}
