/*
 * Fragment inside OrderGoods that books the activity's goods item: with no stored uid it asks for
 * a phone and SMS verification code, with one it locks the phone field and submits at once. The
 * verification-code request, the registration check and the order submission each run on a new
 * Thread and report back to mHandler only by message code, with results passed through fields.
 * mHandler dismisses the progress dialog and routes each code to a toast, the retry dialog or the
 * next activity. A java.util.Timer posts a tick each second to count the resend button down from
 * 60.
 */
package market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import com.google.gson.Gson;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyDialog;
import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpWork;
import network.JavaHttpWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MarketUtils;

import xlk.market.R;

public class CashFirstFrag extends BaseFragment {
	/**
	 * Cast in onCreate, so the hosting activity must be OrderGoods or a ClassCastException is
	 * thrown.
	 */
	private OrderGoods activity;
	private HttpWork mHttpWork;
	private Gson gson = new Gson();
	private Timer mTimer;
	/**
	 * Holds the server's check_code digest, written on the request thread and compared in
	 * verifyVerCode; setVerifyFinish empties it.
	 */
	private String mVerifyCode = "";
	private String mVerifyPhone = ""; // 获取验证码的手机号

	private EditText edit_phone;
	private EditText edit_verify_code;
	private Button btn_verify_code;
	private Button btn_order; // 确认预约
	private String uid;

	private MyProgress myProgress;

	/**
	 * Countdown tick rather than a network result, which is why the handler leaves the progress
	 * dialog alone for it.
	 */
	private final int REFRESH_CHECK_CODE = 106; // 刷新验证码
	private final int CHECK_REGISTER = 107; // 查询是否注册过

	private static final int SEND_VERIFY_CODE_SUCCESS = 103; // 获取验证码成功
	private static final int SEND_VERIFY_CODE_FAILURE = 104; // 获取验证码失败
	private static final int INVALID_PHONE_NUM = 105; // 手机号无效

	private final int RE_SEND_SECONDS = 60; // 重新发送验证码时间间隔
	private int mSeconds = RE_SEND_SECONDS;

