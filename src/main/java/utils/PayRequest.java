/*
 * Wraps the Alipay SDK's PayTask around the given Activity, creating a new PayTask for each
 * account check or payment and returning the SDK's answer unchanged.
 */
package utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

public class PayRequest {
	private Activity activity;

	public PayRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 判断是否存在支付宝账户
	 */
	public boolean checkAliPayAccount() {
		PayTask payTask = new PayTask(activity);
		return payTask.checkAccountIfExist();
	}

	/**
	 * 调起支付宝请求支付
	 * @param order_info
	 */
	public String payToAli(String order_info) {
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(order_info);
		return result;
	}
}
