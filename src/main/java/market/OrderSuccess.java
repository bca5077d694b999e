/*
 * Shows a confirmation screen after an order or a payment, picking its heading, title and notice
 * text from the "from_where" intent extra. onCreate stores that extra in a field that the button
 * listener and onDestroy read later, so both choose the Tongji call for the same mode. The button
 * opens OrderList and closes this screen.
 */
package market;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import commons.Tongji;

import mypage.OrderList;

import xlk.market.R;

public class OrderSuccess extends BaseActivity {
	
	public static final int ORDER_SUCCESS_1 = 1;
	public static final int ORDER_SUCCESS_2 = 2;
	public static final int ORDER_SUCCESS_3 = 3;
	
	/**
	 * -1 is the default when the extra is absent; it matches none of the three constants, so the
	 * layout's default texts stay and no Tongji call is made.
	 */
	private int from_where = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_success_layout);
		
		from_where = getIntent().getIntExtra("from_where", -1);
		
		TextView success_title = (TextView) findViewById(R.id.success_title);
		TextView book_cash_notice = (TextView) findViewById(R.id.book_cash_notice);
		Button button = (Button) findViewById(R.id.button);
		// Mode 3 swaps this default notice for another string and centres it horizontally.
		String notice_text = getString(R.string.book_cash_notice_2);
		
		if(from_where == ORDER_SUCCESS_1){
			success_title.setText(R.string.order_success);
			setTitle(R.string.order_success_2);
		}else if(from_where == ORDER_SUCCESS_2){
			success_title.setText(R.string.pay_success);
			setTitle(R.string.pay_success_2);
		}else if(from_where == ORDER_SUCCESS_3){
			notice_text = getString(R.string.book_cash_notice_2_1);
			success_title.setText(R.string.pay_success);
			setTitle(R.string.pay_success_2);
			book_cash_notice.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		String target_text = "我的>我的订单";
		// The span covers exactly the target text inside the notice: if it starts at index 10, its
		// seven characters give end 17, and that range is colored text_pink.
		int start = notice_text.indexOf(target_text);
		int end = start + target_text.length();
		SpannableString textSpan = new SpannableString(notice_text);
		int color = getResources().getColor(R.color.text_pink);
		textSpan.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		book_cash_notice.setText(textSpan);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(from_where == ORDER_SUCCESS_1){
					Tongji.yy_05_01_02_1(OrderSuccess.this);
				}else if(from_where == ORDER_SUCCESS_2){
					Tongji.yy_06_01_02_1(OrderSuccess.this);
				}else if(from_where == ORDER_SUCCESS_3){
					Tongji.yy_07_01_02_1(OrderSuccess.this);
				}
				
				Intent intent = new Intent(OrderSuccess.this, OrderList.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from OrderList does not return
				// here.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This runs on destroy, so the event is recorded whether the user leaves by the button or
		// some other way.
		if(from_where == ORDER_SUCCESS_1){
			Tongji.yy_05_01_01_1(this);
		}else if(from_where == ORDER_SUCCESS_2){
			Tongji.yy_06_01_01_1(this);
		}else if(from_where == ORDER_SUCCESS_3){
			Tongji.yy_07_01_01_1(this);
		}
		
	}

}
