/*
 * Feeds a list view of order items, binding each OrderItem to a recycled row held in a ViewHolder.
 * The status text depends on order_status (labels come from the order_status array) and
 * payMoneyType. The price and cash-back text also depend on goods_type. order_status and
 * payMoneyType together decide which of the refund and cash-back buttons appear. The refund button
 * opens ApplyRefund, the cash-back button opens ApplyCashBack, and a tap on the row opens
 * OrderDetailActivity; each gets the item as an intent extra. Data comes in only through setList.
 */
package mypage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.OrderItem;

import coming.ApplyCashBack;
import coming.ApplyRefund;
import coming.OrderDetailActivity;

import commons.ImageLoader;
import commons.MyLog;

import java.util.ArrayList;

import xlk.market.R;

public class OrderAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OrderItem> orderList = new ArrayList<OrderItem>();
	private ImageLoader imageLoader;
	private String [] order_status_array;

	public OrderAdapter(Context context) {
		mContext = context;
		imageLoader = ImageLoader.getInstance(context);
		order_status_array = mContext.getResources().getStringArray(R.array.order_status);
	}
	
	/**
	 * Replaces the contents with the given items and then empties the caller's list, so the
	 * caller's list is empty afterwards. This method does not call notifyDataSetChanged.
	 */
	public void setList(ArrayList<OrderItem> list){
		orderList.clear();
		orderList.addAll(list);
		list.clear();
	}
	
	/**
	 * Returns the backing list itself, so changes made through it show up on the next getView.
	 */
	public ArrayList<OrderItem> getList(){
		return orderList;
	}
	
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public OrderItem getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its child views in the holder. A recycled row
		// reuses the holder from its tag, so every view below must be set on each call to
		// overwrite old values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.order_item_layout,
					null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.cash_back = (TextView) convertView
					.findViewById(R.id.cash_back);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.line_top = convertView.findViewById(R.id.line_top);
			holder.line_bottom = convertView.findViewById(R.id.line_bottom);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.btn_linear = convertView.findViewById(R.id.btn_linear);
			holder.btn_refund = (Button) convertView
					.findViewById(R.id.btn_refund);
			holder.btn_cash_back = (Button) convertView
					.findViewById(R.id.btn_cash_back);
			holder.btn_divider_line = convertView
					.findViewById(R.id.btn_divider_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row draws its top line, and only the last row also draws a bottom line. For three
		// items, positions 0 and 1 show only the top line and position 2 shows both.
		if (position == orderList.size() - 1) {
			holder.line_top.setVisibility(View.VISIBLE);
			holder.line_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.line_top.setVisibility(View.VISIBLE);
			holder.line_bottom.setVisibility(View.GONE);
		}
		final OrderItem item = orderList.get(position);

		imageLoader.displayImage(item.img_url_s, holder.image,
				R.drawable.market_item_default_img);
		holder.title.setText(item.sname);
		holder.desc.setText(item.desc);
		
		// Statuses outside 0 to 9 get no label. The array is indexed directly by order_status, so
		// it needs at least ten entries.
		if(item.order_status >= 0 && item.order_status <= 9){
			// For status 1, the X in the label is replaced with the amount due: little_order_money
			// for payMoneyType 2, or for type 5 the difference of two whole-number strings. For
			// example, big_order_money "500" minus big_order_back "100" gives 400. Other pay types
			// show an empty label.
			if(item.order_status == 1){
				if(item.payMoneyType == 2){
					holder.order_status.setText(order_status_array[item.order_status].replace("X", item.little_order_money));
				}else if(item.payMoneyType == 5){
					// 需要计算出应付的钱
					int pay_money = Integer.parseInt(item.big_order_money) - Integer.parseInt(item.big_order_back);
					holder.order_status.setText(order_status_array[item.order_status].replace("X", pay_money + ""));
				}else{
					holder.order_status.setText("");
				}
			}else if(item.order_status == 9){
				// 修改已付款的状态，为了区分秒杀的情况
				if(item.payMoneyType == 4){
					holder.order_status.setText("秒杀成功");
				}else{
					holder.order_status.setText(order_status_array[item.order_status]);
				}
			}else{
				holder.order_status.setText(order_status_array[item.order_status]);
			}
		}else{
			holder.order_status.setText("");
		}
		
		// For goods_type "1", the price is shown per table and cash_back is a fraction shown as a
		// whole percent. For example, "0.05" becomes (int) 5.0, shown as 5%. For other goods,
		// cash_back is shown as an amount.
		if (item.goods_type.equals("1")) {
			holder.price.setText("婚博会原价 : " + item.price + "元/桌");
			
			// In both branches, payMoneyType 4 shows active_price instead of the cash-back text.
			if(item.payMoneyType == 4){
				holder.cash_back.setText("秒杀价 : " + item.active_price + "元");
			}else{
				holder.cash_back.setText("小两口返现 : "
						+ (int) (Float.parseFloat(item.cash_back) * 100) + "%");
			}
		} else {
			holder.price.setText("婚博会原价 : " + item.price + "元");
			if(item.payMoneyType == 4){
				holder.cash_back.setText("秒杀价 : " + item.active_price + "元");
			}else{
				holder.cash_back.setText("小两口返现 : " + item.cash_back + "元");
			}
		}

		// 0:已取消 1:待付款2:待确认3:确认中4:未到场5:预订失败6已返现7:退款确认中8:已退款9:已付款
		if(item.order_status == 0){
			holder.order_status.setVisibility(View.GONE);
		}else{
			holder.order_status.setVisibility(View.VISIBLE);
		}
		
		// Button labels are set for every status, even when the buttons end up hidden, so a
		// recycled row never keeps an old label.
		setBtnText(item.order_status, holder.btn_refund, holder.btn_cash_back);
		// Status 1 or 7 shows both buttons for pay type 2, only refund for type 5, and neither for
		// other types. Status 4 shows only cash back for type 3 and both for other types. Status 8
		// shows only cash back, and any other status shows neither.
		if(item.order_status == 1 || item.order_status == 7){
			if(item.payMoneyType == 2){
				holder.btn_refund.setVisibility(View.VISIBLE);
				holder.btn_cash_back.setVisibility(View.VISIBLE);
			}else if(item.payMoneyType == 5){
				holder.btn_refund.setVisibility(View.VISIBLE);
				holder.btn_cash_back.setVisibility(View.GONE);
			}else{
				holder.btn_refund.setVisibility(View.GONE);
				holder.btn_cash_back.setVisibility(View.GONE);
			}
		}else if(item.order_status == 4){
			if(item.payMoneyType == 3){
				holder.btn_refund.setVisibility(View.GONE);
				holder.btn_cash_back.setVisibility(View.VISIBLE);
			}else{
				holder.btn_refund.setVisibility(View.VISIBLE);
				holder.btn_cash_back.setVisibility(View.VISIBLE);
			}
		}else if(item.order_status == 8){
			// 退款后，只显示申请返现
			holder.btn_refund.setVisibility(View.GONE);
			holder.btn_cash_back.setVisibility(View.VISIBLE);
		}
		else{
			holder.btn_refund.setVisibility(View.GONE);
			holder.btn_cash_back.setVisibility(View.GONE);
		}

		// When neither button shows, the button bar and its divider are hidden too, so the row has
		// no empty bar.
		if(holder.btn_refund.getVisibility() == View.GONE && holder.btn_cash_back.getVisibility() == View.GONE){
			holder.btn_linear.setVisibility(View.GONE);
			holder.btn_divider_line.setVisibility(View.GONE);
		}else{
			holder.btn_linear.setVisibility(View.VISIBLE);
			holder.btn_divider_line.setVisibility(View.VISIBLE);
		}
		
		// Listeners are attached again on every bind, so a recycled row acts on the item now at
		// this position, held in the final local item.
		holder.btn_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ApplyRefund.class);
				intent.putExtra(ApplyRefund.KEY_ORDER_ITEM, item);
				mContext.startActivity(intent);
			}
		});
		holder.btn_cash_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ApplyCashBack.class);
				intent.putExtra(ApplyCashBack.KEY_ORDER_ITEM, item);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.v("tag_4", "item.order_status = " + item.order_status);
				MyLog.v("tag_4", "item.payMoneyType = " + item.payMoneyType);
				Intent intent = new Intent(mContext,
						OrderDetailActivity.class);
				intent.putExtra("KEY_ORDER", item);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}
	
	/**
	 * Status 4 gives the cash-back button will_re_back_cash, and status 7 gives the refund button
	 * will_re_refund. Every other status uses will_back_cash and will_refund.
	 */
	private void setBtnText(int order_status, Button btn_refund, Button btn_cash_back){
		if(order_status == 4){
			btn_cash_back.setText(R.string.will_re_back_cash);
		}else{
			btn_cash_back.setText(R.string.will_back_cash);
		}
		if(order_status == 7){
			btn_refund.setText(R.string.will_re_refund);
		}else{
			btn_refund.setText(R.string.will_refund);
		}
	}

	/**
	 * Caches one row's child views, so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		ImageView image;
		TextView title, cash_back, price, desc, order_status;
		Button btn_refund, btn_cash_back;
		View line_top, line_bottom, btn_linear, btn_divider_line;
	}

}
