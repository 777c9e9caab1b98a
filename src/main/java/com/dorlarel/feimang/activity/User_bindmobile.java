/*
 * Binds, replaces or removes the phone number on the signed-in account, with SMS codes checked
 * through SMSManager. initData picks a layout from the stored phone: entry mode when there is
 * none, or bound mode with the masked number and a txt_bind control. To bind, the send button asks
 * the server whether the number is taken, then sends a code. Next verifies it, and bindPhone posts
 * the account JSON. txt_bind verifies the stored number and then posts an empty phone. On a
 * success code the handler stores the phone and calls onResume, which redraws the layout.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.sms.SMSManager;
import com.dorlarel.feimang.sms.TimeListener;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 绑定手机
 */
public class User_bindmobile extends Activity implements View.OnClickListener,
		TimeListener {
	private UserStudyEntity userStudyEntity;
	private UserStudy userStudy;
	private TextView feimanghao;
	private EditText mobile; // 手机号码专用
	private EditText verfiyCode;
	private Button btn_next;
	private Button sendverfiy;
	/**
	 * Taken from SMSManager's country lookup and passed to every send and verify call; stays null
	 * when no country is found.
	 */
	private String currentCode;
	/**
	 * True while the txt_bind flow is verifying the stored number. In that flow the send button
	 * skips the existence check and codes go to the stored phone. onResume resets it.
	 */
	private boolean mobilestatus = false;
	/**
	 * The phone sent by the latest bindPhone, applied to userStudy only once the server reports
	 * success.
	 */
	private String pendingPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bindmobile);
		getData();
		initData();
		initSMS();
	}

	private void getData() {
		try {
			userStudyEntity = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity();
			userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
		} catch (Exception e) {
			// On any exception the stack trace is printed and the fields keep what they held
			// before.
			e.printStackTrace();
		}
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs from onCreate and again from every onResume, so the chosen mode follows userStudy's
		// current phone.
		feimanghao = (TextView) findViewById(R.id.txt_name);
		mobile = (EditText) findViewById(R.id.mobile);
		verfiyCode = (EditText) findViewById(R.id.verfiyCode);
		btn_next = (Button) findViewById(R.id.btn_next);
		sendverfiy = (Button) findViewById(R.id.sendverfiy);
		if (!TextUtils.isEmpty(userStudy.getUserName())) {
			feimanghao.setText(userStudy.getUserName());
		}
		// TextUtils.isEmpty treats null and empty alike, so an account with no number, or one just
		// unbound, gets entry mode.
		if (TextUtils.isEmpty(userStudy.getPhone())) {
			findViewById(R.id.lyt_verfiyCode).setVisibility(View.VISIBLE);
			findViewById(R.id.lyt_button).setVisibility(View.VISIBLE);
			findViewById(R.id.lyt_bind).setVisibility(View.GONE);
			mobile.setEnabled(true);
			// 手机验证码改变监听
			mobile.addTextChangedListener(new MaxLengthWatcher(mobile,
					verfiyCode, btn_next, 1));
			verfiyCode.addTextChangedListener(new MaxLengthWatcher(mobile,
					verfiyCode, btn_next, 1));
			// 发送验证码按钮
			sendverfiy.setOnClickListener(this);
			// 下一步按钮
			btn_next.setOnClickListener(this);
		} else {
			// Masks the middle four digits, for example 12345678901 becomes 123****8901. Text
			// without eleven digits in a row is left unchanged.
			mobile.setText(userStudy.getPhone().replaceAll(
					"(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			mobile.setEnabled(false);
			findViewById(R.id.lyt_verfiyCode).setVisibility(View.GONE);
			findViewById(R.id.lyt_bind).setVisibility(View.VISIBLE);
			findViewById(R.id.lyt_button).setVisibility(View.GONE);
			findViewById(R.id.txt_bind).setOnClickListener(this);
		}
	}

	private void initSMS() {
		// getMCC supplies the operator code; element 1 of the returned array becomes currentCode.
		String[] country = SMSManager.getInstance().getCurrentCountry(getMCC());
		if (country != null) {
			currentCode = country[1];
		}
		// Registered here and removed in onDestroy, so countdown and availability updates reach
		// this screen while it exists.
		SMSManager.getInstance().registerTimeListener(this);
	}

	/**
	 * 绑定手机
	 * 
	 * @param phone
	 */
	private void bindPhone(String phone) {
		try {
			// The phone is set on userStudy while the whole userStudyEntity it was read from is
			// serialized and posted as JSON. Unbinding calls this with an empty string.
			String oldPhone = userStudy.getPhone();
			userStudy.setPhone(phone);
			String json = new Gson().toJson(userStudyEntity);
			// Restoring the old value keeps local state unchanged until the server accepts.
			userStudy.setPhone(oldPhone);
			pendingPhone = phone;
			StringEntity entity = new StringEntity(json, "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/SetPhone"),
					entity, "application/json",
					this.getResponseHandler_UpdateUserStudy());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return : MySimpleJsonHttpResponseHandler
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateUserStudy() {

		return new MySimpleJsonHttpResponseHandler<BaseJson>(User_bindmobile.this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only "10000" counts as success here. Any other code shows a failure toast and
				// leaves the local phone unchanged.
				if ("10000".equals(baseJson.getCode())) {
					Toast.makeText(User_bindmobile.this, "成功", Toast.LENGTH_SHORT).show();
					userStudy.setPhone(pendingPhone);
					// After an unbind the number and code fields are emptied before the redraw.
					if (mobilestatus) {
						mobile.setText("");
						verfiyCode.setText("");
					}
					// 重新加载页面数据
					onResume();
				} else {
					Toast.makeText(User_bindmobile.this, "失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
		};
	}

	/**
	 * 发送验证码
	 */
	private void sendVerfiy() {
		String phoneNum = mobile.getText().toString();
		if(mobilestatus){
			// In the change flow the field holds masked text, so the stored phone is used instead.
			phoneNum = userStudy.getPhone();
		}
		// Only the length is checked; any eleven characters pass.
		if (phoneNum.length() != 11) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
		} else {
			SMSManager.getInstance()
					.sendMessage(this, currentCode, phoneNum);
			Log.i("aa", "111111");
		}
	}

	/**
	 * 验证手机号是否存在
	 * */
	private void isExistPhone() {

		// 验证手机号
		if (mobile.getText().toString().length() != 11) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
		} else {
			// Entry mode asks the server whether the typed number already belongs to an account
			// before any code is sent.
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_UserStudy/IsUserPhoneExist?phone=%1$s");
			String phoneUrl = String.format(url, mobile.getText().toString());
			Log.i("format-url", phoneUrl);
			MyHttpClient.get(this, phoneUrl, null, null,
					this.getResponseHandler_ExistPhone());
		}

	}

	/**
	 * @return : MySimpleJsonHttpResponseHandler
	 */
	private MySimpleJsonHttpResponseHandler<Integer> getResponseHandler_ExistPhone() {

		return new MySimpleJsonHttpResponseHandler<Integer>(this, Integer.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Integer errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				Log.i("statusCode--onFailure", String.valueOf(rawJsonData));
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Integer response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				Log.i("rawJsonResponse", rawJsonResponse);

				// A reply of 0 sends the code. Any other value shows the already-exists toast and
				// sends nothing.
				if (response == 0) {
					sendVerfiy();
				} else {
					Toast.makeText(User_bindmobile.this, "手机号已经存在",
							Toast.LENGTH_SHORT).show();
				}

			}

		};
	}

	/**
	 * 下一步
	 */
	private void next() {
		// Needs eleven characters and a code of at least four before SMSManager verifies the typed
		// number with currentCode.
		if (mobile.getText().length() != 11) {
			Toast.makeText(this, "电话号码为空或者电话号码不正确", Toast.LENGTH_SHORT).show();
		} else if (verfiyCode.getText().length() < 4) {
			Toast.makeText(this, "验证码不能小于4位", Toast.LENGTH_SHORT).show();
		} else {
			SMSManager.getInstance().verifyCode(this,
					currentCode, mobile.getText().toString(),
					verfiyCode.getText().toString(), new com.dorlarel.feimang.sms.Callback() {
						@Override
						public void success() {
							Toast.makeText(User_bindmobile.this, "验证码正确", Toast.LENGTH_SHORT).show();
							bindPhone(mobile.getText().toString());
						}

						@Override
						public void error(Throwable error) {
							Toast.makeText(User_bindmobile.this, "验证码错误", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mobilestatus = false;
		initData();
	}

	/**
	 * 获得当前手机运营商的MCC
	 * 
	 * @return String
	 * @see: Mobile Country Code
	 */
	private String getMCC() {
		String countryCode;
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator gives the registered network's MCC plus MNC and can be empty, for
		// instance without service. In that case the SIM's operator is used, which may itself be
		// empty.
		countryCode = tm.getNetworkOperator();
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = tm.getSimOperator();
		}
		return countryCode;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSManager.getInstance().unRegisterTimeListener(this);
	}

	/**
	 * 短信重新获取倒计时
	 */
	@Override
	public void onLastTimeNotify(int lastTime) {
		// Shows the remaining seconds, for example 42 becomes "42s", and restores the label at
		// zero or below.
		if (lastTime > 0) {
			sendverfiy.setText(lastTime + "s");
		} else {
			sendverfiy.setText("验证码");
		}
	}

	/**
	 * 短信是否可用
	 */
	@Override
	public void onAbleNotify(boolean isAble) {
		sendverfiy.setEnabled(isAble);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.sendverfiy:
			// Entry mode checks the typed number on the server first; the change flow sends
			// straight to the stored phone.
			if (!mobilestatus) {
				isExistPhone();
			} else {
				sendVerfiy();
			}
			break;
		case R.id.txt_bind:// 换绑定号码
			// A first tap shows the code row, hides the entry buttons, locks the number field,
			// resets the countdown label and enters the change flow. A second tap, with the code
			// row visible, verifies the code against the stored phone and unbinds on success.
			if (findViewById(R.id.lyt_verfiyCode).getVisibility() == View.GONE) {
				findViewById(R.id.lyt_verfiyCode).setVisibility(View.VISIBLE);
				findViewById(R.id.lyt_bind).setVisibility(View.VISIBLE);
				findViewById(R.id.lyt_button).setVisibility(View.GONE);
				verfiyCode.setText("");
				mobile.setEnabled(false);
				onLastTimeNotify(0);
				mobilestatus = true;
			} else {
				SMSManager.getInstance().verifyCode(this,
						currentCode, userStudy.getPhone(),
						verfiyCode.getText().toString(), new com.dorlarel.feimang.sms.Callback() {
							@Override
							public void success() {
								Toast.makeText(User_bindmobile.this, "验证码正确", Toast.LENGTH_SHORT).show();
								bindPhone("");
							}

							@Override
							public void error(Throwable error) {
								Toast.makeText(User_bindmobile.this, "验证码错误", Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		default:
			break;
		}
	}
}
