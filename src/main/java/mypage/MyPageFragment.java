/*
 * Builds the account tab: the login and register buttons, the logged-in phone number, and five
 * entries for orders, reminders, feedback, about and the phone line. Login state is read from the
 * stored uid each time it matters. A receiver for the action ACITON_LOGINED is registered in
 * onCreate and unregistered in onDestroy, and it calls setLoginView so the tab refreshes after a
 * login elsewhere. While the fragment is visible, setLoginView also puts an exit menu on the host
 * MainActivity. Confirming that menu's dialog clears all stored data and restarts MainActivity on
 * this tab. The host must be a MainActivity, because onCreate casts to it.
 */
package mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;

import commons.Constants;
import commons.PreferencesData;

import control.MyDialog;

import main.LoginActivity;
import main.MainActivity;
import main.RegisterActivity;
import main.WebViewActivity;

import xlk.market.R;

public class MyPageFragment extends BaseFragment {

	private MainActivity mainActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_page_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action refreshes the view, and it matches the one action added to the
			// filter.
			if(intent.getAction().equals("ACITON_LOGINED")) {
				setLoginView();
			}
		}
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loginBroadcastReceiver != null) {
			getActivity().unregisterReceiver(loginBroadcastReceiver);
		}
	}

	private void initView(final View view) {
		TextView btn_login = (TextView) view.findViewById(R.id.btn_login);
		TextView btn_register = (TextView) view.findViewById(R.id.btn_register);

		// Both buttons take the intrinsic height of the login drawable, so they match the button
		// image whatever height the layout gives them.
		int btn_height = getResources().getDrawable(R.drawable.btn_login).getIntrinsicHeight();
		btn_login.getLayoutParams().height = btn_height;
		btn_register.getLayoutParams().height = btn_height;
		
		// Runs once the buttons exist, because setLoginView finds them through getView, which
		// returns non-null only after onCreateView has returned.
		setLoginView();
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Started from the fragment rather than the activity, so the result for this
				// request code comes back to the fragment.
				MyPageFragment.this.startActivityForResult(intent, Constants.LOGIN_ACTIVITY_REQ_CODE);
			}
		});
		
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegisterActivity.class);
				MyPageFragment.this.startActivityForResult(intent, Constants.REGISTER_ACTIVITY_REQ_CODE);
			}
		});

		// The three arrays are matched by index: res_id[i] gets drawable_id[i] and the title at
		// position i, so reordering one means reordering all.
		final int res_id [] = new int []{R.id.user_order, R.id.user_remind, R.id.user_feed_back, R.id.user_about, R.id.user_tel};
		int drawable_id [] = new int []{R.drawable.user_order, R.drawable.user_remind, R.drawable.user_feed_back, R.drawable.user_about, R.drawable.user_tel};
		
		final String [] my_page_list_title =  getResources().getStringArray(R.array.my_page_list_title);
		
		for(int i = 0; i < res_id.length; i++){
			// Copied into a final local so the listener can pick this entry's title.
			final int index = i;
			final View item_view = view.findViewById(res_id[i]);
			ImageView item_icon = (ImageView) item_view.findViewById(R.id.item_icon);
			TextView item_title = (TextView) item_view.findViewById(R.id.item_title);
			
			item_icon.setImageResource(drawable_id[i]);
			item_title.setText(my_page_list_title[i]);
			
			item_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Orders and reminders both need a uid; without one, the click opens
					// LoginActivity instead.
					if(item_view.getId() == R.id.user_order){
						String uid = PreferencesData.getUid(getActivity());
						if(TextUtils.isEmpty(uid)){
							intent.setClass(getActivity(), LoginActivity.class);
						}else{
							intent.setClass(getActivity(), OrderList.class);
						}
					}else if(item_view.getId() == R.id.user_remind){
						String uid = PreferencesData.getUid(getActivity());
						if(TextUtils.isEmpty(uid)){
							intent.setClass(getActivity(), LoginActivity.class);
						}else{
							intent.setClass(getActivity(), RemindList.class);
						}
					}else if(item_view.getId() == R.id.user_about){
						intent.setClass(mainActivity, WebViewActivity.class);
						intent.putExtra("URL_TO_SHOW", "http://app.example/aboutus.html?s=app");
						intent.putExtra("WEB_VIEW_TITLE", my_page_list_title[index]);
					}else if(item_view.getId() == R.id.user_tel){
						Uri telUri = Uri.parse("tel:4001234567");
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(telUri);
					}else if(item_view.getId() == R.id.user_feed_back){
						intent.setClass(getActivity(), FeedbackActivity.class);
					}
					// Each of the five ids in res_id has a branch above, so every click reaches
					// this line with a target already set.
					startActivity(intent);
				}
			});
			
		}
	}
	
	public void addRightMenu(){
		if(getActivity() != null){
			// The exit icon only opens a confirmation dialog; nothing is cleared until the user
			// confirms.
			mainActivity.addMenu(R.drawable.title_icon_exit, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetUserInfoDialog();
				}
			});
			
			// 已经登录后，才显示退出按钮
			if(TextUtils.isEmpty(PreferencesData.getUid(getActivity()))) {
				mainActivity.setMenuVisible(View.GONE);
			} else {
				mainActivity.setMenuVisible(View.VISIBLE);
			}
		}
	}
	
	// 退出登录，重置用户数据
	private void resetUserInfoDialog(){
		// Cancel just closes the dialog. Confirm wipes every stored preference, finishes the
		// current MainActivity and starts a new one with which_tab set to mypage, so this tab is
		// rebuilt in the logged-out state.
		final MyDialog dialog = new MyDialog(mainActivity);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.reset_user_info);
		dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesData.clearAllData(mainActivity);
				dialog.dismiss();
				mainActivity.finish();
				Intent intent = new Intent(mainActivity, MainActivity.class);
				intent.putExtra("which_tab", "mypage");
				startActivity(intent);
			}
		});
		dialog.setButtonLight(MyDialog.LEFT_LIGHT);
		dialog.show();
	}
	
	
	/**
	 * 设置登入按钮是否显示
	 */
	private void setLoginView(){
		// The host's menu is changed only while this fragment is visible; addRightMenu decides
		// whether the exit icon shows.
		if(isVisible()) {
			addRightMenu();
		}
		TextView btn_login = (TextView) getView().findViewById(R.id.btn_login);
		TextView btn_register = (TextView) getView().findViewById(R.id.btn_register);
		TextView phone_number = (TextView) getView().findViewById(R.id.phone_number);
			
		// With no uid, only the phone number is hidden and the login and register buttons keep
		// their visibility. With a uid, both buttons are hidden and the stored phone number is
		// shown in their place.
		if(TextUtils.isEmpty(PreferencesData.getUid(getActivity()))) {
			phone_number.setVisibility(View.GONE);
		} else {
			phone_number.setVisibility(View.VISIBLE);
			btn_register.setVisibility(View.GONE);
			btn_login.setVisibility(View.GONE);
			phone_number.setText(PreferencesData.getUserPhone(getActivity()));
		}
		
	}
	
	/**
	 * 注册广播接收者
	 */
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();  
        // This must match the action string checked in onReceive exactly, spelling included.
        myIntentFilter.addAction("ACITON_LOGINED");  
        //注册广播        
        getActivity().registerReceiver(loginBroadcastReceiver, myIntentFilter);
	}
}
