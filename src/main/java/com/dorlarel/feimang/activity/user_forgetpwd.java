/*
 * Verifies a phone number by SMS code before a password is set, in the mode given by the integer
 * "extra". Mode 0 is a forgotten password: the typed number is first checked against the server.
 * Any other value changes the password of the signed-in account, whose stored number is shown
 * masked and used instead. Sending and verifying both go through the shared SMSManager, and a
 * verified code opens user_setpwd with the phone and the mode. The activity is a TimeListener of
 * SMSManager from initData until onDestroy, which keeps the send button's countdown and enabled
 * state current.
 */
package com.dorlarel.feimang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.sms.SMSManager;
import com.dorlarel.feimang.sms.TimeListener;
import com.dorlarel.feimang.util.MyApplicationUtil;

import org.apache.http.Header;

public class user_forgetpwd extends MyBaseActivity implements View.OnClickListener,
		AMapLocationListener, TimeListener {

	@Override
	public void onLocationChanged(AMapLocation arg0) {

	}

	/**
	 * Used as the country code when SMSManager finds no country for the operator code.
	 */
	private final static String DEFAULT_COUNTRY_ID = "42";

	private static final int RETRY_INTERVAL = 60;

	private Button btn_next;

	private Button btn_sendverfiy;

	private EditText phoneNum;

	private EditText verfiyCode;

	private String currentCode;

	private String currentId;

	private EventHandler handler;

	private OnSendMessageHandler osmHandler;

	private EventHandler callback;

	private int time = RETRY_INTERVAL;

	private int mType = 0;

	private UserStudyEntity userStudyEntity;

	private UserStudy userStudy;

	private UserAddress userAddress = new UserAddress();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forgetpwd);
		initData();
	}


	private void initData() {
	
		// If any call here throws, for example with no account or with a missing "extra" being
		// unboxed into int, the rest of the block is skipped. mType then stays 0, so the screen
		// runs in forgot-password mode.
		try {
			userStudyEntity = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity();
			userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
			mType = (Integer) getIntent().getSerializableExtra("extra");
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_sendverfiy = (Button) findViewById(R.id.sendverfiy);
		btn_sendverfiy.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		phoneNum = (EditText) findViewById(R.id.phonenum);
		verfiyCode = (EditText) findViewById(R.id.verfiyCode);

		// 修改密码
		if (mType != 0) {
			((TextView) findViewById(R.id.txt_title)).setText("修改密码");
			// Masks the middle four digits, so 12345678901 becomes 123****8901. The field is then
			// disabled, so in this mode the real number must come from userStudy.
			phoneNum.setText(userStudy.getPhone().replaceAll(
					"(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			phoneNum.setEnabled(false);
		}

		btn_next.setEnabled(false);
		phoneNum.addTextChangedListener(new MaxLengthWatcher(phoneNum,
				verfiyCode, btn_next, 1));
		verfiyCode.addTextChangedListener(new MaxLengthWatcher(phoneNum,
				verfiyCode, btn_next, 1));
		String[] country;
		// getMCC gives the operator code string. When SMSManager maps it to no country, the
		// default id is used, and currentCode is passed to every send and verify call.
		if ((country = SMSManager.getInstance().getCurrentCountry(getMCC()))!= null) {
			currentCode = country[1];
		} else {
			currentCode = DEFAULT_COUNTRY_ID;
		}
		// Paired with unRegisterTimeListener in onDestroy, so the shared SMSManager stops calling
		// back into a destroyed activity.
		SMSManager.getInstance().registerTimeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			finish();
			break;
		case R.id.btn_next:
			next();

			break;
		case R.id.sendverfiy:
			// Change mode skips the server check because the number comes from the signed-in
			// account.
			if (mType != 0) {
				sendVerfiy();
			} else {
				isExistPhone();
			}
			break;

		default:
			break;
		}

	}

	private void isExistPhone() {
		// 检查注册手机号码格式合法性
		if (phoneNum.getText().toString().length() != 11) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
		} else {
			String url = String
					.format(MyHttpClient
							.getAbsoluteUrlWithSign("/api/FM_UserStudy/IsUserPhoneExist?phone=%1$s"),
							phoneNum.getText().toString());
			MyHttpClient.get(this, url, null, null,
					getResponseHandler_ExistPhone());
		}

	}

	/**
	 * Reads the raw body as text and treats exactly "1" as an existing phone. A failure only logs.
	 */
	private AsyncHttpResponseHandler getResponseHandler_ExistPhone1() {
		return new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String newstr = new String(responseBody);
				if (newstr.equals("1")) {
					sendVerfiy();
				} else {
					Toast.makeText(user_forgetpwd.this, "您的书房没有绑定手机号，请联系客服" + "statusCode:--->"+ newstr,Toast.LENGTH_SHORT).show();
				}
				Log.i("statusCode--onSuccess", newstr.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("statusCode--onFailure", responseBody.toString());

			}
		};
	}

	private MySimpleJsonHttpResponseHandler<Integer> getResponseHandler_ExistPhone() {
		return new MySimpleJsonHttpResponseHandler<Integer>(this,
				Integer.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Integer errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				Log.i("statusCode--onFailure", String.valueOf(rawJsonData));

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Integer response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// A server value of 1 lets the code be sent. Any other value shows a toast with
				// the raw response and stops the flow.
				if (response == 1) {
					sendVerfiy();
				} else {
					Toast.makeText(user_forgetpwd.this,"您的书房没有绑定手机号，请联系客服" + "statusCode:--->"+ rawJsonResponse,
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	}

	private void next() {
		String pn = phoneNum.getText().toString();

		// 修改密码
		if (mType != 0) {
			// The field holds the masked number here, so the real one is taken from the account.
			pn = userStudy.getPhone();
		}

		// The checks run in order and stop at the first that fails: first a phone length of 11,
		// then a code of at least 4 characters.
		if (pn.length() != 11) {
			Toast.makeText(this, "电话号码为空或者电话号码不正确",
					Toast.LENGTH_SHORT).show();
		} else if (verfiyCode.getText().length() < 4) {
			Toast.makeText(this, "验证码不能小于4位", Toast.LENGTH_SHORT).show();
		} else {
			SMSManager.getInstance().verifyCode(this, currentCode, pn,
					verfiyCode.getText().toString(),
					new com.dorlarel.feimang.sms.Callback() {
						public void success() {
							Toast.makeText(user_forgetpwd.this, "验证码正确",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(user_forgetpwd.this,
									user_setpwd.class);
							// 修改密码时输入框中显示的是打码后的号码
							intent.putExtra("extra", mType != 0 ? userStudy
									.getPhone() : phoneNum.getText()
									.toString());
							intent.putExtra("extra_second", mType); // 修改密码
							startActivity(intent);
						}

						public void error(Throwable error) {
							Toast.makeText(user_forgetpwd.this, "验证码错误",
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	private void sendVerfiy() {
		String pn = phoneNum.getText().toString();
		// 修改密码
		if (mType != 0) {
			// Same choice of number as in next(). The resulting countdown reaches the button
			// through onLastTimeNotify.
			pn = userStudy.getPhone();
		}
		SMSManager.getInstance().sendMessage(this, currentCode, pn);
		Log.i("aa", "111111");
	}

	private String getMCC() {
		// getNetworkOperator gives the MCC+MNC of the registered network. When that is empty, for
		// example with no network, the SIM operator code is used, which may itself be empty.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperator();
		if (TextUtils.isEmpty(networkOperator)) {
			networkOperator = tm.getSimOperator();
		}
		return networkOperator;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSManager.getInstance().unRegisterTimeListener(this);
	}

	@Override
	public void onLastTimeNotify(int lastSecond) {
		// With 45 seconds left the button shows "45S". At 0 the text returns to its label.
		if (lastSecond > 0) {
			btn_sendverfiy.setText(lastSecond + "S");
		} else {
			btn_sendverfiy.setText("验证码");
		}
	}

	@Override
	public void onAbleNotify(boolean valuable) {
		// SMSManager decides when the send button can be pressed.
		btn_sendverfiy.setEnabled(valuable);
	}
}
