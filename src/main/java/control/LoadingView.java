/*
 * Holds a view inflated from the loading layout. It has a progress pane and an empty pane with a
 * text and a button, and showProgress and showEmpty choose which pane is visible. Hosts add the
 * public loadView to their view tree and remove it from there.
 */
package control;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import xlk.market.R;

public class LoadingView {
	public View loadView;
	private View mLoadLinear;
	private View mEmptyLinear;
	private TextView mEmptyText;
	private Button mButton;

	public LoadingView(Context context) {
		loadView = View.inflate(context, R.layout.loading, null);
		mLoadLinear = loadView.findViewById(R.id.load_linear);
		mEmptyLinear = loadView.findViewById(R.id.empty_linear);
		mEmptyText = (TextView) loadView.findViewById(R.id.empty_text);
		mButton = (Button) loadView.findViewById(R.id.button);
	}

	public View getLoadingView() {
		return loadView;
	}

	public void showProgress() {
		mLoadLinear.setVisibility(View.VISIBLE);
		mEmptyLinear.setVisibility(View.GONE);
	}

	public void setProgressText(String text) {
		((TextView) loadView.findViewById(R.id.text)).setText(text);
	}

	/** 空页面，btn为空时不显示按钮 */
	public void showEmpty(String tips, View.OnClickListener listener, String btn) {
		mLoadLinear.setVisibility(View.GONE);
		mEmptyLinear.setVisibility(View.VISIBLE);
		// A null tip keeps the previous text, so showNoNetView shows whatever message was set
		// last.
		if (tips != null)
			mEmptyText.setText(tips);
		if (btn == null) {
			mButton.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.VISIBLE);
			mButton.setText(btn);
			mButton.setOnClickListener(listener);
		}
	}
}
