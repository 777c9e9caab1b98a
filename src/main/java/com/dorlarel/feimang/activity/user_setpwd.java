/*
 * Sets a new password for a phone number already verified in user_forgetpwd, which passes the
 * number as "extra" and the mode as "extra_second". The submit button starts disabled and both
 * fields feed a MaxLengthWatcher. savepass checks the two entries, then sends the phone with an
 * MD5 hash of the password as JSON in a PUT request. On success the response handler opens the
 * login screen in mode 0, or the personal info screen otherwise.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class user_setpwd extends MyBaseActivity implements View.OnClickListener {

	private Button btn_submit;

	private EditText password;

	private EditText confimpwd;

	private String phoneNumber = null;
	
	private int mType = 0;

	private UserStudyEntity userStudyEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setpwd);
		init();
	}

	private void init() {
		phoneNumber = (String) getIntent().getSerializableExtra("extra");
		// The cast unboxes into int, so "extra_second" must be present. user_forgetpwd always
		// supplies it.
		mType = (Integer) getIntent().getSerializableExtra("extra_second");
		findViewById(R.id.back).setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
		confimpwd = (EditText) findViewById(R.id.confimpwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setEnabled(false);

		password.addTextChangedListener(new MaxLengthWatcher(password,
				confimpwd, btn_submit,1));
		confimpwd.addTextChangedListener(new MaxLengthWatcher(password,
				confimpwd, btn_submit,1));
	}

	private void savepass() {
		String pw_text = password.getText().toString();
		String cp_text = confimpwd.getText().toString();

		// "abc12" (5 characters) fails here. A password of 6 or more characters that differs from
		// the confirmation fails on the next check.
		if (pw_text.length() < 6) {
			Toast.makeText(this, "密码长度不小于6", Toast.LENGTH_SHORT).show();
		} else if (!pw_text.equals(cp_text)) {
			Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			Log.i("phonenumber", phoneNumber);

			// A fresh entity carries only the phone and the password hash, so those two values are
			// all the request supplies.
			userStudyEntity = new UserStudyEntity();
			UserStudy userStudy = new UserStudy();
			userStudyEntity.setUserStudy(userStudy);

			userStudyEntity.getUserStudy().setPhone(phoneNumber);
			// The plain text is hashed with MyHttpClient.getMD5 before it goes into the entity.
			userStudyEntity.getUserStudy().setMD5UserPass(
					MyHttpClient.getMD5(password.getText().toString()));
			// 更新用户密码
			StringEntity entity;
			try {
				// The UTF-8 StringEntity constructor declares UnsupportedEncodingException, which
				// is why the request sits in this try. If that exception is thrown, nothing is
				// sent.
				entity = new StringEntity(new Gson().toJson(userStudyEntity),
						"UTF-8");
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				MyHttpClient.put_json(this, MyHttpClient
						.getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdatePassWord2"),
						entity, "application/json",
						getResponseHandler_UpdateUserStudy());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateUserStudy() {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Comparing from the constant means a null code falls to the failure toast instead
				// of throwing.
				if ("10000".equals(baseJson.getCode())) {
					Toast.makeText(user_setpwd.this, "成功", Toast.LENGTH_SHORT)
							.show();
					if (mType == 0) {
						startActivity(new Intent(user_setpwd.this, LoginORRegisterActivity.class));
					} else {
						startActivity(new Intent(user_setpwd.this, ModifyPersonalInfoActivity.class));
					}
					// finish removes this screen, so Back from the next screen does not return to
					// the password form.
					finish();
				} else {
					Toast.makeText(user_setpwd.this, "失败", Toast.LENGTH_SHORT)
							.show();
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			finish();
			break;
		case R.id.btn_submit:
			savepass();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
