/*
 * Fetches a goods list over HTTP on a background thread and shows the parsed banner items in a
 * list view. The worker thread stores the parsed list in a shared field and posts a status code to
 * a handler. The handler reads that field on the main thread and switches between the list, a
 * retry view and an error view.
 */
package wonderful;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseFragment;

import bean.BannerItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;

import main.MainActivity;

import network.HttpWork;

import xlk.market.R;

public class WonderfulFragment extends BaseFragment{

	private MainActivity mainActivity;
	private Gson gson = new Gson();
	private HttpWork mHttpWork;
	private ListView mListView;
	private WonderfullAdapter mAdapter;
	/**
	 * Written by the worker thread in getData and read by the handler after a SUCCESS message.
	 */
	private ArrayList<BannerItem> tempBannerList = new ArrayList<BannerItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainActivity = (MainActivity) getActivity();
		mHttpWork = new HttpWork(mainActivity);
		mAdapter = new WonderfullAdapter(this); 
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.main_frag_layout, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initView(view);
		// Runs after initView so mListView is set before the handler can use it.
		getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(View view){
		mListView = (ListView) view.findViewById(R.id.list_view_market);
	}

	
	public void getData(){
		showProgress();
		new Thread(){
			public void run() {
				
				String result = mHttpWork.getWonderfulGoodsList();
				// A null response is treated as no network, and any other body is checked for its
				// type field.
				if(result==null){
					mHandler.sendEmptyMessage(Value.NO_NET);
				}else{
					// Only a type value of "2" counts as success; the list is parsed with a
					// TypeToken so Gson builds BannerItem objects.
					if(SystemUtils.ParseJson(result, "type").equals("2")){
						String list_str = SystemUtils.ParseJson(result, "list");
						tempBannerList = gson.fromJson(list_str, new TypeToken<ArrayList<BannerItem>>(){}.getType());
						mHandler.sendEmptyMessage(Value.SUCCESS);
					}else{
						mHandler.sendEmptyMessage(Value.FAIL);
					}
				}
			};
		}.start();
	}

	
	/**
	 * 更新Adapter
	 */
	
	private Handler mHandler = new Handler(){	
		public void handleMessage(Message msg) {
			
			// When isFinish reports true, the message is dropped and no view is updated.
			if(isFinish()){
				return;
			}
			if(msg.what == Value.SUCCESS){
				// An empty parsed list shows the empty text with a refresh button that calls
				// getData again.
				if(tempBannerList.size()<=0){
					((TextView) getLoadingView().loadView.findViewById(R.id.empty_text)).setText(R.string.empty_list);
					showNoNetView(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getData();
						}
					}, getString(R.string.refresh));
				}else{
					removeProgress();
					mAdapter.setList(tempBannerList);
					// The adapter is attached on the first success, and later refreshes only
					// notify it.
					if(mListView.getAdapter()==null){
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			}else if(msg.what == Value.NO_NET){
				showNoNetView(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getData();
					}
				}, getString(R.string.refresh));
			}else if(msg.what == Value.FAIL){
				showEmptyView(getString(R.string.error));
			}
			
		};
	};
}
