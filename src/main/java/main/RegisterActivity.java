/*
 * Runs one screen for both creating an account and resetting a password by phone number. Tapping
 * the send button validates the number, asks the server for a verification code on a worker
 * thread, stores the returned hash and send time, and starts a 60-second countdown. Submitting
 * checks the inputs locally, then register() or forgetPwd() posts the phone and password on a
 * worker thread. Worker threads and the countdown timer only post codes to mHandler, which updates
 * views on the main thread, shows toasts, and finishes with a result. The two remind launch modes
 * hide the phone and code inputs and use the number passed in the intent.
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mypage.RemindList;

import network.HttpWork;

import utils.MarketUtils;

import xlk.market.R;

/**
 * Intent extras read by this activity:
 * RegisterActivity.KEY_FROM_WHERE, e.g. RegisterActivity.KEY_FROM_REMIND_LIST_ICON or RegisterActivity.KEY_FROM_ADD_REMIND
 * RegisterActivity.KEY_PHONE_NUM the user phone number
 * RegisterActivity.KEY_IS_FORGET_PWD whether the password is being reset
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Read as an int in onCreate with default 0; 0 means the full flow with phone and verification
     * code checks.
     */
    public static final String KEY_FROM_WHERE = "KEY_FROM_WHERE";
    /** phone number is given, only the password is asked for */
    public static final int KEY_FROM_ADD_REMIND = 1;
    /** after registering, the remind list is opened */
    public static final int KEY_FROM_REMIND_LIST_ICON = 2;
    /** phone number is given, only the password is asked for */
    public static final int KEY_ADD_REMIND_FORGET_PWD = 3;

    /**
     * String extra; when non-empty it is sent to the server instead of the phone field's text.
     */
    public static final String KEY_PHONE_NUM = "KEY_PHONE_NUM";

    /**
     * Boolean extra, default false; picks the title and whether submitting calls forgetPwd or
     * register, independent of KEY_FROM_WHERE.
     */
    public static final String KEY_IS_FORGET_PWD = "KEY_IS_FORGET_PWD";

    /**
     * The codes below are the what values posted to mHandler from worker threads and the timer;
     * handleMessage switches on them.
     */
    private static final int REGISTER_SUCCESS = 101;
    private static final int REGISTER_FAILURE = 102;
    /** get verify code */
    private static final int SEND_VERIFY_CODE_SUCCESS = 103;
    private static final int SEND_VERIFY_CODE_FAILURE = 104;
    /** phone num invalid */
    private static final int INVALID_PHONE_NUM = 105;
    /**
     * Countdown tick sent once per second by the Timer; unlike the other codes it does not close
     * the progress dialog.
     */
    private static final int REFRESH_CHECK_CODE = 106;
    private static final int GET_BACK_PWD_SUCCESS = 107;
    private static final int GET_BACK_PWD_FAILEURE = 108;

    private Gson mGson;
    private HttpWork mHttpWork;
    private EditText edtUserPhone, edtVerifyCode;
    private EditText edtUserPassword, edtConfirmPwd;
    private Button btnSendVerifyCode, btnRegister;
    private Timer mTimer;
    /**
     * Hash of the last successfully sent code, taken from the response's check_code field and
     * compared by verifyVerCode; each later successful send replaces it.
     */
    private String mVerifyCode = "";
    private String mIsRegister = "";
    /**
     * Starts as the intent extra; a successful send overwrites it. register and forgetPwd send it
     * whenever it is non-empty.
     */
    private String mPhoneNum;
    private boolean isForgetPwd;
    private MyProgress myProgress;

    /**
     * Set when data is initialised and again after each successful send; onClick measures the
     * code's age from it.
     */
    private long mLatestResTime = 0;
    private final int RE_SEND_SECONDS = 60;
    /**
     * Reset to 60 by setResendTimer and decremented by each tick. The first tick fires at once, so
     * the button shows 59 right away and reaches 0 on the 60th tick, about 59 seconds after
     * sending.
     */
    private int mSeconds = RE_SEND_SECONDS;

    /** the verify code is valid for 30 minutes */
    private final long CHECK_CODE_INVALID = 30 * 60 * 1000;

    /**
     * Stays 0 when the launching intent has no KEY_FROM_WHERE extra.
     */
    public int mFromWhere = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.activity_register);
        // Extras must be read before initView, which depends on isForgetPwd, mFromWhere and
        // mPhoneNum.
        mFromWhere = getIntent().getIntExtra(KEY_FROM_WHERE, 0);
        mPhoneNum = getIntent().getStringExtra(KEY_PHONE_NUM);
        isForgetPwd = getIntent().getBooleanExtra(KEY_IS_FORGET_PWD, false);
        initView();
        initData();

    }

    private void initView() {
        if (isForgetPwd) {
            setTitle("忘记密码");
        } else {
            setTitle(getResources().getString(R.string.register));
        }
        edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        edtUserPassword = (EditText) findViewById(R.id.edt_user_password);
        edtConfirmPwd = (EditText) findViewById(R.id.edt_confirm_password);
        btnSendVerifyCode = (Button) findViewById(R.id.btn_send_verify_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        // This mode knows the phone number already, so it hides phone and code entry and shows a
        // tip with the number formatted into it.
        if (mFromWhere == KEY_FROM_ADD_REMIND) {
            edtUserPhone.setVisibility(View.GONE);
            edtVerifyCode.setVisibility(View.GONE);
            btnSendVerifyCode.setVisibility(View.GONE);
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            TextView tvTips = (TextView) findViewById(R.id.tv_register_tips) ;
            String _StrContent = String.format(getResources().getString(R.string.tips_notify_register), mPhoneNum);
            // Colors the characters from length-14 to length-6 of the formatted tip; for a
            // 40-character tip that is indices 26 to 34, so the offsets depend on the string
            // resource's layout.
            SpannableString _Str = SystemUtils.changeTextColor(_StrContent,  _StrContent.length()-14, _StrContent.length()-6, getResources().getColor(R.color.text_pink));
            tvTips.setText(_Str);

        } else if(mFromWhere == KEY_ADD_REMIND_FORGET_PWD){
            edtUserPhone.setVisibility(View.GONE);
            edtVerifyCode.setVisibility(View.GONE);
            btnSendVerifyCode.setVisibility(View.GONE);
        }

        // Both buttons share onClick, which switches on the view id.
        btnSendVerifyCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private void initData() {
        mHttpWork = new HttpWork(this);
        mGson = new Gson();
        // Counts the 30-minute code window from activity start until a send succeeds.
        mLatestResTime = System.currentTimeMillis();
        myProgress = new MyProgress(this);
    }


    /**
     * Built during construction on the main thread with the no-argument Handler, so handleMessage
     * runs on the main looper and may touch views even when posted from worker or Timer threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once finishing, the timer is cancelled so ticks stop, and the message is dropped
            // without touching views.
            if (isFinishing()) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = null;
                return;
            }
            // Every result code closes the progress dialog a request opened; ticks skip this so
            // the countdown cannot close a dialog for a request still in flight.
            if (msg.what != REFRESH_CHECK_CODE && myProgress.isShowing()) {
                myProgress.dismiss();
            }
            switch (msg.what) {
                case REGISTER_SUCCESS:
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                    // Launched from the remind list icon, success opens RemindList; in other modes
                    // it returns Constants.REGISTER_ACTIVITY_RES_CODE to the caller. Both paths
                    // finish.
                    if (mFromWhere == KEY_FROM_REMIND_LIST_ICON) {
                        Intent _Intent = new Intent(RegisterActivity.this, RemindList.class);
                        startActivity(_Intent);
                    } else {
                        RegisterActivity.this.setResult(Constants.REGISTER_ACTIVITY_RES_CODE);

                    }
                    RegisterActivity.this.finish();
                    break;
                case REGISTER_FAILURE:
                    // obj holds the server's type_msg when type was not "2"; when type was "2" but
                    // uid was empty, an empty message leaves obj null and the generic failure text
                    // is shown.
                    if (msg.obj != null) {
                        Toast.makeText(RegisterActivity.this,
                                msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.load_data_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SEND_VERIFY_CODE_SUCCESS:
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources().getString(
                                    R.string.send_verify_code_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                case SEND_VERIFY_CODE_FAILURE:
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources().getString(
                                    R.string.send_verify_code_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case INVALID_PHONE_NUM:
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources()
                                    .getString(R.string.verify_phone_failed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case REFRESH_CHECK_CODE:
                    mSeconds--;
                    // At zero the button is re-enabled with the resend label and the timer
                    // cancelled; mTimer keeps its reference, and the next send creates a new
                    // Timer.
                    if (mSeconds == 0) {
                        btnSendVerifyCode.setEnabled(true);
                        btnSendVerifyCode
                                .setText(R.string.resend_verify_code);
                        btnSendVerifyCode
                                .setBackgroundResource(R.drawable.btn_gray_selector);
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        break;
                    } else {
                        String _TimeStr = String.format(
                                getString(R.string.verify_code_countdown),
                                mSeconds);
                        btnSendVerifyCode.setText(_TimeStr);
                        break;
                    }
                case GET_BACK_PWD_SUCCESS:
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.get_back_pwd_success), Toast.LENGTH_SHORT).show();
                    // Unlike registration, a reset always returns a result code and finishes,
                    // never opening RemindList.
                    RegisterActivity.this.setResult(Constants.GET_BACK_PWD_SUCCESS);
                    RegisterActivity.this.finish();
                    break;
                case GET_BACK_PWD_FAILEURE:
                    if (msg.obj != null) {
                        Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only in KEY_FROM_ADD_REMIND mode is this Tongji call made; register() makes a matching
        // call for the same mode.
        if (mFromWhere == KEY_FROM_ADD_REMIND) {
            Tongji.jj_04_01_01_1(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // Phone and code checks run only for mode 0 or KEY_FROM_REMIND_LIST_ICON; other
                // modes go straight to the password checks. Each failed check shows a toast and
                // breaks out of the switch without sending a request.
                if (mFromWhere == 0 || mFromWhere == KEY_FROM_REMIND_LIST_ICON) {
                    if (TextUtils.isEmpty(edtUserPhone.getText().toString()
                            .trim())) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.input_your_phone),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!SystemUtils.isPhoneNum(edtUserPhone.getText()
                            .toString().trim())) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.input_valid_phone),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(edtVerifyCode.getText().toString()
                            .trim())) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.input_verify_code),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The trimmed code must be exactly 4 characters.
                    if (edtVerifyCode.getText().toString().trim().length() != 4) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.input_valid_verify_code),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Rejects codes older than CHECK_CODE_INVALID: with mLatestResTime at t, a
                    // submit at t + 1,800,001 ms is refused, while one at t + 1,800,000 ms passes.
                    if ((System.currentTimeMillis() - mLatestResTime) > CHECK_CODE_INVALID) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.verify_code_time_out),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Compares the hash of the entered code with the stored server hash; the code
                    // itself never leaves the device here.
                    if (!verifyVerCode(edtVerifyCode.getText().toString()
                            .trim(), mVerifyCode)) {
                        Toast.makeText(
                                RegisterActivity.this,
                                getResources().getString(
                                        R.string.verify_code_wrong),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                // Length is measured on the raw text, so surrounding spaces count toward the 6
                // characters.
                if (edtUserPassword.getText().toString().length() < 6) {
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources().getString(
                                    R.string.password_length_bigger_6),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!edtUserPassword.getText().toString()
                        .equals(edtConfirmPwd.getText().toString())) {
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources().getString(
                                    R.string.pwd_twice_different),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Checks the confirm field, which by now equals the password field.
                if(!MarketUtils.checkPswIsRule(RegisterActivity.this, edtConfirmPwd.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, R.string.psw_rule, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Uses the extra, not mFromWhere, to choose between reset and registration.
                if (isForgetPwd) {
                    forgetPwd();
                } else {
                    register();
                }
                break;
            // Uses the same phone checks as submitting, then sends the code request.
            case R.id.btn_send_verify_code:
                if (TextUtils.isEmpty(edtUserPhone.getText().toString().trim())) {
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources().getString(R.string.input_your_phone),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!SystemUtils.isPhoneNum(edtUserPhone.getText().toString()
                        .trim())) {
                    Toast.makeText(
                            RegisterActivity.this,
                            getResources()
                                    .getString(R.string.input_valid_phone),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                resVerifyCode(edtUserPhone.getText().toString().trim());
                break;
        }
    }

    private void forgetPwd() {
        // Shows the progress dialog on the main thread before the worker starts; the handler
        // closes it on any result code.
        myProgress.showProgress();
        myProgress.setText(getResources().getString(R.string.registering));
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> _ReqMap = new HashMap<String, String>();
                // A number from the intent or the last successful send takes priority over the
                // field; the field text is sent untrimmed.
                if (!TextUtils.isEmpty(mPhoneNum)) {
                    _ReqMap.put("phone_number", mPhoneNum);
                } else {
                    _ReqMap.put("phone_number", edtUserPhone.getText()
                            .toString());
                }
                _ReqMap.put("password", edtUserPassword.getText().toString()
                        .trim());

                // Gson turns the map into a JSON object with two string fields.
                String _ReqJson = mGson.toJson(_ReqMap);
                // the request contains the password, so only the phone number is logged
                MyLog.i(TAG, "_ReqStr>>" + _ReqMap.get("phone_number"));
                // Blocks this worker thread until the server returns the response text.
                String _ResultJson = mHttpWork.forgetPwd(_ReqJson);
                MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
                String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                // Only type "2" counts as success, and then a non-empty uid is also required;
                // anything else, including a missing type, is a failure.
                if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
                    String uid = SystemUtils.ParseJson(_ResultJson, "uid");
                    if (!TextUtils.isEmpty(uid)) {
                        // The uid and phone are saved before the broadcast and the success
                        // message, so receivers and the finished screen see the stored login.
                        // Receivers must match the action string exactly as spelled.
                        PreferencesData.setUid(RegisterActivity.this, uid);
                        if (!TextUtils.isEmpty(mPhoneNum)) {
                            PreferencesData.setUserPhone(RegisterActivity.this, mPhoneNum);
                        } else
                            PreferencesData.setUserPhone(RegisterActivity.this, edtUserPhone.getText().toString());
                        Intent mIntent = new Intent("ACITON_LOGINED");
                        sendBroadcast(mIntent);
                        mHandler.sendEmptyMessage(GET_BACK_PWD_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(GET_BACK_PWD_FAILEURE);
                    }
                } else {
                    // Passes the server's type_msg as obj so the handler can show it instead of
                    // the generic text.
                    Message _Message = new Message();
                    _Message.what = GET_BACK_PWD_FAILEURE;
                    _Message.obj = SystemUtils.ParseJson(_ResultJson, "type_msg");
                    mHandler.sendMessage(_Message);
                }

            }
        }.start();
    }

    /**
     * register account
     */
    private void register() {
        // Reported before the progress dialog opens, once per submit in KEY_FROM_ADD_REMIND mode.
        if (mFromWhere == KEY_FROM_ADD_REMIND) {
            Tongji.jj_04_01_02_1(this);
        }
        myProgress.showProgress();
        myProgress.setText(getResources().getString(R.string.registering));
        new Thread() {
            @Override
            public void run() {
                // Builds the same request as forgetPwd; only the server call and the REGISTER_
                // result codes differ.
                HashMap<String, String> _ReqMap = new HashMap<String, String>();
                if (!TextUtils.isEmpty(mPhoneNum)) {
                    _ReqMap.put("phone_number", mPhoneNum);
                } else {
                    _ReqMap.put("phone_number", edtUserPhone.getText()
                            .toString());
                }
                _ReqMap.put("password", edtUserPassword.getText().toString()
                        .trim());

                String _ReqJson = mGson.toJson(_ReqMap);
                // the request contains the password, so only the phone number is logged
                MyLog.i(TAG, "_ReqStr>>" + _ReqMap.get("phone_number"));
                // Blocking registration request on this worker thread.
                String _ResultJson = mHttpWork.register(_ReqJson);
                MyLog.i(TAG, "_ResultStr>>" + _ResultJson);
                String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                // Success needs type "2" and a non-empty uid; stored data and broadcast follow the
                // same order as in forgetPwd.
                if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
                    String uid = SystemUtils.ParseJson(_ResultJson, "uid");
                    if (!TextUtils.isEmpty(uid)) {
                        PreferencesData.setUid(RegisterActivity.this, uid);
                        if (!TextUtils.isEmpty(mPhoneNum)) {
                            PreferencesData.setUserPhone(RegisterActivity.this, mPhoneNum);
                        } else
                            PreferencesData.setUserPhone(RegisterActivity.this, edtUserPhone.getText().toString());
                        Intent mIntent = new Intent("ACITON_LOGINED");
                        sendBroadcast(mIntent);
                        mHandler.sendEmptyMessage(REGISTER_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(REGISTER_FAILURE);
                    }
                } else {
                    // The server's type_msg travels in obj for the failure toast.
                    Message _Message = new Message();
                    _Message.what = REGISTER_FAILURE;
                    _Message.obj = SystemUtils.ParseJson(_ResultJson, "type_msg");
                    mHandler.sendMessage(_Message);
                }

            }
        }.start();
    }

    /**
     * Starts the request thread and then, without waiting for the response, disables the button
     * and starts the countdown, so a failed send still locks the button for about a minute.
     */
    private void resVerifyCode(final String pStr) {
        myProgress.showProgress();
        myProgress.setText(R.string.sending_verify_code);
        new Thread() {
            @Override
            public void run() {
                Map<String, String> _Map = new HashMap<String, String>();
                _Map.put("phone_number", pStr);
                String _JsonStr = mGson.toJson(_Map);
                // The request holds only the phone number, so it is logged whole.
                MyLog.i(TAG, "_JsonStr>>" + _JsonStr);
                String _ResultJson = mHttpWork.verifyPhone(_JsonStr);
                MyLog.i(TAG, "_ResultJson>>" + _ResultJson);
                String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                // On type "2" the hash, number and is_register value are stored, and the send time
                // is reset so the 30-minute window starts now.
                if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {
                    mVerifyCode = SystemUtils.ParseJson(_ResultJson,
                            "check_code");
                    mPhoneNum = pStr; // the code checks only the number it was sent to
                    mIsRegister = SystemUtils.ParseJson(_ResultJson,
                            "is_register");
                    mHandler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
                    mLatestResTime = System.currentTimeMillis();
                } else if (!TextUtils.isEmpty(_Type) && _Type.equals("0")) {
                    mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
                } else {
                    mHandler.sendEmptyMessage(SEND_VERIFY_CODE_FAILURE);
                }

            }
        }.start();
        setResendTimer();
    }

    /**
     * Runs on the main thread and is the only place the countdown starts; calling it again resets
     * the count to 60 with a new Timer.
     */
    private void setResendTimer() {
        btnSendVerifyCode.setEnabled(false);
        btnSendVerifyCode.setBackgroundResource(R.drawable.btn_gray_press);
        mSeconds = RE_SEND_SECONDS;
        String _TimeStr = String.format(getString(R.string.verify_code_countdown),
                mSeconds);
        btnSendVerifyCode.setText(_TimeStr);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts a tick; the handler does the decrement and view
                // updates on the main thread.
                mHandler.sendEmptyMessage(REFRESH_CHECK_CODE);
            }
        }, 0, 1000);
    }

    /**
     * @param pStr    verify code entered by the user
     * @param pVerCode hashed verify code from the server
     * @return True-verify code correct
     */
    private boolean verifyVerCode(String pStr, String pVerCode) {
        // Appends a fixed suffix to the entered code, hashes it with MD5 as lowercase hex, and
        // requires an exact string match, so the server must hash the same way.
        return SystemUtils.MD5Lower(pStr+":VERIFY_CODE_SALT").equals(pVerCode);
    }
}
