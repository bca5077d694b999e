// Stand-in for the Alipay SDK's PayTask: answers unpaid and no account unless a test says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean sPaid;
	private static boolean sAccountExists;
	public static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void setAccountExists(boolean exists) {
		sAccountExists = exists;
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		if (sPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	public boolean checkAccountIfExist() {
		return sAccountExists;
	}
}
