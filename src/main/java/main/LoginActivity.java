/*
 * Logs a user in by phone number and password, and routes to RegisterActivity for sign-up or
 * password recovery. The launching intent's KEY_FROM_WHERE decides several things: the layout
 * variant, which Tongji calls run, and where a successful login leads. The add-remind caller gets
 * a result code; the list-icon caller gets RemindList. onCreate reads the extras, then initView
 * wires the widgets and initData creates the HttpWork, Gson and progress dialog that login needs.
 * login sends the request on a worker thread and reports back through mHandler.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.Constants;
import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;

import control.MyProgress;

import java.util.HashMap;

import mypage.RemindList;

import network.HttpWork;

import xlk.market.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Log tag passed to MyLog.
	 */
	private static final String TAG= LoginActivity.class.getSimpleName();
	/**
	 * 表示从不同的地方跳转过来的
	 */
	private int mFromWhere = 0;

	/**
	 * 从加号跳转过来
	 */
	public static final int KEY_FROM_ADD_REMIND = 1;

	/**
	 * 从日历小列表跳转过来
	 */
	public static final int KEY_FROM_REMIND_LIST_ICON = 2;

	/**
	 * 关键字，从哪里跳转过来
	 */
	public static final String KEY_FROM_WHERE = "KEY_FROM_WHERE";

	/**
	 * 关键字，电话号码
	 */
	public static final String KEY_PHONE_NUM = "KEY_PHONE_NUM";

	/**
	 * Message codes the login thread posts to mHandler.
	 */
	private static final int LOGIN_SUCCESS = 101;
	private static final int LOGIN_FAILURE = 102;

	private MyProgress myProgress;

	private String mUserPhone;
	private EditText edtUserPhone;

	private EditText edtUserPwd;

	private HttpWork mHttpWork;

	private Gson mGson;

	/**
	 * Runs on the main thread and dismisses the progress first, so both outcomes leave the dialog
	 * closed. On success, the add-remind caller gets LOGIN_ACTIVITY_RES_CODE, the list-icon caller
	 * gets RemindList started, and any other origin just closes. On failure, a non-null msg.obj
	 * holds the server's type_msg; otherwise a generic load-failed text is shown.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(myProgress.isShowing()){
				myProgress.dismiss();
			}
			switch (msg.what) {
			case LOGIN_SUCCESS:
				Toast.makeText(LoginActivity.this,getResources().getString(R.string.login_success),Toast.LENGTH_SHORT).show();
				if (mFromWhere == KEY_FROM_ADD_REMIND) {
					setResult(Constants.LOGIN_ACTIVITY_RES_CODE);
				} else if (mFromWhere == KEY_FROM_REMIND_LIST_ICON) {
					Intent _Intent = new Intent(LoginActivity.this,RemindList.class);
					startActivity(_Intent);
				}
				finish();
				break;
			case LOGIN_FAILURE:
				if(msg.obj!=null){
					Toast.makeText(LoginActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.load_data_failed),Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login);

		// 0 when absent, which matches neither known origin, so the full screen with the register
		// button is shown.
		mFromWhere = getIntent().getIntExtra(KEY_FROM_WHERE, 0);

		mUserPhone = getIntent().getStringExtra(KEY_PHONE_NUM);

		// Order matters: initData writes into edtUserPhone, which initView looks up.
		initView();
		initData();
	}

	private void initView(){
		setTitle(getResources().getString(R.string.login));
		ImageView ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
		Button btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);

		// Add-remind callers get a trimmed screen: no register button or icon, and a tips panel
		// instead.
		if (mFromWhere == KEY_FROM_ADD_REMIND) {
			btnRegister.setVisibility(View.GONE);
			ivUserIcon.setVisibility(View.GONE);
			findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
		}

		TextView tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tvForgetPwd.setOnClickListener(this);

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		edtUserPwd = (EditText) findViewById(R.id.edt_user_password);
		edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
	}

	private void initData(){
		if(mFromWhere == KEY_FROM_ADD_REMIND){
			// The phone passed in is shown locked, so this path logs in only as that number.
			edtUserPhone.setText(mUserPhone);
			edtUserPhone.setEnabled(false);//默认不能编辑

			TextView tvTips = (TextView) findViewById(R.id.tv_login_tips);
			String _StrContent = String.format(getResources().getString(R.string.tips_notify_login), mUserPhone);
			// Colours the span from length - 14 to length - 6 in text_pink. Example: a
			// 40-character string passes offsets 26 and 34. These offsets depend on the wording of
			// tips_notify_login after the phone number.
			SpannableString _Str = SystemUtils.changeTextColor(_StrContent,
					_StrContent.length() - 14, _StrContent.length() - 6,
					getResources().getColor(R.color.text_pink));
			tvTips.setText(_Str);
		}
		mHttpWork = new HttpWork(LoginActivity.this);
		mGson = new Gson();
		myProgress = new MyProgress(LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Checks run in order and stop at the first failure: empty phone, then a phone
			// rejected by SystemUtils.isPhoneNum, then a password under 6 characters. The length
			// check counts the password untrimmed, though login trims it before sending.
			if(TextUtils.isEmpty(edtUserPhone.getText().toString().trim())){
				Toast.makeText(this, getResources().getString(R.string.input_your_phone), Toast.LENGTH_SHORT).show();
			}else if(SystemUtils.isPhoneNum(edtUserPhone.getText().toString().trim()) == false){
				Toast.makeText(this, getResources().getString(R.string.input_valid_phone), Toast.LENGTH_SHORT).show();
			}else if(edtUserPwd.getText().toString().length()<6){
				Toast.makeText(this, getResources().getString(R.string.password_length_bigger_6), Toast.LENGTH_SHORT).show();
			}else{
				// Tongji.jj_03_01_02_1 is called only for the add-remind origin, and only after
				// the input passes every check.
				if (mFromWhere == KEY_FROM_ADD_REMIND) {
					Tongji.jj_03_01_02_1(this);
				}
				login();
			}
			break;
		case R.id.tv_forget_pwd:
		{
			if (mFromWhere == KEY_FROM_ADD_REMIND) {
				Tongji.jj_03_01_03_1(this);
			}
			// Forgot-password reuses RegisterActivity, sending KEY_IS_FORGET_PWD true and the
			// typed phone. The origin is mapped to RegisterActivity's own constants and left out
			// for other origins.
			Intent _ForgetIntent = new Intent(LoginActivity.this, RegisterActivity.class);
			if (mFromWhere == KEY_FROM_REMIND_LIST_ICON) {
				_ForgetIntent.putExtra(KEY_FROM_WHERE, RegisterActivity.KEY_FROM_REMIND_LIST_ICON);
			} else if (mFromWhere == KEY_FROM_ADD_REMIND) {
				_ForgetIntent.putExtra(KEY_FROM_WHERE, RegisterActivity.KEY_ADD_REMIND_FORGET_PWD);
			}
			_ForgetIntent.putExtra("KEY_IS_FORGET_PWD", true);
			_ForgetIntent.putExtra(KEY_PHONE_NUM, edtUserPhone.getText().toString().trim());
			startActivityForResult(_ForgetIntent, Constants.REGISTER_ACTIVITY_REQ_CODE);
			break;
		}
		case R.id.btn_register:
		{
			Intent _RegIntent = new Intent(LoginActivity.this, RegisterActivity.class);
			if (mFromWhere == KEY_FROM_REMIND_LIST_ICON) {
				_RegIntent.putExtra(KEY_FROM_WHERE, RegisterActivity.KEY_FROM_REMIND_LIST_ICON);
			}
			startActivityForResult(_RegIntent, Constants.REGISTER_ACTIVITY_REQ_CODE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 登录方法
	 */
	private void login(){
		// The progress is shown before the worker starts, and mHandler dismisses it for both
		// outcomes.
		myProgress.showProgress();
		myProgress.setText(getResources().getString(R.string.logining));
		new Thread(){
			public void run() {
				HashMap<String,String> _ReqMap = new HashMap<String,String>();
				// An empty phone field sends an empty JSON object. The phone is sent untrimmed and
				// the password trimmed.
				if (!TextUtils.isEmpty(edtUserPhone.getText().toString())) {
					_ReqMap.put("phone_number", edtUserPhone.getText().toString());
					_ReqMap.put("password", edtUserPwd.getText().toString().trim());
				}
				String _ReqJson = mGson.toJson(_ReqMap);
				String _ResultJson = mHttpWork.login(_ReqJson);
				MyLog.i(TAG, "_ResultStr>>"+_ResultJson);
				String _Type = SystemUtils.ParseJson(_ResultJson,"type");
				// Success requires type "2" and a non-empty uid. The uid and phone are saved and
				// an "ACITON_LOGINED" broadcast is sent before LOGIN_SUCCESS is posted. Type "2"
				// without a uid posts LOGIN_FAILURE with no obj, so the generic text shows.
				if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
					String uid = SystemUtils.ParseJson(_ResultJson,"uid");
					if (!TextUtils.isEmpty(uid)) {
						PreferencesData.setUid(LoginActivity.this, uid);
						PreferencesData.setUserPhone(LoginActivity.this, edtUserPhone.getText().toString());
						Intent mIntent = new Intent("ACITON_LOGINED");
						sendBroadcast(mIntent);
						mHandler.sendEmptyMessage(LOGIN_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(LOGIN_FAILURE);
					}

				}else{
					// Any other type forwards the server's type_msg as the failure text.
					Message _Message = new Message();
					_Message.what = LOGIN_FAILURE;
					_Message.obj = SystemUtils.ParseJson(_ResultJson,"type_msg");
					mHandler.sendMessage(_Message);
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tongji.jj_03_01_01_1 is called when this screen is destroyed, only for the add-remind
		// origin.
		if (mFromWhere == KEY_FROM_ADD_REMIND) {
			Tongji.jj_03_01_01_1(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A register or password-recovery success is handled like a login: the caller gets
		// LOGIN_ACTIVITY_RES_CODE and this screen closes.
		if (resultCode == Constants.REGISTER_ACTIVITY_RES_CODE || resultCode == Constants.GET_BACK_PWD_SUCCESS) {
			setResult(Constants.LOGIN_ACTIVITY_RES_CODE);
			finish();
		}
	}
}
