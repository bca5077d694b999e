/*
 * Sends requests to one JSON API endpoint through the shared BaseRequest, using one object kept
 * for the whole process. Each named method passes an action name and a JSON string to commonWork.
 * commonWork posts the MD5 of the action name with the JSON to the fixed base URL and returns the
 * body as text. HTTP and I/O failures are printed and turn into a null result, so every caller
 * must handle null. Uploads go through commonUploadPic, which adds the same two fields as
 * multipart parts beside the file. GET requests return an empty string on failure instead of null.
 */
package network;

import android.content.Context;
import android.net.Uri;

import commons.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpWork {
	public static final String httpUrl = "https://api.example:8901";
	private Context mContext;
	public BaseRequest baseRequest;
	private static HttpWork httpWork = null;

	/**
	 * The Context from the first call is kept for all later callers.
	 */
	public static HttpWork getInstance(Context context) {
		if (httpWork == null) {
			httpWork = new HttpWork(context);
		}
		return httpWork;
	}

	public HttpWork(Context pContext) {
		mContext = pContext;
		baseRequest = BaseRequest.getInstance(mContext);
	}

	public String commonWork(String actionType, String jsonStr) {
		String result = null;
		try {
			result = baseRequest.postJsonString(SystemUtils.MD5(actionType),
					jsonStr, httpUrl);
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

	/**
	 * A part that fails to encode is logged and skipped, and the upload still goes out without it.
	 */
	public String commonUploadPic(MultipartEntity reqEntity, String actionType,
			String jsonStr) {
		String result = null;
		try {

			reqEntity.addPart("actionType",
					new StringBody(SystemUtils.MD5(actionType)));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		try {

			reqEntity.addPart("jsonString", new StringBody(jsonStr,
					Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		try {
			result = baseRequest.postUploadFile(reqEntity, httpUrl);
			if (null != result && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (HttpException e) {

			e.printStackTrace();
		}

		return result;

	}

	/* http通用GET方法 */
	public String getRequst(List<NameValuePair> params, String pUrl) {
		// Unlike commonWork, failure yields an empty string here. The whole URL is passed through
		// Uri.encode before the request.
		String result = "";
		try {
			result = baseRequest.getRequest_java(params, Uri.encode(pUrl));

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*---------------------系统类---------------------*/

	// 打开应用
	public String startApp() {
		// Actions without a payload send an empty string as the JSON body.
		return commonWork("start_app", "");
	}

	// 检查更新
	public String checkUpdate(String jsonStr) {
		return commonWork("check_update", jsonStr);
	}

	// 绑定pushId
	public String bindPushId(String jsonStr) {
		return commonWork("bind_push_id", jsonStr);
	}

	/*---------------------账号类---------------------*/

	// 登录
	public String login(String jsonStr) {
		return commonWork("login", jsonStr);
	}

	// 注册
	public String register(String jsonStr) {
		return commonWork("register", jsonStr);
	}

	// 忘记密码
	public String forgetPwd(String jsonStr) {
		return commonWork("forgetPassword", jsonStr);
	}

	// 判断是否注册
	public String isRegister(String jsonStr) {
		return commonWork("phone_is_register", jsonStr);
	}

	// 校验手机号
	public String verifyPhone(String jsonStr) {
		return commonWork("verify_phone", jsonStr);
	}

	/*---------------------商品-预约-类---------------------*/

	// 获取精彩商品列表
	public String getWonderfulGoodsList() {
		return commonWork("get_wonderful_goods_list", "");
	}

	// 获取即将开售商品列表
	public String getComingGoodsList(String jsonStr) {
		return commonWork("get_coming_goods_list", jsonStr);
	}

	// 添加或删除预约
	public String addOrDeleteRemind(String jsonStr) {
		return commonWork("add_or_delete_remind", jsonStr);
	}

	// 获取广告栏商品列表
	public String getBannerList() {
		return commonWork("get_banner_list", "");
	}

	/*---------------------订单类---------------------*/
	// 获取订单列表
	public String getOrderList(String jsonStr) {
		return commonWork("get_order_list", jsonStr);
	}

	/*---------------------意见反馈类---------------------*/
	// 意见反馈
	public String feedback(String jsonStr) {
		return commonWork("feedback", jsonStr);
	}

	// 获得集市商品列表
	public String getMarketGoodsList() {
		return commonWork("get_market_goods_list", "");
	}

	// 获取预约列表
	public String getRemindList(String jsonStr) {
		return commonWork("get_remind_list", jsonStr);
	}

	//获取订单详情
	public String getOrderDetail(String jsonStr) {
		return commonWork("get_order_detail", jsonStr);
	}

	//订单确认接口
	public String commitOrder(String jsonStr) {
		// The server action name differs from the method name.
		return commonWork("book_goods", jsonStr);
	}

	//申请返现
	public String applyCashBack(String pFilePath,String jsonStr) {
		MultipartEntity reqEntity = new MultipartEntity();
		// The file is attached under "contract" before the action and JSON parts are added.
		reqEntity.addPart("contract", new FileBody(new File(pFilePath)));
		return commonUploadPic(reqEntity, "apply_cash_back", jsonStr);
		
	}

	//申请退款
	public String applyRefund(String jsonStr) {
		return commonWork("apply_refund", jsonStr);
	}

	//支付接口
	public String prepay(String jsonStr) {
		return commonWork("prepay", jsonStr);
	}

}
