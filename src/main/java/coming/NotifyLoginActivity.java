/*
 * Runs a phone-verification step before opening the register or login screen. Tapping the send
 * button checks the number and starts a background request. The reply's code digest, phone and
 * registered flag are stored in fields, and the Handler shows the outcome on the UI thread while a
 * Timer drives a 60-second resend countdown. Tapping confirm checks the typed code against that
 * digest within a 30-minute window. It then opens RegisterActivity or LoginActivity, and their
 * result is passed back to this activity's caller.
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
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;

import control.MyProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import main.LoginActivity;
import main.RegisterActivity;

import network.HttpWork;

import xlk.market.R;

/**
 * 依照手机号发送接口获取验证码，前往登录流程
 */
public class NotifyLoginActivity extends BaseActivity implements
        View.OnClickListener {
    private final static String TAG = NotifyLoginActivity.class
            .getSimpleName();
    private HttpWork mHttpWork;
    private MyProgress myProgress;
    private EditText edtUserPhone;// 用户账号
    private EditText edtVerifyCode;// 用户验证码
    private Button btnSendVerifyCode;// 发送验证码
    private Button btnSure;// 确定按钮
    /**
     * Written by the request thread when the server replies with type "2". The confirm button
     * compares the hash of the typed code against this value, not the raw code.
     */
    private String mVerifyCode = "";// 服务端返回的验证码摘要
    /**
     * Only set after a successful reply, so the next screen gets the number the code was sent to,
     * even if the text field was edited later.
     */
    private String mVerifyPhone = "";// 获取验证码的手机号
    /**
     * Set in initData when the screen opens and reset on each successful reply, so the 30-minute
     * limit counts from the latest code received.
     */
    private long mLatestResTime = 0L;// 最近一次获取验证码的时间
    private Gson mGson;
    private final static int SEND_VERIFY_CODE_SUCCESS = 103;// 成功发送验证码
    private final static int SEND_VERIFY_CODE_FAILURE = 104;// 失败发送验证码
    private final static int INVALID_PHONE_NUM = 105;// 手机号无效
    private final int REFRESH_CHECK_CODE = 106;// 刷新验证码相关变量
    private final int RE_SEND_SECONDS = 60;// 重新发送的秒数60秒
    /**
     * Counts down once per Timer tick. When it reaches 0, the send button is enabled again.
     */
    private int mSeconds = RE_SEND_SECONDS;// 重新发送的秒数60秒
    private Timer mTimer;// 定时器
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private final long CHECK_CODE_INVALID = 30 * 60 * 1000;// 获取验证码和输入验证时间间隔不能超过30分钟
    /**
     * Parsed from the server reply. Values other than "0" and "1" leave the confirm button with no
     * navigation.
     */
    private String isRegister;// 是否已注册：0:未注册 1：已注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_nofity_login);
        initView();
        initData();
    }

    private void initView() {
        setTitle("添加提醒");
        findViewById(R.id.edt_user_password).setVisibility(View.GONE);
        findViewById(R.id.edt_confirm_password).setVisibility(View.GONE);
        edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSendVerifyCode = (Button) findViewById(R.id.btn_send_verify_code);
        btnSendVerifyCode.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    private void initData() {
        mHttpWork = new HttpWork(this);
        mGson = new Gson();
        mLatestResTime = System.currentTimeMillis();
        myProgress = new MyProgress(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tongji.jj_02_01_01_1(this);
        // The Timer runs on its own thread, so it is cancelled here to stop ticks after the screen
        // is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // For example, if the last code arrived 1,900,000 ms ago, this exceeds 1,800,000
                // and a timeout toast is shown instead of checking the code.
                if ((System.currentTimeMillis() - mLatestResTime) > CHECK_CODE_INVALID) {
                    Toast.makeText(NotifyLoginActivity.this,
                            getResources().getString(R.string.verify_code_time_out),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 验证码相同之后，跳转到注册或登录页面，并且携带手机号
                    if (!verifyVerCode(edtVerifyCode.getText().toString().trim(),
                            mVerifyCode)) {
                        Toast.makeText(NotifyLoginActivity.this,
                                getResources().getString(R.string.verify_code_wrong),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Tongji.jj_02_01_02_1(this);
                        // The phone number goes with the Intent, and the request code lets
                        // onActivityResult handle the returned screen.
                        if ("0".equals(isRegister)) {// 进入注册页面
                            Intent _Register = new Intent(NotifyLoginActivity.this, RegisterActivity.class);
                            _Register.putExtra("KEY_FROM_WHERE", RegisterActivity.KEY_FROM_ADD_REMIND);// 标记来源于提醒注册
                            _Register.putExtra("KEY_PHONE_NUM", mVerifyPhone);// 获取验证码的手机号
                            startActivityForResult(_Register, Constants.REGISTER_ACTIVITY_REQ_CODE);
                        } else if ("1".equals(isRegister)) {// 登录页面，进行登录
                            Intent _Login = new Intent(NotifyLoginActivity.this, LoginActivity.class);
                            _Login.putExtra("KEY_FROM_WHERE", LoginActivity.KEY_FROM_ADD_REMIND);// 标记来源于提醒注册
                            _Login.putExtra("KEY_PHONE_NUM", mVerifyPhone);// 获取验证码的手机号
                            startActivityForResult(_Login, Constants.LOGIN_ACTIVITY_REQ_CODE);
                        }
                    }
                }

                break;
            case R.id.btn_send_verify_code:// 获取验证码
                // An empty number and a number failing SystemUtils.isPhoneNum each get their own
                // toast. Only input passing both checks is sent.
                if (TextUtils.isEmpty(edtUserPhone.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.input_your_phone), Toast.LENGTH_SHORT)
                            .show();
                } else if (!SystemUtils.isPhoneNum(edtUserPhone.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.input_valid_phone), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    resVerifyCode(edtUserPhone.getText().toString().trim());
                }

                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param pStr 手机号
     */
    private void resVerifyCode(final String pStr) {
        // The progress dialog stays up until the Handler receives one of the three result
        // messages.
        myProgress.showProgress();
        myProgress.setText(R.string.sending_verify_code);
        // The network call runs off the UI thread. Results go back through mHandler rather than
        // touching views here.
        new Thread() {
            public void run() {
                Map<String, String> _Map = new HashMap<String, String>();
                _Map.put("phone_number", pStr);
                String _JsonStr = mGson.toJson(_Map);
                MyLog.i(TAG, "_JsonStr>>" + _JsonStr);
                String _ResultJson = mHttpWork.verifyPhone(_JsonStr);
                MyLog.i(TAG, "_ResultJson>>" + _ResultJson);
                String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                // Only type "2" counts as success. Type "0" means the number was rejected, and
                // anything else, including an empty or unparsable reply, is treated as a send
                // failure.
                if (!TextUtils.isEmpty(_Type) && _Type.equals("2")) {// 仅当2才成功
                    mVerifyCode = SystemUtils.ParseJson(_ResultJson, "check_code");
                    mVerifyPhone = pStr;
                    isRegister = SystemUtils.ParseJson(_ResultJson, "is_register");
                    mHandler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
                    // The timestamp is taken after the success message is queued. The 30-minute
                    // window therefore starts from when the reply was handled on this thread.
                    mLatestResTime = System.currentTimeMillis();
                } else if (!TextUtils.isEmpty(_Type) && _Type.equals("0")) {// 手机号无效
                    mHandler.sendEmptyMessage(INVALID_PHONE_NUM);
                } else {
                    mHandler.sendEmptyMessage(SEND_VERIFY_CODE_FAILURE);
                }
            }
        }.start();
        // The countdown starts as soon as the request is launched, whatever the reply, so the
        // button is locked for 60 seconds even after a failure.
        setResendTimer();
    }

    /**
     * 设置重新发送验证码功能
     */
    private void setResendTimer() {
        btnSendVerifyCode.setEnabled(false);
        btnSendVerifyCode.setBackgroundResource(R.drawable.btn_disable);
        // Resets the counter so a second send starts again from 60 rather than from where the last
        // countdown stopped.
        mSeconds = RE_SEND_SECONDS;
        String _TimeStr = String.format(
                getString(R.string.verify_code_countdown), mSeconds);
        btnSendVerifyCode
                .setText(_TimeStr);
        mTimer = new Timer();
        // With zero delay and a 1000 ms period, the first tick fires at once. The label shows 60
        // and then 59 almost immediately, and the 60th tick, about 59 seconds in, brings mSeconds
        // to 0.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(REFRESH_CHECK_CODE);
            }
        }, 0, 1000);
    }

    /**
     * Runs on the main thread and is the only place where results from the request thread and the
     * Timer reach the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has started finishing are ignored, so no
            // toast or view update happens on a closing screen.
            if (!isFinishing()) {
                // Countdown ticks must not close the progress dialog. Only a reply from the server
                // does.
                if (msg.what != REFRESH_CHECK_CODE) {
                    if (myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                }
                switch (msg.what) {
                    case SEND_VERIFY_CODE_SUCCESS:
                        Toast.makeText(NotifyLoginActivity.this, getResources().getString(R.string.send_verify_code_success),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SEND_VERIFY_CODE_FAILURE:
                        Toast.makeText(NotifyLoginActivity.this, getResources().getString(R.string.send_verify_code_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case INVALID_PHONE_NUM:
                        Toast.makeText(NotifyLoginActivity.this, getResources().getString(R.string.verify_phone_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case REFRESH_CHECK_CODE:
                        mSeconds--;
                        // On reaching 0 the button is re-enabled and the Timer cancelled. The
                        // stored digest is kept, so the user may still confirm with the earlier
                        // code.
                        if (mSeconds == 0) {// 倒计时为0，重新获取验证码或者继续使用老的
                            btnSendVerifyCode.setEnabled(true);
                            btnSendVerifyCode
                                    .setText(R.string.resend_verify_code);
                            btnSendVerifyCode
                                    .setBackgroundResource(R.drawable.btn_gray_selector);
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                        } else {
                            String _TimeStr = String.format(
                                    getString(R.string.verify_code_countdown), mSeconds);
                            btnSendVerifyCode.setText(_TimeStr);
                        }
                        break;
                }
            }
        }

        ;
    };

    /**
     * 校验用户输入的验证码与服务端返回的摘要是否一致
     *
     * @param pCode    用户输入的验证码
     * @param pVerCode 服务端返回的验证码摘要
     * @return 一致返回true
     */
    private boolean verifyVerCode(String pCode, String pVerCode) {
        // Appends ":" and the fixed salt literal to the typed code, hashes it with
        // SystemUtils.MD5Lower, and requires an exact match with the server's check_code string.
        if (SystemUtils.MD5Lower(pCode + ":" + "VERIFY_CODE_SALT").equals(
                pVerCode)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code. Any other result, such as the user
        // backing out, leaves this screen open.
        switch (resultCode) {
            case Constants.LOGIN_ACTIVITY_RES_CODE:
            case Constants.REGISTER_ACTIVITY_RES_CODE:
                // A child screen may finish with a result code but no data, so a new Intent is
                // made to carry the extra.
                if (data == null) {
                    data = new Intent();
                }
                // Passes back the position this screen was opened with, or -1 if the caller gave
                // none, so the caller can tell which reminder was added.
                data.putExtra("KEY_ADD_REMIND_POSITION", getIntent().getIntExtra("KEY_ADD_REMIND_POSITION", -1));
                setResult(Constants.ADD_GOODS_REMIND_RES, data);
                this.finish();
                break;
        }
    }
}
