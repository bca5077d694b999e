/*
 * Shows the details of one order passed in through the intent. onCreate reads the OrderItem, binds
 * the views, then getData posts the order's oid on a background thread. A parsed OrderDetailItem
 * is handed to mHandler, which runs initData on the main thread. initData fills the top rows,
 * goods block and amounts, then dealOrderStatus sets the status texts and which buttons show.
 * Clicks open a map, the dialer, web pages or the refund and cash-back screens, and a successful
 * result from those screens reloads everything through getData.
 */
package coming;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.OrderDetailItem;
import bean.OrderItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;

import java.util.HashMap;

import main.WebViewActivity;

import network.HttpWork;

import utils.MarketUtils;

import xlk.market.R;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the Serializable OrderItem. Its oid drives the detail request, and the
	 * item is forwarded to the refund and cash-back screens.
	 */
	public static final String KEY_ORDER = "KEY_ORDER";

	private static final String TAG = OrderDetailActivity.class.getSimpleName();

	/**
	 * Message codes the loader thread sends to mHandler; each one decides whether initData runs or
	 * the screen closes.
	 */
	private static final int GET_ORDER_DETAIL_SUCCESS = 1001;
	private static final int GET_ORDER_DETAIL_FAILED = 1002;

	/**
	 * Order passed in by the caller. Besides oid, status 9 reads its active_price directly, not
	 * the loaded detail.
	 */
	private OrderItem mOrderItem;
	private Gson mGson;
	private HttpWork mHttpWork;
	private ImageLoader mLoader;
	/**
	 * Written by the getData worker thread and read on the main thread only after the success
	 * message arrives. It stays null until the first load finishes, which is why some click cases
	 * test it first.
	 */
	private OrderDetailItem mOrderDetail;
	/** 订单状态 */
	private TextView tvBookingStatus;
	/** 用户信息 */
	private View vUserInfo;
	/** 地址 */
	private View vBizAddress;
	/** 电话 */
	private View vBizPhone;
	/** 商品图片 */
	private ImageView ivGoodsImg;
	/** 商品名称 */
	private TextView tvGname;
	/** 商品描述 */
	private TextView tvDes;
	/** 原价 */
	private TextView tvNormalPrice;
	/** 订单状态图标 */
	private ImageView ivOrderStatus;
	/** 返现按钮 */
	private Button btnApplyCashBack;
	/** 退款按钮 */
	private Button btnApplyRefund;
	/** 返现金额显示 */
	private TextView tvOrderCashBack;
	/** 订单编号 */
	private TextView tvOrderNum;
	// 支付宝订单号
	private TextView tvAlipayNum;
	/** 下单时间 */
	private TextView tvOrderTime;
	/**
	 * Paid and remaining-amount rows, filled only for non-seat goods whose payMoneyType is "2" or
	 * "5".
	 */
	private TextView tvPaidAmout;
	private TextView tvLeftAmount;
	/**
	 * Net paid amount for payMoneyType "5", computed in initData as big_order_money minus
	 * big_order_back (1000 - 200 = 800). dealOrderStatus reads it, so it must be set before that
	 * call; it stays 0 for other pay types.
	 */
	private int mPaid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and title go first so that initView can find the child views before getData
		// starts loading.
		setView(R.layout.activity_order_detail);
		setTitle("订单详情");
		// The cast result is not checked; getData later reads oid from it on the worker thread.
		mOrderItem = (OrderItem) getIntent()
				.getSerializableExtra(KEY_ORDER);
		mHttpWork = new HttpWork(this);
		mGson = new Gson();
		mLoader = ImageLoader.getInstance(this);
		// Views must be bound before getData, because the success message can arrive at any time
		// afterwards and initData writes into these fields.
		initView();
		getData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tvBookingStatus = (TextView) findViewById(R.id.tv_booking_status);
		vUserInfo = findViewById(R.id.v_user_info);
		vBizAddress = findViewById(R.id.v_biz_address);
		vBizPhone = findViewById(R.id.v_biz_phone);

		ivGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
		tvGname = (TextView) findViewById(R.id.tv_gname);
		tvDes = (TextView) findViewById(R.id.tv_des);
		tvNormalPrice = (TextView) findViewById(R.id.tv_nomarl_price);
        tvPaidAmout = (TextView) findViewById(R.id.tv_paid_amount);
        tvLeftAmount = (TextView) findViewById(R.id.tv_left_amount);
		tvOrderCashBack = (TextView) findViewById(R.id.tv_order_cash_back_can);
		tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
		tvAlipayNum = (TextView) findViewById(R.id.tv_alipay_num);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		ivOrderStatus = (ImageView) findViewById(R.id.iv_order_status);

		btnApplyRefund = (Button) findViewById(R.id.btn_apply_refund);
		btnApplyRefund.setOnClickListener(this);
		btnApplyCashBack = (Button) findViewById(R.id.btn_apply_cash_back);
		btnApplyCashBack.setOnClickListener(this);
		// Only static blocks get listeners here; the user, address and phone rows get theirs in
		// setTopItem, after the data has loaded.
		findViewById(R.id.v_bottom_space).setOnClickListener(this);
		findViewById(R.id.layout_goods_info).setOnClickListener(this);
		findViewById(R.id.layout_biz_tag).setOnClickListener(this);
	}

	/**
	 * Runs only from mHandler after a successful load, so mOrderDetail is non-null throughout. It
	 * can run again after a refund or cash-back reload, overwriting the same views.
	 */
	private void initData() {
		// Fills the three top rows in order: user, merchant address, merchant phone.
		setTopItem(0);
		setTopItem(1);
		setTopItem(2);

		// 商品信息
		mLoader.displayImage(mOrderDetail.img_url_s, ivGoodsImg,
				R.drawable.market_item_default_img);
		tvGname.setText(mOrderDetail.sname);
		tvDes.setText(mOrderDetail.desc);

		// 原价
		if (!TextUtils.isEmpty(mOrderDetail.price)) {
			tvNormalPrice.setText(mOrderDetail.price + "元");
		} else {
			findViewById(R.id.layout_nomarl_price).setVisibility(View.GONE);
		}

		// 返现金额
		if (!TextUtils.isEmpty(mOrderDetail.cash_back)&&!TextUtils.isEmpty(mOrderDetail.goods_type)) {
			try {
				// payMoneyType "5" swaps which cash-back layout is visible and repoints
				// tvOrderCashBack at it, so every later write in this block goes to the visible
				// row.
				if ("5".equals(mOrderDetail.payMoneyType)) {
                    tvOrderCashBack = (TextView) findViewById(R.id.tv_order_cash_back_aready);
                    findViewById(R.id.layout_cash_back_aready).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_cash_back_can).setVisibility(View.GONE);
                } else {
                    tvOrderCashBack = (TextView) findViewById(R.id.tv_order_cash_back_can);
                    findViewById(R.id.layout_cash_back_aready).setVisibility(View.GONE);
                    findViewById(R.id.layout_cash_back_can).setVisibility(View.VISIBLE);
                }

				// 订座
				if ("1".equals(mOrderDetail.goods_type)) {
					// For seat goods cash_back is a fraction turned into a truncated percent:
					// "0.1" gives 10%, and "0.125" gives 12.5, which prints as 12%. The price also
					// gets a per-table unit.
					float _Percent = Float.parseFloat(mOrderDetail.cash_back);
					String _PercentStr = (int) (100 * _Percent) + "%";
					tvOrderCashBack.setText(_PercentStr);
					tvNormalPrice.setText(mOrderDetail.price + "元/桌");
				} else if ("2".equals(mOrderDetail.goods_type) || "3".equals(mOrderDetail.goods_type)) {
					// For goods types 2 and 3 the plain cash_back is written first, then replaced
					// by little_order_back for pay type "2" or big_order_back for pay type "5".
					tvOrderCashBack.setText(mOrderDetail.cash_back + "元");
					if ("2".equals(mOrderDetail.payMoneyType)) {
						tvOrderCashBack.setText(mOrderDetail.little_order_back + "元");
					}else if ("5".equals(mOrderDetail.payMoneyType)) {
						tvOrderCashBack.setText(mOrderDetail.big_order_back + "元");
					}else {
						tvOrderCashBack.setText(mOrderDetail.cash_back + "元");
					}
				} else {
					tvOrderCashBack.setText("面议");
				}
			} catch (Exception e) {
				e.printStackTrace();
				tvOrderCashBack.setText("面议");
			}
		} else {
			tvOrderCashBack.setText("面议");
		}
		// The paid and remaining rows apply only to non-seat goods paid with type "2" or "5".
		// Example: price 3000 with little_order_money 500 leaves 2500. With type "5", price 3000,
		// big_order_money 1000 and big_order_back 200, paid is 800 and remaining is 2000.
		if (!"1".equals(mOrderDetail.goods_type)&&("2".equals(mOrderDetail.payMoneyType)||"5".equals(mOrderDetail.payMoneyType))) {
			try {
				int _Left = 0;
				if ("2".equals(mOrderDetail.payMoneyType)) {
					tvPaidAmout.setText(mOrderDetail.little_order_money + "元");
					_Left = Integer.parseInt(mOrderDetail.price)
							- Integer.parseInt(mOrderDetail.little_order_money);
				} else if ("5".equals(mOrderDetail.payMoneyType)) {
					 // Integer.parseInt rejects values such as "10.5". The catch then skips the
					 // visibility changes, so both rows stay hidden.
					 mPaid = Integer.parseInt(mOrderDetail.big_order_money)-Integer.parseInt(mOrderDetail.big_order_back);
					tvPaidAmout.setText(mPaid + "元");
					 _Left = Integer.parseInt(mOrderDetail.price)
								- Integer.parseInt(mOrderDetail.big_order_money);
				}
				// The remaining row appears only for a positive balance; a zero or overpaid
				// balance leaves it hidden.
				if (_Left > 0) {
					tvLeftAmount.setText(""+_Left+"元");
					findViewById(R.id.layout_left_amount).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.layout_paid_amount).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 订单号
		if (!TextUtils.isEmpty(mOrderDetail.order_number)) {
			tvOrderNum.setText("订单号：" + mOrderDetail.order_number);
		} else {
			tvOrderNum.setVisibility(View.GONE);
		}

		// 支付宝订单号
		if (!TextUtils.isEmpty(mOrderDetail.order_paid_number)) {
			tvAlipayNum.setVisibility(View.VISIBLE);
			tvAlipayNum.setText("支付宝订单号：" + mOrderDetail.order_paid_number);
		}

		// 下单时间
		if (!TextUtils.isEmpty(mOrderDetail.order_date)) {
			tvOrderTime.setText("下单时间：" + mOrderDetail.order_date);
		} else {
			tvOrderTime.setVisibility(View.GONE);
		}

		// 订单状态
		dealOrderStatus(mOrderDetail.order_status);
	}

	/**
	 * 设置顶部信息条目：0 用户，1 商家地址，2 商家电话
	 */
	private void setTopItem(int pType) {
		// Each row is an included item sharing the child ids tv_item_content, tv_item_des and
		// iv_left_icon, so children are looked up inside that row's view.
		switch (pType) {
			case 0:
	
				// User row: it shows the stored phone, with no right icon and no background. Its
				// pink description view is later filled with the order status by dealOrderStatus.
				TextView tvTitle = (TextView) vUserInfo
						.findViewById(R.id.tv_item_content);
				TextView tvDes = (TextView) vUserInfo
						.findViewById(R.id.tv_item_des);
				tvDes.setTextColor(this.getResources().getColor(R.color.text_pink));
				ImageView ivLeftImg = (ImageView) vUserInfo
						.findViewById(R.id.iv_left_icon);
				ImageView ivRightImg = (ImageView) vUserInfo
						.findViewById(R.id.iv_right_icon);
				ivRightImg.setVisibility(View.INVISIBLE);
				vUserInfo.setBackgroundResource(0);
				ivLeftImg.setImageResource(R.drawable.icon_grey_order);
				if (!TextUtils.isEmpty(PreferencesData.getUserPhone(this))) {
					tvTitle.setText(PreferencesData.getUserPhone(this));
				} else {
					tvTitle.setVisibility(View.GONE);
				}
				vUserInfo.setOnClickListener(this);
				break;
			// Address row: the merchant name and address each hide independently when empty. Its
			// click opens the map.
			case 1:
				TextView tvTitle2 = (TextView) vBizAddress
						.findViewById(R.id.tv_item_content);
				TextView tvDes2 = (TextView) vBizAddress
						.findViewById(R.id.tv_item_des);
				ImageView ivLeftImg2 = (ImageView) vBizAddress
						.findViewById(R.id.iv_left_icon);
				ivLeftImg2.setImageResource(R.drawable.icon_grey_address);
				if (!TextUtils.isEmpty(mOrderDetail.s_full_name)) {
					tvTitle2.setText(mOrderDetail.s_full_name);
				} else {
					tvTitle2.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(mOrderDetail.address)) {
					tvDes2.setText(mOrderDetail.address);
				} else {
					tvDes2.setVisibility(View.GONE);
				}
				vBizAddress.setOnClickListener(this);
				break;
			case 2:
				TextView tvTitle3 = (TextView) vBizPhone
						.findViewById(R.id.tv_item_content);
				TextView tvDes3 = (TextView) vBizPhone
						.findViewById(R.id.tv_item_des);
				ImageView ivLeftImg3 = (ImageView) vBizPhone
						.findViewById(R.id.iv_left_icon);
				ivLeftImg3.setImageResource(R.drawable.icon_grey_tel);
				tvTitle3.setText("致电商家");
				// When no merchant phone is given, the fixed fallback number is shown; onClick
				// dials the same fallback.
				if (!TextUtils.isEmpty(mOrderDetail.phone_number)) {
					tvDes3.setText(mOrderDetail.phone_number);
				} else {
					tvDes3.setText("4000000000");
				}
				vBizPhone.setOnClickListener(this);
				break;
		}
	}

	/**
	 * 处理订单状态
	 * 
	 * @param pStatus
	 */
	private void dealOrderStatus(String pStatus) {
		// Status details go into the user row's description view, and the short label goes into
		// tvBookingStatus at the end.
		TextView tvOrderStatusDes = (TextView) vUserInfo
				.findViewById(R.id.tv_item_des);
		// Stays as the label for any code outside "0" to "9", including null; in that case only
		// tvBookingStatus changes.
		String _State = "未知订单";
		if ("0".equals(pStatus)) {
			// 未支付
			_State = "未付款";
			tvOrderStatusDes.setText(_State);
		} else if ("1".equals(pStatus)) {
			// 已支付
			_State = "已支付";
			// Paid amount is appended: little_order_money for pay type "2", or the net mPaid for
			// type "5", for example "已支付800元".
			if ("2".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.little_order_money)) {
				_State +=mOrderDetail.little_order_money+"元";
			}else if ("5".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.big_order_money)) {
				_State +=mPaid+"元";
			}
			// btn_linear holds both action buttons. Here refund stays visible, while cash back is
			// hidden unless payMoneyType is "2" or "3".
			findViewById(R.id.btn_linear).setVisibility(View.VISIBLE);
			if (!"2".equals(mOrderDetail.payMoneyType) && !"3".equals(mOrderDetail.payMoneyType)) {
				btnApplyCashBack.setVisibility(View.GONE);
			}
			tvOrderStatusDes.setText(_State);
		} else if ("2".equals(pStatus)) {
			// 返现中
			_State = "返现中";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.fx_ing);
			findViewById(R.id.btn_linear).setVisibility(View.GONE);
			// The branch is picked by pay type plus a non-empty money field, but the text shows
			// the matching back amount.
			if ("2".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.little_order_money)) {
				tvOrderStatusDes.setText("正在审核"+mOrderDetail.little_order_back+"元返现……");
			}else if ("5".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.big_order_money)) {
				tvOrderStatusDes.setText("正在审核"+mOrderDetail.big_order_back+"元返现……");
			}else {
				// Other pay types use cash_back_table for seat goods and cash_back for the rest.
				// An empty value or "0" drops the amount from the message.
				String _Str = null;
				if ("1".equals(mOrderDetail.goods_type)) {
					_Str = mOrderDetail.cash_back_table;
				} else {
					_Str = mOrderDetail.cash_back;
				}
				if (TextUtils.isEmpty(_Str)||"0".equals(_Str)) {
					tvOrderStatusDes.setText("正在审核返现……");
				} else {
					tvOrderStatusDes.setText("正在审核"+_Str+"元返现……");
				}
			}
		} else if ("3".equals(pStatus)) {
			// 返现成功
			_State = "返现成功";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.fx_already);
			// Same branch choice as the returning state: the pay-type-specific back amount first,
			// then the seat or plain cash-back fields.
			if ("2".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.little_order_money)) {
				tvOrderStatusDes.setText("已返现："+mOrderDetail.little_order_back+"元");
			}else if ("5".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.big_order_money)) {
				tvOrderStatusDes.setText("已返现："+mOrderDetail.big_order_back+"元");
			} else {
				if ("1".equals(mOrderDetail.goods_type)) {
					tvOrderStatusDes.setText("已返现："+mOrderDetail.cash_back_table+"元");
				} else {
					tvOrderStatusDes.setText("已返现："+mOrderDetail.cash_back+"元");
				}
			}
		} else if ("4".equals(pStatus)) {
			// 返现未通过
			_State = "返现未通过";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.fx_pass);
			// Cash back is relabelled as a retry. Refund stays only for pay types "2" and "5", and
			// deny_reason is preferred over the plain label.
			findViewById(R.id.btn_linear).setVisibility(View.VISIBLE);
			btnApplyCashBack.setText("重新返现");
			if (!"2".equals(mOrderDetail.payMoneyType) && !"5".equals(mOrderDetail.payMoneyType)) {
				btnApplyRefund.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mOrderDetail.deny_reason)) {
				tvOrderStatusDes.setText(mOrderDetail.deny_reason);
			} else {
				tvOrderStatusDes.setText(_State);
			}
		} else if ("5".equals(pStatus)) {
			// 退款中
			_State = "退款中";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.tk_ing);
			findViewById(R.id.btn_linear).setVisibility(View.GONE);
			if ("2".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.little_order_money)) {
				tvOrderStatusDes.setText("正在审核"+mOrderDetail.little_order_money+"元退款……");
			}else if ("5".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.big_order_money)) {
				// For pay type "5" the amount under review is the net mPaid, not big_order_money.
				tvOrderStatusDes.setText("正在审核"+mPaid+"元退款……");
			} else {
				tvOrderStatusDes.setText(_State);
			}
		} else if ("6".equals(pStatus)) {
			// 退款成功
			_State = "退款成功";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.tk_already);
			if ("2".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.little_order_money)) {
				tvOrderStatusDes.setText("已退款："+mOrderDetail.little_order_money+"元");
			}else if ("5".equals(mOrderDetail.payMoneyType) && !TextUtils.isEmpty(mOrderDetail.big_order_money)) {
				tvOrderStatusDes.setText("已退款："+mPaid+"元");
			} else {
				if ("1".equals(mOrderDetail.goods_type)) {
					tvOrderStatusDes.setText("已退款："+mOrderDetail.cash_back_table+"元");
				} else {
					tvOrderStatusDes.setText("已退款："+mOrderDetail.cash_back+"元");
				}
			}
		} else if ("7".equals(pStatus)) {
			// 退款未通过
			_State = "退款未通过";
			ivOrderStatus.setVisibility(View.VISIBLE);
			ivOrderStatus.setImageResource(R.drawable.tk_pass);
			findViewById(R.id.btn_linear).setVisibility(View.VISIBLE);
			// Refund is relabelled as a retry. Cash back is kept only for pay types "2" and "3",
			// and refund_reason is preferred when present.
			btnApplyRefund.setText("重新退款");
			if (!"2".equals(mOrderDetail.payMoneyType) && !"3".equals(mOrderDetail.payMoneyType)) {
				btnApplyCashBack.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mOrderDetail.refund_reason)) {
				tvOrderStatusDes.setText(mOrderDetail.refund_reason);
			} else {
				tvOrderStatusDes.setText(_State);
			}
		} else if ("8".equals(pStatus)) {
			// 已预约成功
			_State = "已预约成功";
			// Booked state shows the buttons. Refund is kept only for pay types "2" and "5"; cash
			// back is not touched here.
			findViewById(R.id.btn_linear).setVisibility(View.VISIBLE);
			if (!"2".equals(mOrderDetail.payMoneyType) && !"5".equals(mOrderDetail.payMoneyType)) {
				btnApplyRefund.setVisibility(View.GONE);
			}
			tvOrderStatusDes.setText(_State);
		} else if ("9".equals(pStatus)) {
		    // For pay type "4" the can-cash-back row is relabelled "秒杀价" and shows the passed-in
		    // item's active_price. Both branches hide the buttons.
		    if ("4".equals(mOrderDetail.payMoneyType)) {
                TextView tv_cash_back_title = (TextView) findViewById(R.id.tv_cash_back_tip_can);
                TextView tv_order_cash__content = (TextView) findViewById(R.id.tv_order_cash_back_can);
                tv_cash_back_title.setText("秒杀价：");
                tv_order_cash__content.setText(mOrderItem.active_price+"元");
                _State = "秒杀成功";
            }else {
                // 已支付全款
                _State = "已支付全款";
            }

            findViewById(R.id.btn_linear).setVisibility(View.GONE);
            tvOrderStatusDes.setText(_State);
        }
		// Runs for every status, so the top label always changes, even when the code is not
		// recognized.
		tvBookingStatus.setText(_State);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The progress indicator is removed only on success; on failure the activity finishes
		// instead.
		showProgress();
		new Thread() {
			public void run() {
				// The request body is a JSON object holding just the order's oid.
				HashMap<String, Object> _Map = new HashMap<String, Object>();
				_Map.put("oid", mOrderItem.oid);
				String _StrReq = mGson.toJson(_Map);
				MyLog.i(TAG, "_StrReq>>" + _StrReq);
				String _StrRes = mHttpWork.getOrderDetail(_StrReq);
				MyLog.i(TAG, "_StrRes>>" + _StrRes);
				String _Type = SystemUtils.ParseJson(_StrRes, "type");
				// Only a response whose "type" field equals "2" is parsed. Any other type, or an
				// "info" that Gson turns into null, reports failure.
				if ("2".equals(_Type)) {
					// Assigned on the worker thread. The later sendEmptyMessage hands control to
					// the main thread, which reads it only in initData.
					mOrderDetail = mGson.fromJson(SystemUtils.ParseJson(_StrRes,
							"info"), OrderDetailItem.class);
					if (mOrderDetail != null) {
						mHandler.sendEmptyMessage(GET_ORDER_DETAIL_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_ORDER_DETAIL_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(GET_ORDER_DETAIL_FAILED);
				}
			};
		}.start();
	}

	/**
	 * Created with the main thread's looper during construction, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message arriving after the user has left the screen is dropped, so no views are
			// updated then.
			if (!isFinishing()) {
				switch (msg.what) {
				case GET_ORDER_DETAIL_SUCCESS:
					removeProgress();
					initData();
					break;
				// A failed load shows a toast and closes the screen rather than showing empty
				// fields.
				case GET_ORDER_DETAIL_FAILED:
					Toast.makeText(OrderDetailActivity.this, R.string.load_data_failed,
							Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_biz_address:
			// Both coordinates must be positive; zero or negative values, or details not yet
			// loaded, show a toast instead of the map.
			if (mOrderDetail != null && mOrderDetail.longitude > 0 && mOrderDetail.latitude > 0) {
				Intent _Intent = new Intent(this, MapActivity.class);
				_Intent.putExtra(MapActivity.KEY_LONGITUDE, mOrderDetail.longitude);
				_Intent.putExtra(MapActivity.KEY_LATITUDE, mOrderDetail.latitude);
				_Intent.putExtra(MapActivity.KEY_TITLE, mOrderDetail.sname);
				startActivity(_Intent);
			} else {
				Toast.makeText(this, "加载地图失败，无法获取商家经纬度。", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.v_biz_phone:
			Intent _Call = new Intent();
			// Dials the merchant number, or the same fallback number shown in the phone row when
			// none is given.
			Uri _TelUri = Uri.parse("tel:" + (TextUtils.isEmpty(mOrderDetail.phone_number) ? "4000000000" : mOrderDetail.phone_number));
			_Call.setAction(Intent.ACTION_DIAL);
			_Call.setData(_TelUri);
			startActivity(_Call);
			break;
		case R.id.layout_goods_info:
			// For goods types other than 1 to 3 the URL stays empty, but WebViewActivity is still
			// opened with it.
			String url = "";
			if (mOrderDetail == null) { // 详情还没加载
				break;
			}
			// Each goods type opens its own snapshot page keyed by snapshotId, with the "s=app"
			// marker added.
			if ("1".equals(mOrderDetail.goods_type)) {
				url = MarketUtils.getWapUrl()+"hotel4Order.html?id=" + mOrderDetail.snapshotId + "&s=app";
			} else if ("2".equals(mOrderDetail.goods_type)) {
				url = MarketUtils.getWapUrl()+"photo4Order.html?id=" + mOrderDetail.snapshotId + "&s=app";
			} else if ("3".equals(mOrderDetail.goods_type)) {
				url = MarketUtils.getWapUrl()+"plan4Order.html?id=" + mOrderDetail.snapshotId + "&s=app";
			}
			// 加载商品快照
			Intent _Intent = new Intent(this, WebViewActivity.class);
			_Intent.putExtra("URL_TO_SHOW", url);
			_Intent.putExtra("WEB_VIEW_TITLE", mOrderDetail.sname);
			startActivity(_Intent);
			break;
		case R.id.layout_biz_tag:
			// 服务介绍
			Intent _Protocol = new Intent(this, WebViewActivity.class);
			// MyLog.isDebug() selects which of the two service-introduction pages is loaded.
			if (MyLog.isDebug()) {
				_Protocol.putExtra("URL_TO_SHOW", "http://m2.market.example/app/servers.html?s=app");
			} else {
				_Protocol.putExtra("URL_TO_SHOW", "http://m.market.example/servers.html?s=app");
			}
			// The title is null until the details have loaded.
			_Protocol.putExtra("WEB_VIEW_TITLE", mOrderDetail == null ? null : mOrderDetail.sname);
			startActivity(_Protocol);
			break;
		case R.id.v_bottom_space:
			Intent _CallBottom = new Intent();
			Uri _TelUriBottom = Uri.parse("tel:4000000000");
			_CallBottom.setAction(Intent.ACTION_DIAL);
			_CallBottom.setData(_TelUriBottom);
			startActivity(_CallBottom);
			break;
		// Both apply screens use request code 100. onActivityResult tells them apart only by their
		// APPLY_SUCCESS result codes; the refund screen also receives the loaded detail.
		case R.id.btn_apply_refund:
			Intent _Refund = new Intent(this, ApplyRefund.class);
			_Refund.putExtra(ApplyRefund.KEY_ORDER_ITEM, mOrderItem);
			_Refund.putExtra(ApplyRefund.KEY_ORDER_DETIAL_ITEM, mOrderDetail);
			startActivityForResult(_Refund, 100);
			break;
		case R.id.btn_apply_cash_back:
			Intent _CashBack = new Intent(this, ApplyCashBack.class);
			_CashBack.putExtra(ApplyCashBack.KEY_ORDER_ITEM, mOrderItem);
			startActivityForResult(_CashBack, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A success from either screen reloads the detail, which re-runs initData and
		// dealOrderStatus on the same views.
		if (requestCode == 100 && resultCode == ApplyRefund.APPLY_SUCCESS) {
			// 返回刷新
			getData();
		} else if (requestCode == 100 && resultCode == ApplyCashBack.APPLY_SUCCESS) {
			// 返回刷新
			getData();
		}
	}

}
