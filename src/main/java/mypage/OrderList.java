/*
 * Loads the signed-in user's orders on a background thread and shows them in a list through
 * OrderAdapter. getData makes the HTTP request off the UI thread and reports the outcome to
 * handler as a message code, and handler updates the views on the UI thread. A broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, so other code can trigger a reload by
 * sending the order-list refresh action.
 */
package mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import base.BaseActivity;

import bean.OrderItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;

import network.HttpWork;

import xlk.market.R;

public class OrderList extends BaseActivity {

    private OrderAdapter mAdapter;
    private HttpWork mHttpWork;
    private ListView mListView;
    private Gson gson = new Gson();
    /**
     * Assigned by the worker thread in getData and sent as the message object on success, so the
     * handler receives this exact list.
     */
    private ArrayList<OrderItem> tempOrderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so refresh broadcasts reach this screen only
        // during the activity's lifetime.
        registerBoradcastReceiver();
        setView(R.layout.common_list);
        mListView = (ListView) findViewById(R.id.wed_listView);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mAdapter = new OrderAdapter(this);
        mHttpWork = HttpWork.getInstance(this);
        String[] my_page_list_title = getResources()
                .getStringArray(R.array.my_page_list_title);
        setTitle(my_page_list_title[0]);
        // The progress view is shown only for the first load; reloads from the broadcast call
        // getData directly, and the current list stays visible until the new result arrives.
        showProgress();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has started finishing are ignored, so a late
            // network reply does not touch views that are being torn down.
            if (!isFinishing()) {
                if (msg.what == Value.SUCCESS) {
                    removeProgress();
                    mAdapter.setList((ArrayList<OrderItem>) msg.obj);
                    // The adapter is attached only on the first successful load; later reloads
                    // reuse it and only signal a data change.
                    if (mListView.getAdapter() == null) {
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == Value.NO_NET) {
                    showEmptyView(getString(R.string.no_net));
                } else if (msg.what == Value.ERROR) {
                    showEmptyView(getString(R.string.error));
                }
            }
        }
    };

    public void getData() {
        new Thread() {
            public void run() {
                String jsonStr = SystemUtils.createJson("uid",
                        PreferencesData.getUid(OrderList.this));
                String result = mHttpWork.getOrderList(jsonStr);
                MyLog.i("tag_4", "jsonStr = " + jsonStr);
                MyLog.i("tag_4", "result = " + result);

                if (result == null) {
                    // A null result is treated as no network, while every other failure below ends
                    // in the generic error view.
                    handler.sendEmptyMessage(Value.NO_NET);
                } else if (SystemUtils.ParseJson(result, "type").equals(
                        "2")) {
                    String list_str = SystemUtils
                            .ParseJson(result, "list");
                    tempOrderList = gson.fromJson(list_str,
                            new TypeToken<ArrayList<OrderItem>>() {
                            }.getType());

                    // An empty or missing list is reported as ERROR, so an account with no orders
                    // sees the error text rather than an empty-list message.
                    if (tempOrderList != null && tempOrderList.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(Value.SUCCESS, tempOrderList));

                    } else {
                        handler.sendEmptyMessage(Value.ERROR);
                    }
                } else {
                    handler.sendEmptyMessage(Value.ERROR);
                }
            }
        }.start();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_REFRESH_ORDER_LIST")) {// 订单界面刷新
                getData();
            }
        };
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_REFRESH_ORDER_LIST");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
}
