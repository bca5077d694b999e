/*
 * Opens a focusable popup just below an anchor view: left-aligned with it, 3 pixels under its
 * bottom edge. The height is capped at the space from that point down to Constants.screenHeight,
 * less 60dp. show returns the window so the caller can dismiss it.
 */
package control;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import commons.Constants;
import commons.SystemUtils;

import xlk.market.R;

//显示弹框
public class ShowPopList {

	/**
	 * 显示
	 * @param activity  关联activity
	 * @param show_view 控件
	 * @param popView   弹框控件
	 * @param popHeight -1 match_parent -2 wrap_content
	 * 其他 不能大于 show_view 控件的底部至屏幕底部的区域
	 */
	public static PopupWindow show(Activity activity,final View show_view,View popView ,int popHeight,int popWidth) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int Y;
		int X;
		int[] location = new int[2];
		show_view.getLocationOnScreen(location);
		X = location[0];
		Y = location[1];
		//获取关联控件显示高度
		final int height = show_view.getHeight();
		//计算y值
		final int show_height = height + 3;
		//重新定位y值
		int y = Y + show_height;
		if (popHeight == -2) {
			popHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (popHeight == -1) {
			popHeight = Math.abs(Constants.screenHeight - y)
					- (int)SystemUtils.dip2px(activity,60);
		} else if (popHeight > Math.abs(Constants.screenHeight - y)) {
			popHeight = Math.abs(Constants.screenHeight - y)
					- (int)SystemUtils.dip2px(activity,60);
		}
		if (popWidth == -2) {
			popWidth = show_view.getWidth();
		} else if (popHeight == -1) {
			popHeight = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// The window height is popView's current height plus popHeight, and the final true makes
		// the popup focusable.
		PopupWindow popupWindow = new PopupWindow(popView, popWidth, popView.getHeight() + popHeight, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimationDown);
		popupWindow.showAtLocation(show_view, Gravity.NO_GRAVITY, X, y);
        popupWindow.update();
		return popupWindow;
	}
}
