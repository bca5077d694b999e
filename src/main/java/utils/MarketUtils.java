/*
 * Helpers for the market screens. They choose the test or live web url by build type, split a
 * countdown into two-digit strings, style cash-back text, check the password format with a toast
 * on failure, and report a booking phone on a background thread.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsItem;

import commons.MyLog;
import commons.Value;

import java.util.HashMap;

import network.HttpWork;

import com.google.gson.Gson;

import xlk.market.R;

public class MarketUtils {

	public static String getWapUrl() {
		return MyLog.isDebug() ? Value.WAP_TEST_URL : Value.WAP_URL;
	}

	/** 秒数转为两位的天、时、分、秒 */
	public static String[] getTimeSpan(long seconds) {
		// Example: 90061 s gives 1 day, 1 h, 1 min and 1 s, so the result is "01","01","01","01".
		// Day counts over 99 keep all their digits.
		long[] _Span = { seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60 };
		String[] _Arr = new String[_Span.length];
		for (int i = 0; i < _Span.length; i++) {
			_Arr[i] = String.format("%02d", _Span[i]);
		}
		return _Arr;
	}

	/** 返现文字，数字放大显示 */
	public static void setCashBackSpanSize(Resources resources, TextView textView, GoodsItem item) {
		String _Num;
		String _Text;
		if (item.goods_type == 1) {
			// cash_back_percent is a fraction: "0.05" becomes 5, giving 返现5%. A non-numeric value
			// makes parseFloat throw.
			_Num = String.valueOf(Math.round(Float.parseFloat(item.cash_back_percent) * 100));
			_Text = "返现" + _Num + "%";
		} else {
			_Num = item.order_back;
			_Text = "返现" + _Num + "元";
		}
		SpannableString _Str = new SpannableString(_Text);
		// The span starts at 2 because the prefix 返现 is two characters long, so only the number is
		// enlarged.
		_Str.setSpan(new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.ur_text_size_5_3)),
				2, 2 + _Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(_Str);
	}

	/** 密码为6-16位字母或数字 */
	public static boolean checkPswIsRule(Context context, String psw) {
		if (psw != null && psw.matches("^[A-Za-z0-9]{6,16}$"))
			return true;
		Toast.makeText(context, R.string.psw_rule, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** 上报预约的手机号 */
	public static void reportPhone(final Context context, String phone, String online_pid) {
		HashMap<String, Object> _ReqMap = new HashMap<String, Object>();
		_ReqMap.put("phone_number", phone);
		_ReqMap.put("online_pid", online_pid);
		final String _ReqStr = new Gson().toJson(_ReqMap);
		// The request runs off the calling thread, and its result is ignored.
		new Thread() {
			public void run() {
				HttpWork.getInstance(context).commonWork("report_phone", _ReqStr);
			};
		}.start();
	}
}
