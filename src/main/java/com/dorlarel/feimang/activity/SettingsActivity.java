/*
 * Settings screen that routes each row tap to a sub-screen, an app update, logout or Douban book
 * import. Logout clears and saves the stored account, stops JPush if running, logs out of the
 * EMChat chat service and opens the login screen. Douban import goes straight to
 * ImportDoubanBooksActivity with the account's uid when the account type is "1". Otherwise it runs
 * UMeng OAuth for Douban, passes the returned uid to the import screen and then deletes that
 * authorization. onActivityResult forwards results to UMeng's SSO handler and may also open the
 * import screen.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 设置
 * 
 */
public class SettingsActivity extends AppUpdateActivity_Settings implements View.OnClickListener {

	/**
	 * The UMeng social service under the "com.umeng.login" descriptor; it is used for the Douban
	 * OAuth flow and the SSO callback lookup.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Request code 0, used when the import screen is opened from onActivityResult.
	 */
	private int requestCode_ImportDoubanBooksActivity = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast.makeText(this, "onActivityResult", Toast.LENGTH_LONG).show();
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			Toast.makeText(this, "onActivityResult1", Toast.LENGTH_LONG).show();
			// Lets the UMeng SSO handler registered for this request code finish its authorization
			// flow.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// A RESULT_OK result that carries a UserStudyEntity under "extra" is read. Account type
		// "1" then opens the import screen.
		if (resultCode == RESULT_OK && data != null) {
			Toast.makeText(this, "onActivityResult2", Toast.LENGTH_LONG).show();
			UserStudyEntity userStudyEntity = (UserStudyEntity) data.getSerializableExtra("extra");
			if (userStudyEntity != null && userStudyEntity.getUserStudy().getAccountType().equals("1")) {
				Intent intent = new Intent(this, ImportDoubanBooksActivity.class);
				startActivityForResult(intent, requestCode_ImportDoubanBooksActivity);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initContentView();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.importDouban).setOnClickListener(this);
		findViewById(R.id.AccountBinding).setOnClickListener(this);
		findViewById(R.id.PrivacySettings).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.help_feedback).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		findViewById(R.id.pushset).setOnClickListener(this);// 推送设置
		findViewById(R.id.setpassword).setOnClickListener(this);// 设置密码
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.logout:
			Log.i("tracer", "退出1");
			// The account is cleared and then saved, so the empty state persists after restart.
			MyApplicationUtil.getMyFeimangAccount().clear();
			MyApplicationUtil.saveMyFeimangAccount();
			logoutJPushService();
			EMChatManager.getInstance().logout();
			// Opens the login screen without finishing this activity.
			startActivity(new Intent(this, LoginORRegisterActivity.class));
			Log.i("tracer", "退出2");
			break;
		case R.id.importDouban:
			if (MyApplicationUtil.getMyFeimangAccount().getAccountType().equals("1")) {
				Intent intent = new Intent(this, ImportDoubanBooksActivity.class);
				intent.putExtra("extra", MyApplicationUtil.getMyFeimangAccount().getUid());
				startActivity(intent);
			} else {
				// Accounts not of type "1" must first authorize with Douban to obtain a uid.
				ImportDouban();
			}
			break;
		case R.id.pushset:// 推送设置
			Intent intent1 = new Intent(SettingsActivity.this, PushSetActivity.class);
			startActivity(intent1);
			break;
		case R.id.AccountBinding:
			startActivity(new Intent(this, AccountBindingActivity.class));
			break;
		case R.id.PrivacySettings:
			startActivity(new Intent(this, PrivacySettingsActivity.class));
			break;
		case R.id.setpassword:
			// Setting a password only shows a toast for now.
			Toast.makeText(this, "施工ing,敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.help_feedback:
			startActivity(new Intent(this, HelpFeedbackActivity.class));
			break;
		case R.id.update:
			// updateApp is inherited from AppUpdateActivity_Settings.
			updateApp();
			break;
		}
	}

	/**
	 * 注销极光推送,停止接收推送
	 */
	private void logoutJPushService() {
		Log.i("tracer", "退出极光推送" + JPushInterface.isPushStopped(getApplicationContext()));
		// Stops push only when it is running, so a repeated logout does not call stopPush again.
		if (!JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.stopPush(getApplicationContext());
		}
	}

	private void ImportDouban() {
		// Only onComplete acts on the result; start, error and cancel are just logged.
		mController.doOauthVerify(this, SHARE_MEDIA.DOUBAN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Log.i("UMAuthListener", "onStart");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Log.i("UMAuthListener", "errorMassage = " + e.getMessage());
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Log.i("UMAuthListener", "onComplete");
				onOAuthComplete(value, platform);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Log.i("UMAuthListener", "onCancel");
			}
		});
	}

	/**
	 * 回调
	 */
	private void onOAuthComplete(Bundle bundle, SHARE_MEDIA platform) {
		try {
			// A missing "uid" throws on trim and is caught, so nothing is opened; a blank uid is
			// also ignored.
			String uid = bundle.getString("uid").trim();
			if (!TextUtils.isEmpty(uid)) {
				Intent intent = new Intent(SettingsActivity.this, ImportDoubanBooksActivity.class);
				intent.putExtra("extra", uid);
				startActivity(intent);
				// The Douban authorization is deleted after the import screen starts, with a
				// listener that does nothing.
				mController.deleteOauth(this, platform, getSocializeClientListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SocializeListeners.SocializeClientListener getSocializeClientListener() {
		return new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
			}
		};
	}

	public void showAlertDialog(String message, String negativebutton) {
		new AlertDialog.Builder(this)//
				.setMessage(message)//
				.setNegativeButton(negativebutton, null)//
				.create()//
				.show();
	}
}
