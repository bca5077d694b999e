/*
 * Shows the products the user has set reminders for, loading them on a background thread and
 * displaying them through RemindAdapter. getData stores the parsed list in tempRemindList and
 * posts only a message code, and the handler then hands that field to the adapter. RemindAdapter
 * calls showEmpty when its last item is cancelled, so the same empty message appears there and for
 * an empty server reply.
 */
package mypage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import base.BaseActivity;

import bean.GoodsItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;

import network.HttpWork;

import xlk.market.R;

public class RemindList extends BaseActivity {

    private RemindAdapter mAdapter;
    private HttpWork mHttpWork;
    private ListView mListView;
    private Gson gson = new Gson();
    /**
     * Filled by the worker thread in getData and read by the handler on SUCCESS. After setList it
     * is left empty, because the adapter clears the list it is given.
     */
    private ArrayList<GoodsItem> tempRemindList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.common_list);
        mListView = (ListView) findViewById(R.id.wed_listView);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mListView.setBackgroundColor(getResources().getColor(R.color.text_white));
        mAdapter = new RemindAdapter(this);
        mHttpWork = HttpWork.getInstance(this);
        String[] my_page_list_title = getResources().getStringArray(R.array.my_page_list_title);
        setTitle(my_page_list_title[1]);
        showProgress();
        getData();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                if (msg.what == Value.SUCCESS) {
                    removeProgress();
                    // The list is read from the field, not from the message, so this relies on
                    // getData having assigned it before posting SUCCESS.
                    mAdapter.setList(tempRemindList);
                    if (mListView.getAdapter() == null) {
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == Value.NO_NET) {
                    showEmptyView(getString(R.string.no_net));
                } else if (msg.what == Value.FAIL) {
                    showEmpty();
                } else if (msg.what == Value.ERROR) {
                    showEmptyView(getString(R.string.error));
                }
            }
        }
    };

    public void getData() {
        new Thread() {
            public void run() {
                String jsonStr = SystemUtils.createJson("uid", PreferencesData.getUid(RemindList.this));
                String result = mHttpWork.getRemindList(jsonStr);
                MyLog.i("tag_4", "jsonStr = " + jsonStr);
                MyLog.i("tag_4", "result = " + result);

                if (result == null) {
                    handler.sendEmptyMessage(Value.NO_NET);
                } else if (SystemUtils.ParseJson(result, "type").equals("2")) {
                    String list_str = SystemUtils.ParseJson(result, "list");
                    tempRemindList = gson.fromJson(list_str, new TypeToken<ArrayList<GoodsItem>>() {
                    }.getType());

                    // A null or empty parsed list is reported as FAIL, which the handler shows as
                    // the empty state.
                    if (tempRemindList != null && tempRemindList.size() > 0) {
                        handler.sendEmptyMessage(Value.SUCCESS);
                    } else {
                        handler.sendEmptyMessage(Value.FAIL);
                    }
                } else {
                    handler.sendEmptyMessage(Value.ERROR);
                }
            }
        }.start();
    }

    /**
     * Public so that RemindAdapter can show the same empty state after removing the last reminder.
     */
    public void showEmpty() {
        showEmptyView("什么都没有呢~");
    }
}
