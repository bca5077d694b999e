/*
 * Builds the purchase step of the order screen inside OrderGoods, showing either a login prompt or
 * a payment panel each time initView runs. Both panels fill placeholder letters in string
 * resources with amounts from the host activity's goodsItem and tint the substituted cash-back
 * amount pink. Tapping pay starts a background thread that asks the server for a signed Alipay
 * order, runs payToAli on it, and reports the outcome to mHandler as a message code. The handler
 * then dismisses the progress dialog, shows a toast or opens OrderSuccess. The which argument (2
 * or 3) picks the small or large cash-back wording, request type and tracking events.
 */
package market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import commons.MyLog;
import commons.PreferencesData;
import commons.Tongji;
import commons.Value;

import control.MyProgress;

import java.util.ArrayList;

import main.LoginActivity;

import network.JavaHttpWork;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PayRequest;

import xlk.market.R;

/**
 * 订单页面的第二个fragment --> 购买流程
 */
public class CashSecondFrag extends BaseFragment {

	/**
	 * Host activity, cast once in onCreate; its goodsItem supplies every amount shown and sent by
	 * this fragment.
	 */
	private OrderGoods activity;
	/**
	 * Set from the "which" argument; most branches test 2 and 3 explicitly, but the payMoneyType
	 * choice treats any value other than 2 as the large case.
	 */
	private int which = 0;
	private MyProgress myProgress;
	private PayRequest payRequest;

	/**
	 * Private message codes posted by the payment thread to mHandler, alongside Value.NO_NET and
	 * Value.FAIL.
	 */
	private final int ALI_PAY_SUCCESS = 1; // 支付宝支付成功标识
	private final int WECHAT_PAY_SUCCESS = 2; // 微信支付成功标识
	private final int GET_PAY_SIGNATURE_FAIL = 3; // 获取签名失败标识
	private final int DISSMIS_PAY_LOAD = 4; // 隐藏支付加载窗口标识

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host to be OrderGoods; any other activity fails this cast with
		// ClassCastException.
		activity = (OrderGoods) getActivity();
		payRequest = new PayRequest(activity);
		myProgress = new MyProgress(activity);
		// The arguments bundle must be set before the fragment is created; a missing "which" key
		// yields 0, which matches neither variant.
		which = getArguments().getInt("which"); // 2-小额返现，3-大额返现
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 创建一个容器，用来存放不同的Layout
		return inflater.inflate(R.layout.linear_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs only after onCreateView has returned the container, because addView and
		// removeAllView look up R.id.linear through getView().
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reports a leave event for the variant shown; other values of which report nothing.
		if (which == 2) {
			Tongji.yy_06_01_01_1(getActivity());
		} else if (which == 3) {
			Tongji.yy_07_01_01_1(getActivity());
		}
	}

