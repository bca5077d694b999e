/*
 * Shows a modal progress dialog from an inflated layout sized from the stored screen width, and
 * lets callers change its message and whether it can be cancelled. showProgress must run first,
 * since setText and setCancelable read the dialog and view it creates; dismiss nulls both, so
 * those calls need a new showProgress afterwards.
 */
package control;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import commons.Constants;
import commons.SystemUtils;

import xlk.market.R;

/**
 * A progress dialog built on MyDialog.
 */
public class MyProgress{
	private Context mContext;
	private MyDialog dialog;
	private View dialogView;

	public MyProgress(Context context) {
		mContext = context;
	}

	public void showProgress() {
		dialog = new MyDialog(mContext);
		dialogView = View.inflate(mContext, R.layout.progress_layout, null);
		LinearLayout progress_view = (LinearLayout) dialogView.findViewById(R.id.progress_view);
		// A screen width of 1080 pixels gives a 756-pixel progress view.
		progress_view.getLayoutParams().width = (int) (Constants.screenWidth * 0.7);
		if (SystemUtils.isMiPad()) {
			int width = Constants.screenWidth / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog.setFullScreenView(dialogView, params);
		} else {
			dialog.setFullScreenView(dialogView);
		}
		dialog.show();
	}

	public boolean isShowing() {
		// False before the first showProgress and after dismiss, since both leave the dialog null.
		return (dialog == null) ? false:dialog.isShowing();
	}

	public void setText(String text) {
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText(text);
	}

	public void setText(int text) {
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText(text);
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}
	/** 
	 * Dismisses the progress dialog if it is showing and releases it.
	 */

	public void dismiss() {

		// References are cleared only when the dialog was showing; a dialog that is not showing
		// keeps its view.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			dialogView = null;
		}
	}
}
