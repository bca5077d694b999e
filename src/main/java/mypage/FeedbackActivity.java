/*
 * Collects feedback text and an optional contact from the user, posts them to the server on a
 * background thread and reports the outcome on the UI thread. The send button's handler checks the
 * input and shows the progress dialog before calling commit. commit builds a JSON map with the
 * stored uid, runs the HTTP call off the main thread and sends COMMIT or COMMIT_FAIL to mHandler.
 * mHandler dismisses that same dialog, so it must be shown before commit starts. Success closes
 * the screen, while failure keeps the typed text for another attempt.
 */
package mypage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;

import control.MyProgress;

import java.util.HashMap;

import network.HttpWork;

import xlk.market.R;

public class FeedbackActivity extends BaseActivity {

	private Gson gson = new Gson();
	private MyProgress myProgress;
	public HttpWork mHttpWork;
	/**
	 * Message codes passed from the worker thread to mHandler; handleMessage ignores any other
	 * value.
	 */
	private final int COMMIT = 10;
	private final int COMMIT_FAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.feedback_layout);
		// The title is index 2 of the same array that labels the my-page entries, where position 2
		// is the feedback entry.
		setTitle(getResources().getStringArray(R.array.my_page_list_title)[2]);

		mHttpWork = HttpWork.getInstance(this);
		myProgress = new MyProgress(this);

		final EditText address = (EditText) findViewById(R.id.address);
		final EditText content = (EditText) findViewById(R.id.content);
		Button send_content = (Button) findViewById(R.id.send_content);

		send_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contentStr = content.getText().toString().trim();
				String addressStr = address.getText().toString().trim();

				if (TextUtils.isEmpty(contentStr)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					// An empty contact field falls back to the phone number stored in preferences,
					// so the request carries that value as its address instead.
					if (TextUtils.isEmpty(addressStr)) {
						addressStr = PreferencesData
								.getUserPhone(FeedbackActivity.this);
					}
					myProgress.showProgress();
					myProgress.setText("正在提交反馈……");
					commit(contentStr, addressStr);
				}

			}
		});

		final TextView call_phone = (TextView) findViewById(R.id.call_phone);
		String phone_num = "4001234567";
		// Inserting at 3 and then at 7, where the second index already counts the first dash,
		// turns 4001234567 into 400-123-4567. The dashes are for display only; the dial intent
		// below uses the plain digits.
		phone_num = new StringBuilder(phone_num).insert(3, "-").insert(7, "-")
				.toString();
		call_phone.setText("也可以拨打客服热线：" + phone_num);

		// 如果不是小米pad
		if (!SystemUtils.isMiPad()) {
			// On other devices the label is only text and has no click action.
			call_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri numberUri = Uri.fromParts("tel", "4001234567", null);
					Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
					startActivity(intent);
				}
			});
		}

	}

	private void commit(final String contentStr, final String address) {
		new Thread() {
			public void run() {
				HashMap<String, String> commitMap = new HashMap<String, String>();
				commitMap.put("uid", PreferencesData.getUid(FeedbackActivity.this));
				commitMap.put("content", contentStr);
				commitMap.put("address", address);
				String jsonStr = gson.toJson(commitMap);
				String result = mHttpWork.feedback(jsonStr);
				MyLog.v("tag_1", "提交反馈内容jsonStr = " + jsonStr);
				MyLog.v("tag_1", "提交反馈内容result = " + result);
				// The result counts as success only when its type field equals the string "2"; any
				// other value goes to the failure branch.
				mHandler.sendEmptyMessage("2".equals(SystemUtils.ParseJson(result, "type")) ? COMMIT : COMMIT_FAIL);
			};
		}.start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so messages posted from
	 * the worker thread are handled where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == COMMIT) {
				myProgress.dismiss();
				Toast.makeText(FeedbackActivity.this, R.string.feed_back_commited, Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == COMMIT_FAIL) {// 提交失败，留在本页
				myProgress.dismiss();
				Toast.makeText(FeedbackActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			}

		};
	};

}