	/**
	 * Filled by isRegister from the registration check and forwarded to OrderLoginRegister; stays
	 * -1 when the server's type is neither "1" nor "2".
	 */
	public int fromWhere = -1;
	/**
	 * A Handler built without a Looper uses the constructing thread's looper, so background
	 * threads hand results to the UI thread here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once isFinish() is true, the only action is stopping the countdown timer, so late
			// messages touch no views.
			if (isFinish()) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			} else {
				if (msg.what != REFRESH_CHECK_CODE) {
					if (myProgress.isShowing()) {
						myProgress.dismiss();
					}
				}
				switch (msg.what) {
				case SEND_VERIFY_CODE_SUCCESS:
					Toast.makeText(activity, R.string.send_verify_code_success,
							Toast.LENGTH_SHORT).show();
					break;
				case SEND_VERIFY_CODE_FAILURE:
					// A failed send re-enables the button right away instead of waiting out the
					// countdown.
					setVerifyFinish();
					Toast.makeText(activity, R.string.send_verify_code_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case INVALID_PHONE_NUM:
					Toast.makeText(activity, R.string.verify_phone_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case REFRESH_CHECK_CODE:
					// The timer fires first with no delay, so 60 drops to 59 immediately; after 60
					// ticks it reaches 0 and setVerifyFinish resets the button.
					mSeconds -= 1;
					if (mSeconds == 0) {
						setVerifyFinish();
					} else {
						String _TimeStr = String.format(
								getString(R.string.verify_code_countdown),
								mSeconds);
						btn_verify_code.setText(_TimeStr);
					}
					break;
				// Sent both by commitOrder and by isRegister; a non-empty uid means the order was
				// submitted while logged in, otherwise the registration check finished and the
				// user is sent to log in or register.
				case Value.SUCCESS: // 提交预约单成功
					// 判断uid是否存在，如果存在直接跳转到预约成功界面
					if (!TextUtils.isEmpty(uid)) {
						Intent intent = new Intent(activity,
								OrderSuccess.class);
						intent.putExtra("from_where", OrderSuccess.ORDER_SUCCESS_1);
						startActivity(intent);
						activity.finish();
					} else { // 若不存在，则跳转到登录注册界面
						Intent intent = new Intent(activity,
								OrderLoginRegister.class);
						intent.putExtra("fromWhere", fromWhere);
						intent.putExtra("phone",
								edit_phone.getText().toString().trim());
						intent.putExtra("GoodsItem",
								activity.goodsItem);
						startActivityForResult(intent, Value.OPEN_ORDER_LOING);
						// Clears the received code, so coming back to this screen needs a new
						// code.
						setVerifyFinish();
					}
					break;
				case Value.NO_NET: // 没有网络
					Toast.makeText(activity, R.string.no_net, Toast.LENGTH_SHORT)
							.show();
					break;
				// The dialog's OK button calls commitOrder again with the same phone and uid.
				case Value.FAIL: // 提交失败，询问用户是否重新提交
					againCommitDialog();
					break;
				}
			}
		}

	};

	private void againCommitDialog() {
		final MyDialog dialog = new MyDialog(activity);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.book_fail);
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
						commitOrder();
						dialog.dismiss();
					}
				});
		dialog.setButtonLight(MyDialog.RIGHT_LIGHT);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (OrderGoods) getActivity();
		mHttpWork = new HttpWork(activity);
		myProgress = new MyProgress(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.linear_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen reporting COMMIT_ORDER_SUCCESS means the order went through there, so
		// the ordering activity closes too.
		if (requestCode == Value.OPEN_ORDER_LOING && resultCode == Value.COMMIT_ORDER_SUCCESS) {
			activity.finish();
		}
	}

	/**
	 * 加载页面
	 */
	public void initView() {
		// Relies on getView(), so this may only run after onCreateView has returned, as it does
		// from onViewCreated.
		removeAllView();
		uid = PreferencesData.getUid(activity);

		View register_view = View.inflate(activity, R.layout.get_verify_code,
				null);
		addView(register_view);

		edit_phone = (EditText) register_view.findViewById(R.id.edt_user_phone);
		edit_verify_code = (EditText) register_view
				.findViewById(R.id.edt_verify_code);
		btn_verify_code = (Button) register_view
				.findViewById(R.id.btn_send_verify_code);
		btn_order = (Button) register_view.findViewById(R.id.btn_register); // 确认预约按钮
		TextView book_cash_notice = (TextView) register_view
				.findViewById(R.id.book_cash_notice);

		// Logged-in users see the stored phone, cannot edit it, and have no code row.
		if (!TextUtils.isEmpty(uid)) { // 已登录时隐藏验证码并锁定手机号
			LinearLayout verify_code_linear = (LinearLayout) register_view
					.findViewById(R.id.verify_code_linear);
			verify_code_linear.setVisibility(View.GONE);
			edit_phone.setText(PreferencesData.getUserPhone(activity));
			edit_phone.setBackgroundResource(R.drawable.editbox_disable);
			int space = getResources().getDimensionPixelSize(
					R.dimen.view_page_space);
			edit_phone.setPadding(space, 0, space, 0);
			edit_phone.setEnabled(false);
		}

		int text_res_id;
		if (!TextUtils.isEmpty(uid)) {
			text_res_id = R.string.book_cash_notice_1;
		} else {
			text_res_id = R.string.book_cash_notice;
		}

		String red_text;

		// 先整体乘以100再强转为int，否则会先转int导致小数部分被舍弃
		if (activity.goodsItem.goods_type == 1) { // 现场
			red_text = " 总餐费×"
					+ (int) (Float.parseFloat(activity.goodsItem.cash_back_percent) * 100.0f)
					+ "% ";
		} else { // 代金券
			red_text = activity.goodsItem.order_back + "元";
		}
		// The resource text must contain "X"; otherwise indexOf returns -1 and setSpan rejects the
		// range.
		String text = getString(text_res_id).replace("X", red_text);
		int start = text.indexOf(red_text);
		int end = start + red_text.length();

		SpannableString textSpan = new SpannableString(text);
		int color = getResources().getColor(R.color.text_pink);
		textSpan.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		book_cash_notice.setText(textSpan);
		btn_order.setText("立即预约");

		// 获取验证码按钮点击
		btn_verify_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty or non-numeric input is rejected here, judged by
				// SystemUtils.isNumber.
				String phone = edit_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)
						|| !SystemUtils.isNumber(phone)) {
					Toast.makeText(activity, R.string.input_valid_phone,
							Toast.LENGTH_SHORT).show();
					return;
				}
				resVerifyCode(phone);
			}
		});

		// 提交按钮点击
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = edit_phone.getText().toString().trim();
				String code = edit_verify_code.getText().toString().trim();

				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(activity, R.string.input_your_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					// 提交预约单,且用户没有登录，判断验证码是否正确,进行登录注册
					if (TextUtils.isEmpty(uid)) {
						Tongji.yy_02_02_01_1(getActivity());

						if (TextUtils.isEmpty(code)) {
							Toast.makeText(activity, R.string.input_verify_code,
									Toast.LENGTH_SHORT).show();
						} else {
							if (verifyVerCode(code)) {
								MarketUtils.reportPhone(activity, phone,
										activity.goodsItem.online_pid);
								isRegister();
							} else {
								Toast.makeText(activity,
										R.string.verify_code_wrong,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// 用户已经登录了，直接提交预约单
						if (activity.goodsItem.goods_type == 1) { // 现场
							Tongji.yy_01_01_02_1(activity);
						} else {
							Tongji.yy_02_03_01_1(activity);
						}
						commitOrder();
					}

				}
			}
		});

	}

	private void addView(View _view) {
		LinearLayout content_linear = (LinearLayout) getView().findViewById(
				R.id.linear);
		// Each added page fills the R.id.linear container in both directions.
		content_linear.addView(_view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void removeAllView() {
		LinearLayout content_linear = (LinearLayout) getView().findViewById(
				R.id.linear);
		content_linear.removeAllViews();
	}

	/**
	 * 设置验证码停止显示
	 */
	private void setVerifyFinish() {
		// Shared by the end of the countdown, a failed send and the move to the login screen, so
		// each of them invalidates any code already received.
		mVerifyCode = ""; // 清空已获取的验证码
		edit_verify_code.setText("");
		btn_verify_code.setEnabled(true);
		btn_verify_code.setText(R.string.resend_verify_code);
		btn_verify_code
				.setTextColor(getResources().getColor(R.color.text_gray_2));
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 请求验证码
	 */
	private void resVerifyCode(final String phone) {
		myProgress.showProgress();
		myProgress.setText(R.string.sending_verify_code);
		// Type "2" stores the code digest and phone before signalling success, "0" marks an
		// invalid number, and anything else, including an empty type, counts as failure.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> _Map = new HashMap<String, String>();
				_Map.put("phone_number", phone);
				String _JsonStr = gson.toJson(_Map);
				String _ResultJson = mHttpWork.verifyPhone(_JsonStr);
				String _Type = SystemUtils.ParseJson(_ResultJson, "type");
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					mVerifyCode = SystemUtils.ParseJson(_ResultJson, "check_code");
					mVerifyPhone = phone;
					mHandler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
				} else if (!TextUtils.isEmpty(_Type) && _Type.equals("0")) {
					mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
				} else {
					mHandler.sendEmptyMessage(SEND_VERIFY_CODE_FAILURE);
				}
			}
		}.start();
		// The countdown starts on the UI thread at once, alongside the request, so the button is
		// disabled before the server answers.
		setResendTimer();
	}

	/**
	 * 设置重新请求验证码时间间隔
	 */
	private void setResendTimer() {
		btn_verify_code.setEnabled(false);
		btn_verify_code.setTextColor(getResources()
				.getColor(R.color.text_gray_1));
		mSeconds = RE_SEND_SECONDS;
		String _TimeStr = String.format(getString(R.string.verify_code_countdown),
				mSeconds);
		btn_verify_code.setText(_TimeStr);
		// The button stays disabled until setVerifyFinish cancels this timer, so a new timer never
		// starts while an older one is still running.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(REFRESH_CHECK_CODE);
			}
		}, 0, 1000);
	}

	/**
	 * md5加密验证码
	 */
	private boolean verifyVerCode(String input_code) {
		// The typed code plus the fixed suffix is hashed to lowercase MD5 and compared with the
		// stored check_code.
		String _MD5 = SystemUtils.MD5Lower(input_code + ":VERIFY_CODE_SALT");
		// 验证码只对获取它的手机号有效
		return _MD5.equals(mVerifyCode) && edit_phone.getText().toString().trim().equals(mVerifyPhone);
	}

	private void commitOrder() {
		myProgress.showProgress();
		myProgress.setText(R.string.commiting);
		// The phone is read on the UI thread before the worker starts, because views are not read
		// from the background thread.
		final String phone = edit_phone.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				JavaHttpWork javaHttp = JavaHttpWork.getInstance(activity);
				ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("onlineId",
						activity.goodsItem.online_pid));
				paramsList.add(new BasicNameValuePair("userId", uid));
				paramsList.add(new BasicNameValuePair("payMoneyType", "3"));
				paramsList.add(new BasicNameValuePair("goodsType", ""
						+ activity.goodsItem.goods_type));
				paramsList.add(new BasicNameValuePair("orderSource", "4")); // 来源
																			// 4:预约平台
				paramsList.add(new BasicNameValuePair("userPhone", phone));
				paramsList.add(new BasicNameValuePair("IMEI", getDeviceId()));
				String result = javaHttp.commitOrder(paramsList);

				// A null result means no network; a non-JSON reply gives code -1 and, like any
				// code other than 200, opens the retry dialog.
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					MyLog.v("tag_4", "提交预约单 result = " + result);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int code = jsonObject == null ? -1 : jsonObject.optInt("code");
					if (code == 200) {
						mHandler.sendEmptyMessage(Value.SUCCESS);
					} else {
						mHandler.sendEmptyMessage(Value.FAIL); // 出错，询问是否重新发送请求
					}
				}
			}
		}.start();
	}

	/**
	 * 判断用户是否注册过
	 */
	private void isRegister() {
		myProgress.showProgress();
		final String phone = edit_phone.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				String jsonStr = SystemUtils.createJson("phone_number", phone);
				String result = mHttpWork.isRegister(jsonStr);
				MyLog.v("tag_3", "result = " + result);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					// Any other type leaves fromWhere unchanged but still sends SUCCESS.
					if (type.equals("1")) { // 注册过
						fromWhere = Value.ORDER_LOGIN;
					} else if (type.equals("2")) { // 未注册
						fromWhere = Value.ORDER_REGISTER;
					}
					mHandler.sendEmptyMessage(Value.SUCCESS);
				}
			}
		}.start();
	}

	/**
	 * Uses the telephony device id and falls back to ANDROID_ID when it is null, empty, or the
	 * lookup throws, for example a SecurityException without phone-state permission.
	 */
	public String getDeviceId() {
		String mStrImei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			mStrImei = telephonyManager.getDeviceId();
			if (mStrImei == null || mStrImei.length() <= 0) {
				mStrImei = Settings.Secure.getString(activity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mStrImei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return mStrImei;
	}

}