	/**
	 * Adds a panel to the R.id.linear container inflated in onCreateView, stretched to fill it;
	 * getView() must be non-null, so this works only once the view exists.
	 */
	private void addView(View _view) {
		LinearLayout content_linear = (LinearLayout) getView().findViewById(R.id.linear);
		content_linear.addView(_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void removeAllView() {
		LinearLayout content_linear = (LinearLayout) getView().findViewById(R.id.linear);
		content_linear.removeAllViews();
	}

	/**
	 * Rebuilds the panel from scratch: clearing first means repeat calls replace the panel instead
	 * of stacking another one, and the branch depends only on whether a stored uid exists.
	 */
	public void initView() {
		removeAllView(); // 清空所有view
		if (TextUtils.isEmpty(PreferencesData.getUid(activity))) {
			// 未登录
			View cash_login_hint = View.inflate(activity, R.layout.cash_login_hint, null);
			addView(cash_login_hint);
			TextView cash_hint = (TextView) cash_login_hint.findViewById(R.id.cash_hint);
			String cash_hint_text = getString(R.string.book_cash_notice_3);
			// start is the placeholder's index before replacement; because the amount is inserted
			// at that same index, start..end covers exactly the amount, e.g. "get X back" with
			// little_order_back "50" gives start 4, end 6.
			int start = cash_hint_text.indexOf("X");
			int end = 0;
			if (which == 2) {
				cash_hint_text = cash_hint_text.replace("X", activity.goodsItem.little_order_back);
				end = start + activity.goodsItem.little_order_back.length();
			} else if (which == 3) {
				cash_hint_text = cash_hint_text.replace("X", activity.goodsItem.big_order_back);
				end = start + activity.goodsItem.big_order_back.length();
			}
			SpannableString textSpan = new SpannableString(cash_hint_text);
			int color = getResources().getColor(R.color.text_pink);
			textSpan.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			cash_hint.setText(textSpan);
			Button button = (Button) cash_login_hint.findViewById(R.id.button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (which == 2) {
						Tongji.yy_02_02_02_1(getActivity());
					} else if (which == 3) {
						Tongji.yy_02_02_03_1(getActivity());
					}

					// Opens login; this panel stays the login hint until initView runs again.
					Intent _Intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(_Intent);
				}
			});
		} else {
			// 已经登录
			View pay_layout = View.inflate(activity, R.layout.pay_layout, null);
			addView(pay_layout);
			TextView cash_hint = (TextView) pay_layout.findViewById(R.id.cash_hint);
			final Button btn_pay = (Button) pay_layout.findViewById(R.id.btn_pay);
			if (which == 2) {
				// The small cash-back variant hides the first two rows and shows only the deposit
				// in the third row.
				RelativeLayout tv_relative_1 = (RelativeLayout) pay_layout.findViewById(R.id.tv_relative_1);
				RelativeLayout tv_relative_2 = (RelativeLayout) pay_layout.findViewById(R.id.tv_relative_2);
				TextView tv_left_3 = (TextView) pay_layout.findViewById(R.id.tv_left_3);
				TextView tv_right_3 = (TextView) pay_layout.findViewById(R.id.tv_right_3);

				tv_relative_1.setVisibility(View.GONE);
				tv_relative_2.setVisibility(View.GONE);

				String book_cash_notice_6 = getString(R.string.book_cash_notice_6);
				book_cash_notice_6 = book_cash_notice_6.replace("X", activity.goodsItem.little_order_money);
				// Remaining balance after the deposit, truncated to an integer for display: price
				// "299.5" and little_order_money "50" give 249.5, shown as 249. Non-numeric
				// strings throw NumberFormatException here.
				float surplus = Float.parseFloat(activity.goodsItem.price) - Float.parseFloat(activity.goodsItem.little_order_money);
				book_cash_notice_6 = book_cash_notice_6.replace("Y", (int) surplus + "");
				book_cash_notice_6 = book_cash_notice_6.replace("A", activity.goodsItem.price);
				// Z is located only after X, Y and A are replaced, so those substitutions cannot
				// shift the span; the span then covers little_order_back the same way as in the
				// login branch.
				int start = book_cash_notice_6.indexOf("Z");
				book_cash_notice_6 = book_cash_notice_6.replace("Z", activity.goodsItem.little_order_back);
				int end = start + activity.goodsItem.little_order_back.length();
				SpannableString textSpan = new SpannableString(book_cash_notice_6);
				int color = getResources().getColor(R.color.text_pink);
				textSpan.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				cash_hint.setText(textSpan);

				tv_left_3.setText("订金");
				tv_right_3.setText(activity.goodsItem.little_order_money + "元");

			} else if (which == 3) {
				TextView tv_right_1 = (TextView) pay_layout.findViewById(R.id.tv_right_1);
				TextView tv_right_2 = (TextView) pay_layout.findViewById(R.id.tv_right_2);
				TextView tv_left_3 = (TextView) pay_layout.findViewById(R.id.tv_left_3);
				TextView tv_right_3 = (TextView) pay_layout.findViewById(R.id.tv_right_3);
				// The large variant keeps all rows and tints the third row, the amount to pay,
				// pink.
				tv_left_3.setTextColor(getResources().getColor(R.color.text_pink));
				tv_right_3.setTextColor(getResources().getColor(R.color.text_pink));
				String book_cash_notice_7 = getString(R.string.book_cash_notice_7);
				book_cash_notice_7 = book_cash_notice_7.replace("X", activity.goodsItem.big_order_money);
				float surplus = Float.parseFloat(activity.goodsItem.price) - Float.parseFloat(activity.goodsItem.big_order_money);
				book_cash_notice_7 = book_cash_notice_7.replace("Y", (int) surplus + "");
				book_cash_notice_7 = book_cash_notice_7.replace("A", activity.goodsItem.price);
				// B is the deposit minus the cash-back, parsed as integers, so both fields must be
				// whole numbers: big_order_money "500" and big_order_back "100" give 400, the same
				// value as pay_money below.
				surplus = Integer.parseInt(activity.goodsItem.big_order_money) - Integer.parseInt(activity.goodsItem.big_order_back);
				book_cash_notice_7 = book_cash_notice_7.replace("B", (int) surplus + "");
				int start = book_cash_notice_7.indexOf("Z");
				book_cash_notice_7 = book_cash_notice_7.replace("Z", activity.goodsItem.big_order_back);
				int end = start + activity.goodsItem.big_order_back.length();
				SpannableString textSpan = new SpannableString(book_cash_notice_7);
				int color = getResources().getColor(R.color.text_pink);
				textSpan.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				cash_hint.setText(textSpan);
				tv_right_1.setText(activity.goodsItem.big_order_money + "元");
				tv_right_2.setText("- " + activity.goodsItem.big_order_back + "元");
				// Same difference as B, shown as the payable amount in the third row under the
				// deposit and the negative cash-back rows.
				int pay_money = Integer.parseInt(activity.goodsItem.big_order_money) - Integer.parseInt(activity.goodsItem.big_order_back);
				tv_right_3.setText(pay_money + "元");
			}

			TextView tv_right_4 = (TextView) pay_layout.findViewById(R.id.tv_right_4);
			tv_right_4.setText(PreferencesData.getUserPhone(activity));
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag acts as a busy flag: null means idle, so taps while a request is in
					// flight are ignored until mHandler clears it.
					if (btn_pay.getTag() == null) {
						// 支付
						btn_pay.setTag("ali_pay");
						myProgress.showProgress();
						myProgress.setText("正在加载支付宝……");
						if (which == 2) {
							Tongji.yy_02_03_02_1(activity);
						} else if (which == 3) {
							Tongji.yy_02_03_04_1(activity);
						}
						// The network call and payToAli run off the UI thread because both return
						// only when finished; each outcome comes back to mHandler as a message
						// code.
						new Thread() {
							public void run() {
								JavaHttpWork javaHttp = JavaHttpWork.getInstance(activity);
								ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
								paramsList.add(new BasicNameValuePair("onlineId", activity.goodsItem.online_pid));
								paramsList.add(new BasicNameValuePair("userId", PreferencesData.getUid(getActivity())));
								if (which == 2) {
									// 小额返现
									paramsList.add(new BasicNameValuePair("payMoneyType", "2"));
								} else {
									// 其他
									paramsList.add(new BasicNameValuePair("payMoneyType", "5"));
								}
								paramsList.add(new BasicNameValuePair("goodsType", activity.goodsItem.goods_type + ""));
								paramsList.add(new BasicNameValuePair("orderSource", "4"));
								paramsList.add(new BasicNameValuePair("userPhone", PreferencesData.getUserPhone(getActivity())));
								String result = javaHttp.aLiPay(paramsList);
								MyLog.v("tag_4", "json = " + paramsList.toString());
								MyLog.v("tag_4", "支付 =- " + result);
								// A null result is treated as a network failure; unparsable JSON
								// leaves jsonObject null and falls through to the
								// signature-failure message.
								if (result == null) {
									// 网络请求失败
									mHandler.sendEmptyMessage(Value.NO_NET);
								} else {
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									MyLog.v("tag_4", "json = " + paramsList.toString());
									MyLog.v("tag_4", result);
									if (jsonObject != null && jsonObject.optInt("code") == 200) {
										// 获取签名成功, 隐藏加载进度框
										mHandler.sendEmptyMessage(DISSMIS_PAY_LOAD);
										// 获取订单签名, 请求阿里健全支付
										String orderInfo = jsonObject.optString("data");
										// The dismissal posted just before this closes the
										// progress dialog and clears the button tag while the
										// Alipay flow runs, which is why the Value.FAIL branch in
										// mHandler does not dismiss.
										String pay_result = payRequest.payToAli(orderInfo);
										MyLog.v("tag_4", "pay_result = " + pay_result);
										// Only a result string containing "{9000}" counts as
										// success; anything else is reported as Value.FAIL.
										if (pay_result.contains("{9000}")) {
											// 支付宝支付成功
											mHandler.sendEmptyMessage(ALI_PAY_SUCCESS);
										} else {
											// 支付宝支付失败
											mHandler.sendEmptyMessage(Value.FAIL);
										}
									} else {
										// 获取签名失败
										mHandler.sendEmptyMessage(GET_PAY_SIGNATURE_FAIL);
									}
								}
							}
						}.start();
					}
				}
			});
		}
	}

	/**
	 * Created during fragment construction and bound to that thread's Looper, so handleMessage
	 * runs there; messages arriving after isFinish() reports true are dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinish()) {
				// Every message clears the busy tag, so the pay button accepts taps again whatever
				// the outcome.
				getView().findViewById(R.id.btn_pay).setTag(null); // 重置支付按钮状态
				if (msg.what == ALI_PAY_SUCCESS) {
					// Success leaves this screen: OrderSuccess learns the variant through
					// from_where, and OrderGoods finishes so it is no longer on the back stack.
					Intent intent = new Intent(activity, OrderSuccess.class);// 跳转到订单成功页面
					if (which == 2) {
						intent.putExtra("from_where", OrderSuccess.ORDER_SUCCESS_2);
					} else if (which == 3) {
						intent.putExtra("from_where", OrderSuccess.ORDER_SUCCESS_3);
					}
					startActivity(intent);
					activity.finish();
				} else if (msg.what == WECHAT_PAY_SUCCESS) {
				} else if (msg.what == Value.NO_NET) {
					// Failures that arrive before a signature still have the progress dialog up,
					// so these branches dismiss it.
					myProgress.dismiss();
					Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				} else if (msg.what == GET_PAY_SIGNATURE_FAIL) {
					myProgress.dismiss();
					Toast.makeText(getActivity(), R.string.pay_signature_fail, Toast.LENGTH_SHORT).show();
				} else if (msg.what == Value.FAIL) { // 支付宝支付未完成
					Toast.makeText(getActivity(), R.string.oper_fail, Toast.LENGTH_SHORT).show();
				} else if (msg.what == DISSMIS_PAY_LOAD) {
					myProgress.dismiss();
				}
			}
		};
	};
}
