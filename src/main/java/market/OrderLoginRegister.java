/*
 * Runs the password step of a booking for the phone number passed in: login, registration or
 * password reset, chosen by the "fromWhere" extra. The button handler validates the two fields,
 * then login, register or forgetPsw posts the phone and password as JSON on a background thread.
 * On success each one stores the uid and phone, broadcasts ACITON_LOGINED and calls commitOrder on
 * that same thread to submit the booking. Every outcome reaches the UI as a message to mHandler.
 * mHandler dismisses the progress dialog and then shows an error, offers a retry, or opens
 * OrderSuccess and finishes with COMMIT_ORDER_SUCCESS.
 */
package market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.GoodsItem;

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

import network.HttpWork;
import network.JavaHttpWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MarketUtils;

import xlk.market.R;

/**
 * 登录注册界面
 * 
 */

public class OrderLoginRegister extends BaseActivity {

	/**
	 * Compared against Value.ORDER_LOGIN, ORDER_REGISTER and ORDER_FORGET_PSW. Any other value,
	 * including the -1 default, leaves both fields unconfigured and makes the button do nothing.
	 */
	private int fromWhere; // 来源界面
							// 111代表注册，110代表忘记密码，112代表登录
	private String phone;
	private Gson gson = new Gson();
	private EditText edit_1, edit_2;
	private MyProgress myProgress;
	private HttpWork mHttpWork;
	/**
	 * Message codes local to this screen; each failure message carries the text to show in obj.
	 * LOGIN_FAIL also carries the registration failure text.
	 */
	private final int LOGIN_FAIL = 209, RESET_PSW_FAIL = 211;
	private final int REGISTER_USER_EXIST = 210;
	private GoodsItem goodsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromWhere = getIntent().getIntExtra("fromWhere", -1);
		phone = getIntent().getStringExtra("phone");
		goodsItem = (GoodsItem) getIntent().getSerializableExtra("GoodsItem");
		setView(R.layout.order_login_register);
		setTitle(R.string.order_success_2);
		myProgress = new MyProgress(this);
		mHttpWork = HttpWork.getInstance(this);
		initShow();
	}

	// 忘记密码界面完成后一并关闭
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The forgot-password screen is this same activity, started with OPEN_ORDER_LOING. When it
		// ends with COMMIT_ORDER_SUCCESS, this screen passes the same result up and closes, so the
		// whole chain closes together.
		if (requestCode == Value.OPEN_ORDER_LOING && resultCode == Value.COMMIT_ORDER_SUCCESS) {
			setResult(Value.COMMIT_ORDER_SUCCESS);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 统计登录注册流程
		if (fromWhere == Value.ORDER_LOGIN) { // 登录
			Tongji.yy_03_01_01_1(this);
		} else if (fromWhere == Value.ORDER_REGISTER) { // 注册
			Tongji.yy_04_01_01_1(this);
		}
	}

	@SuppressWarnings("deprecation")
	private void initShow() {
		TextView book_cash = (TextView) findViewById(R.id.book_cash);
		TextView tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		edit_1 = (EditText) findViewById(R.id.edit_1);
		edit_2 = (EditText) findViewById(R.id.edit_2);
		String text;
		if (fromWhere == Value.ORDER_LOGIN) {
			text = getString(R.string.book_cash_notice_4);
		} else {
			text = getString(R.string.book_cash_notice_5);
		}
		// The X in the notice string becomes the phone. Then the 7-character "我的>我的订单" run found
		// by indexOf is coloured pink; for example, a start of 10 gives an end of 17.
		text = text.replace("X", phone);
		String target_text = "我的>我的订单";
		int start = text.indexOf(target_text);
		int end = start + target_text.length();
		SpannableString textSpan = new SpannableString(text);
		int color = getResources().getColor(R.color.text_pink);
		textSpan.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		book_cash.setText(textSpan);
		// In login mode the first field only displays the fixed phone and is disabled. The
		// password is typed in the second field, limited to 20 characters.
		if (fromWhere == Value.ORDER_LOGIN) { // 输入密码界面
			edit_1.setText(phone);
			edit_1.setEnabled(false);
			edit_1.setBackgroundResource(R.drawable.editbox_disable);
			int padding = getResources()
					.getDimensionPixelSize(R.dimen.view_page_space);
			edit_1.setPadding(padding, 0, padding, 0);
			edit_2.setHint(R.string.password);
			edit_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
		} else if (fromWhere == Value.ORDER_FORGET_PSW) { // 忘记密码
			edit_1.setHint(R.string.input_your_password);
			edit_2.setHint(R.string.confirm_your_password);
			tv_forget_pwd.setVisibility(View.GONE);
			edit_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			edit_2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
		} else if (fromWhere == Value.ORDER_REGISTER) { // 注册
			edit_1.setHint(R.string.input_your_password);
			edit_2.setHint(R.string.confirm_your_password);
			edit_1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			edit_2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
		}

		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both entries are trimmed before the checks, and the request methods trim the
				// password again, so surrounding spaces never reach the server.
				String edit_text_1 = edit_1.getText().toString().trim();
				String edit_text_2 = edit_2.getText().toString().trim();

				// Login validates the first field as a phone number even though it is filled from
				// the intent and disabled, so an invalid phone extra blocks login at this check.
				if (fromWhere == Value.ORDER_LOGIN) { // 登录
					Tongji.yy_03_01_02_1(OrderLoginRegister.this);
					if (TextUtils.isEmpty(edit_text_1)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.input_your_phone, Toast.LENGTH_SHORT)
								.show();
					} else if (!SystemUtils.isPhoneNum(edit_text_1)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.input_valid_phone, Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.isEmpty(edit_text_2)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.input_your_password,
								Toast.LENGTH_SHORT).show();
					} else {
						login();
					}
				} else if (fromWhere == Value.ORDER_FORGET_PSW) { // 忘记密码
					// Needs two non-empty, identical entries. A request goes out only if
					// MarketUtils.checkPswIsRule then returns true; a false return adds no toast
					// here.
					if (TextUtils.isEmpty(edit_text_1)
							|| TextUtils.isEmpty(edit_text_2)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.input_your_password_1,
								Toast.LENGTH_SHORT).show();
					} else if (!edit_text_1.equals(edit_text_2)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.pwd_twice_different, Toast.LENGTH_SHORT)
								.show();
					} else if (MarketUtils.checkPswIsRule(OrderLoginRegister.this,
							edit_text_2)) { // 检查密码是否符合规则
						forgetPsw();
					}
				} else if (fromWhere == Value.ORDER_REGISTER) { // 注册
					Tongji.yy_04_01_02_1(OrderLoginRegister.this);
					if (TextUtils.isEmpty(edit_text_1)
							|| TextUtils.isEmpty(edit_text_2)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.input_your_password_1,
								Toast.LENGTH_SHORT).show();
					} else if (!edit_text_1.equals(edit_text_2)) {
						Toast.makeText(OrderLoginRegister.this,
								R.string.pwd_twice_different, Toast.LENGTH_SHORT)
								.show();
					} else if (MarketUtils.checkPswIsRule(OrderLoginRegister.this,
							edit_text_2)) { // 检查密码是否符合规则
						register();
					}
				}
			}
		});

		tv_forget_pwd.setOnClickListener(new View.OnClickListener() { // 忘记密码
					@Override
					public void onClick(View v) {
						Tongji.yy_03_01_03_1(OrderLoginRegister.this);
						// Reopens this activity in forgot-password mode for the same phone and
						// goods. The result is matched by request code in onActivityResult.
						Intent intent = new Intent(OrderLoginRegister.this,
								OrderLoginRegister.class);
						intent.putExtra("fromWhere", Value.ORDER_FORGET_PSW);
						intent.putExtra("isRegister", false);
						intent.putExtra("phone", phone);
						intent.putExtra("GoodsItem", goodsItem);
						startActivityForResult(intent, Value.OPEN_ORDER_LOING);
					}
				});
	}

	/**
	 * Reads the password on the UI thread before starting the thread. The request uses the phone
	 * from the intent, not the first field's text. A null result is treated as no network.
	 */
	private void login() {
		myProgress.showProgress();
		myProgress.setText(R.string.commiting);
		final String password = edit_2.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone_number", phone);
				map.put("password", password);
				String jsonStr = gson.toJson(map);
				String result = mHttpWork.login(jsonStr);
				MyLog.v("tag_4", "login result = " + result);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					String type_msg = SystemUtils.ParseJson(result, "type_msg");
					Message msg = Message.obtain();
					msg.obj = type_msg;
					// Type "2" is success. Any other type shows the server's type_msg text through
					// LOGIN_FAIL.
					if (type.equals("2")) {
						// 登录成功
						String uid = SystemUtils.ParseJson(result, "uid");
						PreferencesData.setUid(OrderLoginRegister.this, uid);
						PreferencesData.setUserPhone(OrderLoginRegister.this,
								phone);
						// Sent before the booking is submitted, so an open OrderGoods screen
						// refreshes its pages as soon as the user is logged in.
						Intent mIntent = new Intent("ACITON_LOGINED");
						// 发送广播
						sendBroadcast(mIntent);
						// commitOrder runs on this background thread and posts its own outcome to
						// mHandler, so no message is sent here.
						commitOrder(uid);
					} else { // 用户名或者密码错误
						msg.what = LOGIN_FAIL;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Follows the same request flow as login. Type "1" means the phone is already registered, and
	 * any type other than "1" or "2" shows the generic failure text.
	 */
	private void register() {
		myProgress.showProgress();
		myProgress.setText(R.string.commiting);
		final String password = edit_2.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone_number", phone);
				map.put("password", password);
				String jsonStr = gson.toJson(map);
				String result = mHttpWork.register(jsonStr);
				MyLog.v("tag_4", "register result = " + result);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("1")) { // 用户名被注册
						// For this code mHandler only dismisses the progress dialog.
						mHandler.sendEmptyMessage(REGISTER_USER_EXIST);
					} else if (type.equals("2")) { // 注册成功
						String uid = SystemUtils.ParseJson(result, "uid");
						PreferencesData.setUid(OrderLoginRegister.this, uid);
						PreferencesData.setUserPhone(OrderLoginRegister.this,
								phone);
						Intent mIntent = new Intent("ACITON_LOGINED");
						// 发送广播
						sendBroadcast(mIntent);
						commitOrder(uid);
					} else { // 注册失败
						Message msg = Message.obtain();
						msg.what = LOGIN_FAIL;
						msg.obj = getString(R.string.oper_fail);
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	// 忘记密码
	private void forgetPsw() {
		// Sends the new password for the phone. Success (type "2") logs the user in and submits
		// the booking exactly as login does; any other type shows the generic failure text through
		// RESET_PSW_FAIL.
		myProgress.showProgress();
		myProgress.setText(R.string.commiting);
		final String password = edit_2.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("phone_number", phone);
				map.put("password", password);
				String jsonStr = gson.toJson(map);
				String result = mHttpWork.forgetPwd(jsonStr);
				MyLog.v("tag_4", "forgot result = " + result);
				if (result == null) {
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					String type = SystemUtils.ParseJson(result, "type");
					if (type.equals("2")) {
						String uid = SystemUtils.ParseJson(result, "uid");
						PreferencesData.setUid(OrderLoginRegister.this, uid);
						PreferencesData.setUserPhone(OrderLoginRegister.this,
								phone);
						Intent mIntent = new Intent("ACITON_LOGINED");
						// 发送广播
						sendBroadcast(mIntent);
						commitOrder(uid);
					} else {
						Message msg = Message.obtain();
						msg.what = RESET_PSW_FAIL;
						msg.obj = getString(R.string.oper_fail);
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Submits the booking for uid and the goods item; here it is always called from a background
	 * thread. The outcome goes to mHandler: NO_NET on a null result, SUCCESS when the JSON code is
	 * 200, otherwise FAIL.
	 */
	private void commitOrder(final String uid) {
		JavaHttpWork javaHttp = JavaHttpWork.getInstance(this);
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("onlineId", goodsItem.online_pid));
		paramsList.add(new BasicNameValuePair("userId", uid));
		// 支付方式为3,goodsType 1代表单品
		paramsList.add(new BasicNameValuePair("payMoneyType", "3"));
		paramsList.add(new BasicNameValuePair("goodsType",
				goodsItem.goods_type + ""));
		paramsList.add(new BasicNameValuePair("orderSource", "4"));
		paramsList.add(new BasicNameValuePair("userPhone", phone));

		String result = javaHttp.commitOrder(paramsList);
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
			Message msg = Message.obtain();
			// The uid rides along so the FAIL path can retry the same booking without logging in
			// again.
			msg.obj = uid;
			// Unparseable JSON leaves jsonObject null and counts as code 0, and optInt also gives
			// 0 for a missing code, so both cases become FAIL.
			int code = jsonObject == null ? 0 : jsonObject.optInt("code");
			if (code == 200) {
				msg.what = Value.SUCCESS;
				mHandler.sendMessage(msg);
			} else {
				msg.what = Value.FAIL;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so the background threads' results are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive while the screen is finishing are dropped, so no toast, dialog
			// or new screen appears after it closes.
			if (isFinishing()) {
				return;
			}
			if (myProgress.isShowing()) {
				myProgress.dismiss();
			}
			if (msg.what == Value.NO_NET) { // 请求失败
				Toast.makeText(OrderLoginRegister.this, R.string.no_net,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == LOGIN_FAIL) { // 登录失败
				Toast.makeText(OrderLoginRegister.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == REGISTER_USER_EXIST) { // 用户名被注册
			} else if (msg.what == Value.SUCCESS) { // 提交订单
				Intent intent = new Intent(OrderLoginRegister.this,
						OrderSuccess.class);
				intent.putExtra("from_where", OrderSuccess.ORDER_SUCCESS_1);
				startActivity(intent);
				// Finishing with COMMIT_ORDER_SUCCESS lets a parent login screen, waiting in
				// onActivityResult, close as well.
				setResult(Value.COMMIT_ORDER_SUCCESS);
				finish();
			} else if (msg.what == Value.FAIL) { // 再次提交订单
				againCommitDialog((String) msg.obj);
			} else if (msg.what == RESET_PSW_FAIL) { // 重设密码失败
				Toast.makeText(OrderLoginRegister.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Asks whether to retry. OK shows progress and reruns commitOrder for the same uid on a new
	 * thread, so login or registration is not repeated. Cancel only closes the dialog; the stored
	 * uid and phone remain, but no booking is made.
	 */
	private void againCommitDialog(final String uid) {
		final MyDialog dialog = new MyDialog(this);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(R.string.book_fail);
		dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myProgress.showProgress();
				myProgress.setText(R.string.commiting);
				new Thread() {
					public void run() {
						commitOrder(uid);
					};
				}.start();
				dialog.dismiss();
			}
		});
		dialog.setButtonLight(MyDialog.RIGHT_LIGHT);
		dialog.show();
	}
}
