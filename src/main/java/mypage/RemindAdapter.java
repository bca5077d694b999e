/*
 * Backs the reminder list: it binds each GoodsItem to a reusable row and lets the user cancel that
 * item's reminder. Tapping a row's reminder icon opens a confirmation dialog. Confirming runs
 * cancelRemind on a worker thread, which sends the request, broadcasts a refresh action on
 * success, and posts the result to mHandler. mHandler runs on the UI thread, removes the item, and
 * asks the owning RemindList to show its empty view once the list is empty.
 */
package mypage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import utils.MarketUtils;

import xlk.market.R;

public class RemindAdapter extends BaseAdapter {

    private RemindList activity;
    /**
     * The adapter's own copy of the rows; getList returns this same instance, so a caller that
     * modifies it changes what the list shows.
     */
    private ArrayList<GoodsItem> RemindList = new ArrayList<>();
    private ImageLoader imageLoader;
    private HttpWork mHttpWork;
    private Gson gson = new Gson();
    private int pos = -1;
    private Resources resources;

    public RemindAdapter(RemindList _context) {
        activity = _context;
        resources = _context.getResources();
        imageLoader = ImageLoader.getInstance(activity);
        mHttpWork = HttpWork.getInstance(_context);
    }

    /**
     * Copies the given items into the internal list and then clears the caller's list, so the
     * argument is empty after the call. It does not notify the view itself.
     */
    public void setList(ArrayList<GoodsItem> list) {
        RemindList.clear();

        RemindList.addAll(list);
        list.clear();
    }

    public ArrayList<GoodsItem> getList() {
        return RemindList;
    }


    @Override
    public int getCount() {
        return RemindList.size();
    }

    @Override
    public GoodsItem getItem(int position) {
        return RemindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the view's tag saves repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.market_goods_item,
                    null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.remind_img = (ImageView) convertView
                    .findViewById(R.id.remind_img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.cash_back = (TextView) convertView.findViewById(R.id.cash_back);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.sell_time = (TextView) convertView.findViewById(R.id.sell_time);
            holder.line_top = convertView.findViewById(R.id.line_top);
            holder.bottom_view = convertView.findViewById(R.id.bottom_view);

            // These settings are applied once per inflated row, and nothing later in getView
            // changes them, so recycled rows keep them.
            holder.remind_img.setVisibility(View.VISIBLE);
            holder.sell_time.setVisibility(View.VISIBLE);
            holder.bottom_view.setBackgroundColor(activity.getResources()
                    .getColor(R.color.view_bg));

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        final GoodsItem item = RemindList.get(position);

        MarketUtils.setCashBackSpanSize(resources, holder.cash_back, item);
        imageLoader.displayImage(item.img_url_s, holder.image,
                R.drawable.market_item_default_img);
        holder.title.setText(item.sname);
        holder.sell_time.setText(item.start_sell_time);
        // A null or empty price shows a fixed text label after the currency sign instead of a
        // number.
        if (!TextUtils.isEmpty(item.price))
            holder.price.setText("￥" + item.price);
        else
            holder.price.setText("￥" + "面议");
        holder.desc.setText(item.desc);
        holder.remind_img.setImageResource(R.drawable.cancel_remind);

        // Only the first row shows the top divider; the else branch is needed because a recycled
        // view may have been used at position 0.
        if (position == 0) {
            holder.line_top.setVisibility(View.VISIBLE);
        } else {
            holder.line_top.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that it captures this row's position and item,
        // not those of the view's earlier use.
        holder.remind_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pos = position;
                cancelRemindDialog(activity, item);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView image, remind_img;
        View line_top, bottom_view;
        TextView title, cash_back, price, desc, sell_time;
    }

    private void cancelRemindDialog(Context activity, final GoodsItem item) {
        final MyDialog dialog = new MyDialog(activity);
        dialog.setTitle(R.string.notice);
        dialog.setMessage(R.string.cancel_remind);
        dialog.setLeftButton(activity.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setRightButton(activity.getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRemind(item);
                        dialog.dismiss();
                    }
                });
        dialog.setButtonLight(MyDialog.LEFT_LIGHT);
        dialog.show();
    }

    /**
     * Runs on a new thread because the HTTP call blocks; results return through mHandler, so the
     * list is changed only on the UI thread.
     */
    private void cancelRemind(final GoodsItem item) {
        new Thread() {
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", PreferencesData.getUid(activity));
                map.put("pid", item.pid);
                map.put("channel", "2");
                map.put("operate", "0");
                String jsonStr = gson.toJson(map);
                String result = mHttpWork.addOrDeleteRemind(jsonStr);
                MyLog.v("tag_2", "jsonStr = " + jsonStr);
                MyLog.v("tag_2", "result = " + result);
                if (result == null) {
                    // A null result and any response whose type field is not "2" both end as FAIL,
                    // which shows a short failure toast.
                    mHandler.sendEmptyMessage(Value.FAIL);
                } else if (SystemUtils.ParseJson(result, "type").equals(
                        "2")) {
                    // The refresh broadcast goes out before the success message is posted, so any
                    // receiver registered for this action is told to reload.
                    Intent _Intent = new Intent(
                            "ACTION_REFRESH_COMING_FRAG");
                    activity.sendBroadcast(_Intent);
                    mHandler.sendMessage(mHandler.obtainMessage(Value.SUCCESS, item));
                } else {
                    mHandler.sendEmptyMessage(Value.FAIL);
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Results that arrive after the activity has finished are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == Value.SUCCESS) {
                // Removes the item object that cancelRemind posted, which is the same instance
                // that was bound to the tapped row.
                RemindList.remove(msg.obj);
                notifyDataSetChanged();
                if (RemindList.size() <= 0) {
                    activity.showEmpty();
                }
            } else if (msg.what == Value.FAIL) {
                Toast.makeText(activity, R.string.oper_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
