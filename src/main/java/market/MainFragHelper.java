/*
 * Drives the market header of MainFragment: a banner carousel that advances on its own, its row of
 * dots, and a once-a-second countdown that moves the header between waiting, selling and ended
 * states. Two java.util.Timer objects post PLAY_BANNER and COUNT_DOWN messages to mHandler, so the
 * view changes happen on the thread that built the helper rather than on the timer threads. The
 * helper reads and writes the fragment's public fields directly (view_pager, pagerAdapter,
 * header_view, time_left, status). setLoopBanner and setHeaderViewData need the fragment's pager
 * adapter and header view to exist first, and destory stops the countdown timer.
 */
package market;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import commons.Tongji;
import commons.Value;

import java.util.Timer;
import java.util.TimerTask;

import utils.MarketUtils;

import xlk.market.R;

public class MainFragHelper {

	private MainFragment mainFrag;
	/**
	 * Milliseconds, used as the fixed delay between PLAY_BANNER posts.
	 */
	private final int TIME_SPACE = 5000;	//轮播时间间隔
	private Timer count_down_timer = null;
	private Timer banner_timer = null;
	/**
	 * Page that the next PLAY_BANNER shows; onPageSelected sets it to the page after the selected
	 * one, or to -1 after the last page.
	 */
	private int current_focus_banner = 0;
	private final int PLAY_BANNER = 100;
	private final int COUNT_DOWN = 101;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has lost its activity, or while that
			// activity is finishing, are dropped, so no view is touched on a dead screen.
			if(!isCancelTask()){
				if(msg.what == PLAY_BANNER){
					mainFrag.view_pager.setCurrentItem(current_focus_banner);
					// The first tick arrives with the pager already on page 0, so
					// setCurrentItem(0) selects nothing new and onPageSelected never advances the
					// index; bumping it to 1 here lets the next tick move on.
					if(current_focus_banner == 0) current_focus_banner = 1;
				}
				else if(msg.what == COUNT_DOWN){
					// time_left counts seconds, and each tick removes one. The timer fires at
					// delay 0, so the first tick lands at once and the first value shown is
					// already one less than the server sent; for example, 3 shows as 2 straight
					// away.
					mainFrag.time_left -= 1;
					if(mainFrag.status == Value.WAIT){
						if(mainFrag.time_left <= 0){
							//开卖时间到了，刷新数据
							mainFrag.getData();
							// getData works on its own thread, so this timer is stopped before its
							// SUCCESS reply calls setHeaderViewData and starts a new one.
							cancelTimer();
							return;
						}
					}
					else if(mainFrag.status == Value.START){
						if(mainFrag.time_left <= 0){
							//卖货时间到了，停止计时
							cancelTimer();
							// Status is set to END before setHeaderViewData so that it hides the
							// clock and shows the ended label instead of starting another timer.
							mainFrag.status = Value.END;
							setHeaderViewData();
							return;
						}
					}
					// Entries 1 to 3 of the array from getTimeSpan fill the hour, minute and
					// second fields; entry 0 is not shown here.
					String[] time_array = MarketUtils.getTimeSpan(mainFrag.time_left);
					TextView hour = (TextView)mainFrag.header_view.findViewById(R.id.hour);
					TextView minute = (TextView)mainFrag.header_view.findViewById(R.id.minute);
					TextView second = (TextView)mainFrag.header_view.findViewById(R.id.second);
					hour.setText(time_array[1]);
					minute.setText(time_array[2]);
					second.setText(time_array[3]);
				}
			}
		}
	};
	
	public MainFragHelper(MainFragment frag){
		this.mainFrag = frag;
	}
	
	public void destory(){
		cancelTimer();
	}
	
	/**
	 * Marks dot which as focused. When the dot row's child count differs from the banner count
	 * (for example 0 dots for 3 banners on the first load), it builds one ImageView per banner;
	 * otherwise it only swaps the drawables of the dots already there.
	 */
	public void setFocusDot(int which){
		LinearLayout banner_dot = (LinearLayout)mainFrag.header_view.findViewById(R.id.banner_dot);
		if(banner_dot.getChildCount() != mainFrag.pagerAdapter.getViewList().size()){
			banner_dot.removeAllViews();
			for(int i = 0 ; i < mainFrag.pagerAdapter.getViewList().size() ; ++i){
				ImageView image_view = new ImageView(mainFrag.getActivity());
				if(which == i){
					image_view.setImageResource(R.drawable.banner_dot_focus);
				}
				else{
					image_view.setImageResource(R.drawable.banner_dot);
				}
				banner_dot.addView(image_view);
				// addView has given the dot LinearLayout params, so the cast holds, and the
				// margins set on that same object take effect at the next layout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image_view.getLayoutParams();
				int space = mainFrag.getResources().getDimensionPixelSize(R.dimen.space_3);
				params.leftMargin = space;
				params.rightMargin = space;
			}
		}
		else{
			for(int i = 0 ; i < banner_dot.getChildCount() ; ++i){
				ImageView image_view = (ImageView)banner_dot.getChildAt(i);
				if(which == i){
					image_view.setImageResource(R.drawable.banner_dot_focus);
				}
				else{
					image_view.setImageResource(R.drawable.banner_dot);
				}
			}
		}
	}
	
	/**
	 * Installs the page listener that keeps the dots and the next-page index in step, then
	 * replaces the banner timer with one that posts PLAY_BANNER at once and then every TIME_SPACE
	 * ms.
	 */
	public void setLoopBanner(){
		//解决轮播的焦点
		mainFrag.view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Tongji.lb_01_01_01_1(mainFrag.getActivity());
				
				setFocusDot(position);
				
				//确定下一帧播放哪个
				current_focus_banner = position + 1;
				// Example with 3 banners: selecting page 2 gives 3, which becomes -1. ViewPager
				// clamps setCurrentItem(-1) to page 0, and selecting page 0 sets the index to 1,
				// so the carousel wraps around.
				if(current_focus_banner >= mainFrag.pagerAdapter.getViewList().size()) current_focus_banner = -1;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		//控制轮播，重新加载时先停掉上一个
		if(banner_timer != null) banner_timer.cancel();
		final Timer timer = new Timer();
		banner_timer = timer;
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// destory stops only the countdown timer, so the banner task checks the fragment
				// itself and, once the fragment is gone, cancels both itself and its timer thread.
				if(isCancelTask()){
					cancel();
					timer.cancel();
				}
				else{
					mHandler.sendEmptyMessage(PLAY_BANNER);
				}			
			}
		}, 0, TIME_SPACE);
	}
	
	/**
	 * True when there is no fragment, the fragment has no activity, or that activity is finishing.
	 */
	private boolean isCancelTask(){
		return (mainFrag == null || 
				mainFrag.getActivity() == null || 
				mainFrag.getActivity().isFinishing());
	}
	
	/**
	 * Sets the header title, then acts by status. WAIT and START show the clock with a waiting or
	 * selling notice and start a one-second COUNT_DOWN timer. END hides the clock and shows the
	 * ended label. Any other status leaves the views as they are and starts no timer.
	 */
	public void setHeaderViewData(){
		TextView topic_desc = (TextView)mainFrag.header_view.findViewById(R.id.topic_desc);
		topic_desc.setText(mainFrag.topic_name);
		
		//设置剩余时间的状态
		TextView end_time_notice = (TextView)mainFrag.header_view.findViewById(R.id.end_time_notice);
		LinearLayout time_linear = (LinearLayout)mainFrag.header_view.findViewById(R.id.time_linear);
		TextView already_end = (TextView)mainFrag.header_view.findViewById(R.id.already_end);
		
		if(mainFrag.status == Value.WAIT){
			end_time_notice.setVisibility(View.VISIBLE);
			time_linear.setVisibility(View.VISIBLE);
			already_end.setVisibility(View.GONE);
			
			end_time_notice.setText(R.string.sell_goods_wait);
			//开始开卖的倒计时
			count_down_timer = new Timer();
			count_down_timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(COUNT_DOWN);
				}
			}, 0, 1000);
			
		}
		else if(mainFrag.status == Value.START){
			end_time_notice.setVisibility(View.VISIBLE);
			time_linear.setVisibility(View.VISIBLE);
			already_end.setVisibility(View.GONE);
			
			end_time_notice.setText(R.string.sell_goods_ing);
			count_down_timer = new Timer();
			count_down_timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(COUNT_DOWN);
				}
			}, 0, 1000);
			
		}
		else if(mainFrag.status == Value.END){
			end_time_notice.setVisibility(View.GONE);
			time_linear.setVisibility(View.GONE);
			already_end.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the countdown timer and clears the field, so a second call finds null and does
	 * nothing.
	 */
	private void cancelTimer(){
		if(count_down_timer != null){
			count_down_timer.cancel();
			count_down_timer = null;
		}
	}
	
}
