/*
 * Sends form-parameter POSTs to a second server through the shared BaseRequest, using one object
 * kept for the whole process. commonWork appends an action path to the base URL; for example,
 * "order/booking" gives the base followed by "order/booking". It strips a leading byte-order mark
 * and returns null when HTTP or I/O fails.
 */
package network;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * java服务端接口
 */
public class JavaHttpWork {
	public static final String httpUrl = "https://pay.example/hunbo-pay/";
	private Context mContext;
	public BaseRequest baseRequest;
	private static JavaHttpWork httpWork = null;

	public static JavaHttpWork getInstance(Context context) {
		if (httpWork == null) {
			httpWork = new JavaHttpWork(context);
		}
		return httpWork;
	}

	public JavaHttpWork(Context pContext) {
		mContext = pContext;
		baseRequest = BaseRequest.getInstance(mContext);
	}

	public String commonWork(List<NameValuePair> pParamsList,String action_name) {
		String result = null;

		try {
			result = baseRequest.postReq(pParamsList,httpUrl + action_name);
			if (null != result && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
		} catch (HttpException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return result;

	}

	/* http通用GET方法 */
		public String getRequst(List<NameValuePair> params, String pUrl) {
			String result = "";
			try {
				// Returns an empty string, not null, when the request fails.
				result = baseRequest.getRequest_java(params, Uri.encode(pUrl));
	
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

	// 提交订单
	public String commitOrder(List<NameValuePair> paramsList) {
		return commonWork(paramsList,"order/booking");
	}

	//支付宝
	public String aLiPay(List<NameValuePair> paramsList) {
		return commonWork(paramsList,"pay/ali/aliAppPay");
	}

}
