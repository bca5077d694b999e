/*
 * Gives fragments a loading overlay that is built lazily. getLoadingView creates one LoadingView
 * per fragment and, whenever its view has no parent, adds that view as a full-size child of the
 * fragment's root view. The show methods then switch the overlay between its progress and empty
 * states, and removeProgress detaches the view again. All show calls need the fragment's view to
 * exist, because the root view is cast to ViewGroup.
 */
package base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import control.LoadingView;

public class BaseFragment extends Fragment {
	private LoadingView mLoadingView;

	public LoadingView getLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = new LoadingView(getActivity());
		}
		// This re-attaches the same view after removeProgress detached it. getView() must be
		// non-null and a ViewGroup at this point.
		if (mLoadingView.loadView.getParent() == null) {
			((ViewGroup) getView()).addView(mLoadingView.loadView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mLoadingView;
	}

	public void showProgress() {
		getLoadingView().showProgress();
	}

	public void removeProgress() {
		if (mLoadingView != null && mLoadingView.loadView.getParent() != null) {
			((ViewGroup) mLoadingView.loadView.getParent()).removeView(mLoadingView.loadView);
		}
	}

	public void showEmptyView(String text) {
		getLoadingView().showEmpty(text, null, null);
	}

	public void showNoNetView(View.OnClickListener listener, String btn) {
		getLoadingView().showEmpty(null, listener, btn);
	}

	public void showBtnWithTipsView(View.OnClickListener listener, String btn, String tips) {
		getLoadingView().showEmpty(tips, listener, btn);
	}

	/** 页面已关闭或未附加到Activity */
	public boolean isFinish() {
		return getActivity() == null || getActivity().isFinishing() || !isAdded();
	}
}
