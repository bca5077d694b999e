/*
 * Shows one order's goods, cash-back and refund amount, asks the user for a refund reason, and
 * submits the refund request off the main thread. onCreate reads the OrderItem from the launching
 * Intent, binds the views, then fills them. The submit button checks the reason, applyRefund
 * builds a JSON request on a worker thread, and the result comes back as a message to mHandler. On
 * success the activity broadcasts an order-list refresh, sets result APPLY_SUCCESS and finishes;
 * on failure it only shows a toast.
 */
package coming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.OrderItem;

import com.google.gson.Gson;

import commons.ImageLoader;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;

import control.MyProgress;

import java.util.HashMap;

import network.HttpWork;

import xlk.market.R;

public class ApplyRefund extends BaseActivity implements View.OnClickListener{

	private static final String TAG = ApplyRefund.class.getSimpleName();
	/**
	 * Message codes the worker thread sends to mHandler; they only need to differ from each other.
	 */
	private static final int APPLY_REFUND_SUCCESS = 1001;
	private static final int APPLY_REFUND_FAILED = 1002;
	/**
	 * Result code passed to setResult when the server accepts the request, so the caller can tell
	 * a submitted refund apart from leaving the screen.
	 */
	public static final int APPLY_SUCCESS = 100;
	/**
	 * Intent extra key under which the caller puts a Serializable OrderItem; a missing extra
	 * leaves mOrderItem null.
	 */
	public static String KEY_ORDER_ITEM = "KEY_ORDER_ITEM";
	public static String KEY_ORDER_DETIAL_ITEM = "KEY_ORDER_DETIAL_ITEM";
	
	private OrderItem mOrderItem;
	private ImageLoader mImageLoader;
	private HttpWork mHttpWork;
	private MyProgress mProgress;
	private Gson mGson;
	
	private ImageView ivGoodsImg;
	private TextView tvGoodsDes,tvGoodsPrice;
	private TextView tvXlkCashBack;
	private TextView tvRefundMount;
	private TextView tvContact;
	private EditText edtReason;
	private Button btnCommite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_apply_refund);
		
		mProgress = new MyProgress(this);
		mHttpWork = new HttpWork(this);
		mImageLoader = ImageLoader.getInstance(this);
		mGson = new Gson();
		// May be null when the extra is absent; initData and applyRefund both check for that
		// before reading order fields.
		mOrderItem = (OrderItem) getIntent().getSerializableExtra(KEY_ORDER_ITEM);
		initView();
		initData();
	}
	
	private void initView(){
		setTitle("我要退款");
		ivGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
		tvGoodsDes = (TextView) findViewById(R.id.tv_goods_desc);
		tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		tvXlkCashBack = (TextView) findViewById(R.id.tv_xlk_cash_back);
		tvRefundMount = (TextView) findViewById(R.id.tv_refund_mount);
		tvContact = (TextView) findViewById(R.id.tv_contact_phone);
		edtReason = (EditText) findViewById(R.id.edt_reason);
		btnCommite = (Button) findViewById(R.id.btn_commite);
		
		btnCommite.setOnClickListener(this);
	}
	
	private void initData(){
		
		if(mOrderItem != null){
			mImageLoader.displayImage(mOrderItem.img_url_s, ivGoodsImg, R.drawable.market_item_default_img);

			tvGoodsPrice.setText("婚博会原价 : "+mOrderItem.price+"元");
			tvGoodsDes.setText(mOrderItem.desc);
			// For goods_type "1", cash_back is a fraction shown as a percentage: "0.5" gives
			// (int)(0.5f*100) = 50, shown as 50%. An unparsable value falls back to a fixed text,
			// and other types show cash_back unchanged as a yuan amount.
			if("1".equals(mOrderItem.goods_type)){
				try{
					tvXlkCashBack.setText("小两口返现 : "+((int)(Float.parseFloat(mOrderItem.cash_back)*100))+"%");
				}catch(Exception e){
					e.printStackTrace();
					tvXlkCashBack.setText("面议");
				}
			}else{
				tvXlkCashBack.setText("小两口返现 : "+mOrderItem.cash_back+"元");
			}
		
		//交订金后申请退款，正常退款设置,要么到店支付价格减去预付款价格
		if(mOrderItem.payMoneyType == 2){
			tvRefundMount.setText(mOrderItem.little_order_money+"元");
		}else if(mOrderItem.payMoneyType == 5){
			try{
				// Both values must parse as whole numbers: "1000" and "200" give 800. A decimal or
				// empty string throws, and the amount row is hidden instead.
				int _Paid = Integer.parseInt(mOrderItem.big_order_money) - Integer.parseInt(mOrderItem.big_order_back);
				tvRefundMount.setText(_Paid+"元");
			}catch(Exception e){
				e.printStackTrace();
				tvRefundMount.setVisibility(View.GONE);
			}
		//未交定金直接申请退款，未支付设置
		}else{
			
			tvRefundMount.setText(mOrderItem.cash_back+"元");
		}
		}
		
		// Set even when no order was passed, since it reads only the stored user phone.
		tvContact.setText(PreferencesData.getUserPhone(this));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_commite:
			// A reason made only of spaces counts as empty, so the request is sent only when
			// trimmed text remains.
			if(TextUtils.isEmpty(edtReason.getText().toString().trim())){
				Toast.makeText(this, R.string.input_refund_reason, Toast.LENGTH_LONG).show();
			}else{
				applyRefund();
			}
			break;

		default:
			break;
		}
	}
	
	private void applyRefund(){
		// The progress indicator stays up until mHandler handles either result message, which
		// dismisses it.
		mProgress.showProgress();
		new Thread(){
			@Override
			public void run() {
				HashMap<String, Object> _ReqMap = new HashMap<String, Object>();
				_ReqMap.put("uid", PreferencesData.getUid(ApplyRefund.this));
				_ReqMap.put("user_mobile", PreferencesData.getUserPhone(ApplyRefund.this));
				// Without an order, the request goes out with no order_id key.
				if(mOrderItem != null){
					_ReqMap.put("order_id", mOrderItem.oid);
				}
				_ReqMap.put("remark", edtReason.getText().toString().trim());
				
				String _ReqStr = mGson.toJson(_ReqMap);
				MyLog.i(TAG, "_ReqStr>>"+_ReqStr);
				// This is a blocking network call, which is why it runs on a separate thread and
				// not the UI thread.
				String _ResStr = mHttpWork.applyRefund(_ReqStr);
				MyLog.i(TAG, "_ResStr>>"+_ResStr);
				// Only a response whose type field is exactly "2" counts as success. An empty
				// response, a missing type or any other value is reported as failure.
				if(!TextUtils.isEmpty(_ResStr)){
					String _Type = SystemUtils.ParseJson(_ResStr, "type");
					if(!TextUtils.isEmpty(_Type) && _Type.equals("2")){
						mHandler.sendEmptyMessage(APPLY_REFUND_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(APPLY_REFUND_FAILED);
					}
				}else{
					mHandler.sendEmptyMessage(APPLY_REFUND_FAILED);
				}
			}
		}.start();
	}
	
	/**
	 * Created on the main thread with the no-argument Handler constructor, so messages from the
	 * worker thread are handled where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case APPLY_REFUND_SUCCESS:
				// 刷新订单列表
				Intent _Intent = new Intent("ACTION_REFRESH_ORDER_LIST");
				ApplyRefund.this.sendBroadcast(_Intent);
				
				Toast.makeText(ApplyRefund.this, "您已提交申请，请等待客服审核", Toast.LENGTH_SHORT).show();
				// Set before finish so the caller's onActivityResult receives APPLY_SUCCESS.
				setResult(APPLY_SUCCESS);
				finish();
				break;
			case APPLY_REFUND_FAILED:
				Toast.makeText(ApplyRefund.this, "申请失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Runs for both message codes, including after finish on success, so the progress
			// indicator is not left showing.
			mProgress.dismiss();
		};
	};
}
