/*
 * Entry screen that either sends a returning user on to MainTabActivity after a delay or lets a
 * new one sign in through Douban or QQ. Each sign-in produces a third-party token object, which
 * isThirdUserExist checks against the feimang server under account type "1" (Douban) or "4" (QQ).
 * A known user has the server token saved into the shared MyFeimangAccount and goes to the main
 * tabs. An unknown Douban user has their profile fetched and registered, and an unknown QQ user
 * has their profile requested through TencentUserInfoUiListener. Each network step chains through
 * a handler built by a getResponseHandler method, which also shows the shared progress dialog.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.DoubanAuthorization;
import com.dorlarel.feimang.bean.DoubanUserInfo;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.TencentLoginEntity;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.listener.TencentUserInfoUiListener;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class AdvertisingActivity extends MyBaseActivity implements View.OnClickListener {

	private static final String TAG = AdvertisingActivity.class.getName();
	/**
	 * Request code for DoubanActivity; its result is handled only when it comes back with this
	 * code and RESULT_OK.
	 */
	private static final int REQUEST_CODE_DOUBAN = 100;
	private Tencent mTencent;
	private String stringExtra;
	protected UserInfo mInfo;
	private Handler mHomeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Finishes every activity tracked by MyApplicationUtil before this one is set up, so
		// tracked earlier screens do not remain behind this one.
		finishAllActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		initView();
		// A saved account skips sign-in: the login buttons are hidden and the main tabs open after
		// the delay in startHomeActivity. initTencent still runs afterwards, so mTencent is
		// created on both paths.
		if(MyApplicationUtil.isMyFeimangAccountExist() && stringExtra==null){
			findViewById(R.id.thirdAuthorityLayout).setVisibility(View.GONE);
			startHomeActivity();
		}
		initTencent();
	}
	
	/**
	 * Each finish has its own try, so one failing activity does not stop the rest from closing;
	 * the outer try covers fetching the list.
	 */
	private void finishAllActivity(){//关闭之前打开的所有Activity
		try{
			ArrayList<Activity> allActivity = MyApplicationUtil.getAllActivity();
			Iterator<Activity> iterator = allActivity.iterator();
			while (iterator.hasNext()) {
				try{
					Activity activity = iterator.next();
					activity.finish();
				}catch(Exception e){e.printStackTrace();}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed launch so MainTabActivity is not started after this screen is
		// gone; the handler is null when onCreate did not take the saved-account path.
		if (mHomeHandler != null) mHomeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initTencent() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);// mTencent对象在执行授权、调用SDK其他接口时使用
	}

	private void startHomeActivity() {
		// Waits 4000 ms (4 seconds) on the main thread, then opens the main tabs and closes this
		// screen.
		mHomeHandler = new Handler();
		mHomeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(AdvertisingActivity.this,
						MainTabActivity.class));
				finish();
			}
		}, 4000);
	}

	private void initView() {
		findViewById(R.id.douban).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.xinlang).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.douban:
			// The Douban result comes back through onActivityResult under REQUEST_CODE_DOUBAN.
			startActivityForResult(new Intent(this, DoubanActivity.class),
					REQUEST_CODE_DOUBAN);
			break;
		case R.id.qq:
			// Asks for the "all" scope; the outcome reaches tencentLoginIUiListener once
			// onActivityResult hands results with request code 10100 to the SDK.
			mTencent.login(this, "all", tencentLoginIUiListener);
			break;
		case R.id.xinlang:
			break;
		case R.id.weixin:
			break;
		}
	}

	private IUiListener tencentLoginIUiListener = new IUiListener() {

		@Override
		public void onError(UiError error) {
			try {
				MyToast.show_SHORT(AdvertisingActivity.this, error.errorMessage);
			} catch (Exception e) {e.printStackTrace();}
		}

		@Override
		public void onComplete(Object result) {
			try {
				// The SDK result is cast to a JSON object. A failed cast, an empty object or an
				// empty parsed entity all fall through to the failure toast.
				JSONObject response = (JSONObject) result;
				if (response.length() > 0) {
					TencentLoginEntity tencentLogin = new Gson().fromJson(
							response.toString(), TencentLoginEntity.class);
					if (!tencentLogin.isEmpty()) {
						// Token, expiry and open id are set on mTencent before the server check,
						// because getUserInfo_Tencent later builds a UserInfo from
						// mTencent.getQQToken() and needs a valid session and a non-empty open id.
						mTencent.setAccessToken(
								tencentLogin.getAccess_token(),
								tencentLogin.getExpires_in());
						mTencent.setOpenId(tencentLogin.getOpenid());
						isThirdUserExist(tencentLogin, "4");
						return;
					}
				}
			} catch (Exception e) {e.printStackTrace();}
			MyToast.show_SHORT(AdvertisingActivity.this,"授权失败");
		}

		@Override
		public void onCancel() {
			MyToast.show_SHORT(AdvertisingActivity.this,"取消授权");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DOUBAN)
			getAccessToken_Douban(data);
		// Only request code 10100 is forwarded to the Tencent SDK.
		if (requestCode == 10100) {
            if (mTencent != null) {
                mTencent.onActivityResult(requestCode, resultCode, data);
            }
        }
	}

	private void getAccessToken_Douban(Intent data) {
		try {
			String redirect_uri = data.getStringExtra("redirect_uri");
			// Keeps the query part of the callback address, from "?" onward. For a query of
			// "?code=abc", the split on "=" yields "abc" as the authorization code. A missing
			// extra or an address without "?" throws here and ends in the failure toast.
			redirect_uri = redirect_uri.substring(redirect_uri.indexOf("?"));
			if (redirect_uri.contains("code=")) {
				String code = redirect_uri.split("=")[1];

				// Exchanges the code for an access token with the OAuth 2.0 authorization_code
				// grant. Under that grant, the redirect_uri sent here must match the one used when
				// the code was issued.
				RequestParams params = new RequestParams();
				params.put("client_id", "YOUR_DOUBAN_CLIENT_ID");
				params.put("client_secret", "YOUR_DOUBAN_CLIENT_SECRET");
				params.put("redirect_uri",
						"http://sns.whalecloud.com/douban/callback");
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				// The token host can be overridden through the feimang.douban.www system property.
				MyHttpClient.post(this, System.getProperty("feimang.douban.www", "https://www.douban.com/") + "service/auth2/token", null, params, getResponseHandler());
				return;
			}
		} catch (Exception e) {e.printStackTrace();}
		MyToast.show_SHORT(this,"授权失败");
	}

	protected MySimpleJsonHttpResponseHandler<DoubanAuthorization> getResponseHandler() {
		// The dialog is shown as the handler is built, so it appears just as the request goes out.
		MyProgressDialogUtil.showProgressDialog(this,null,null);
		return new MySimpleJsonHttpResponseHandler<DoubanAuthorization>(this,DoubanAuthorization.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, DoubanAuthorization doubanAuth) {
				super.onSuccess(statusCode, headers, rawJsonResponse, doubanAuth);
				try {
					// A null body throws here and is caught, so it ends in the same failure toast
					// as an empty authorization.
					if (!doubanAuth.isEmpty()){
						isThirdUserExist(doubanAuth,"1");
						return ;
					}
				} catch (Exception e) {e.printStackTrace();}
				MyToast.show_SHORT(AdvertisingActivity.this,"授权失败");
			}
		};
	}
	
	/**
	 * accountType decides how uid is read: "1" casts thirdAuth to DoubanAuthorization and "4" to
	 * TencentLoginEntity, so the type must match the object. The id is appended raw to the path;
	 * any other type leaves uid null, and the path then ends in "null".
	 */
	private void isThirdUserExist(Object thirdAuth,String accountType){
		String uid = null;
		switch (Integer.valueOf(accountType)) {
		case 1:uid = ((DoubanAuthorization) thirdAuth).getDouban_user_id();break;
		case 4:uid = ((TencentLoginEntity) thirdAuth).getOpenid();break;
		}
		String url = MyHttpClient.getAbsoluteUrl("/api/UserStudy/IsThirdUserExist/");
		url += uid;
		MyHttpClient.get(this, url, null, null,getResponseHandler_IsThirdUserExist(thirdAuth,accountType));
	}

	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_IsThirdUserExist(final Object thirdAuth,final String accountType) {
		MyProgressDialogUtil.showProgressDialog(this,null,null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson userExist) {
				super.onSuccess(statusCode, headers, rawJsonResponse, userExist);
				try{
					// Code "10001" is treated as an already registered user: the returned token is
					// saved and the main tabs open. Otherwise an empty token sends the flow on to
					// registration, and a non-empty one ends in the login failure toast.
					if(userExist.getCode().equals("10001")){
						saveUserStudyLocal(thirdAuth,userExist, accountType);
						startActivity(new Intent(AdvertisingActivity.this,MainTabActivity.class));
						finish();
						return;
					}
					if(TextUtils.isEmpty(userExist.getToken())){
						userDoesntExist();
						return ;
					}
				}catch(Exception e){e.printStackTrace();}
				MyToast.show_SHORT(AdvertisingActivity.this,"登录失败");
			};

			private void userDoesntExist() {
				// Branches on the same account type as isThirdUserExist: Douban continues with a
				// profile request over HTTP, QQ with the SDK user info call.
				switch (Integer.valueOf(accountType)) {
				case 1:getUserInfo_Douban((DoubanAuthorization) thirdAuth);break;
				case 4:getUserInfo_Tencent((TencentLoginEntity) thirdAuth);break;
				}
			}

			private void getUserInfo_Tencent(TencentLoginEntity tencentInfo) {
				mInfo = new UserInfo(AdvertisingActivity.this, mTencent.getQQToken());
				// Both checks rely on the token and open id that onComplete set on mTencent before
				// the server check.
				if (mTencent.isSessionValid() && !TextUtils.isEmpty(mTencent.getQQToken().getOpenId())){
					mInfo.getUserInfo(new TencentUserInfoUiListener(AdvertisingActivity.this, tencentInfo));
					MyProgressDialogUtil.showProgressDialog(AdvertisingActivity.this,null,null);
				}else 
					MyToast.show_SHORT(AdvertisingActivity.this,"登录失败");
			}

			private void getUserInfo_Douban(DoubanAuthorization douban) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The Douban profile endpoint takes the access token as an OAuth bearer header;
				// its host can be overridden by the feimang.douban.api property.
				hashMap.put("Authorization", "Bearer "+ douban.getAccess_token());
				MyHttpClient.get(AdvertisingActivity.this,System.getProperty("feimang.douban.api", "https://api.douban.com/") + "v2/user/~me", hashMap, null,
						AdvertisingActivity.this.getResponseHandler_DoubanUserinfo(douban));
			}
		};
	}
	
	protected MySimpleJsonHttpResponseHandler<DoubanUserInfo> getResponseHandler_DoubanUserinfo( final DoubanAuthorization authorization) {
		MyProgressDialogUtil.showProgressDialog(this,null,null);
		return new MySimpleJsonHttpResponseHandler<DoubanUserInfo>(this,DoubanUserInfo.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DoubanUserInfo douban) {
				super.onSuccess(statusCode, headers, rawJsonResponse, douban);
				try {
					MyLog.d(TAG,new Gson().toJson(douban));
					if (!douban.isEmpty()){
						packageDoubanRegisterData(douban);
						return;
					}
				} catch (Exception e) {e.printStackTrace();}
				MyToast.show_SHORT(AdvertisingActivity.this, "注册失败");
			}
			
			// Builds the registration record from the Douban profile with account type "1" and
			// fixed country and sex values. It passes the original authorization along so its
			// Douban user id can be saved once registration succeeds.
			private void packageDoubanRegisterData(DoubanUserInfo douban){
				UserStudy userStudy = new UserStudy();
				userStudy.setNickName(douban.getName());
				userStudy.setUserHead(douban.getAvatar());
				userStudy.setAccountType("1");
				userStudy.setThirdUserID(douban.getUid());
				userStudy.setCountry("中国");
				userStudy.setUserLocation(douban.getLoc_name());
				userStudy.setSex("1");
				UserStudyEntity userstudyEntity = new UserStudyEntity();
				userstudyEntity.setUserStudy(userStudy);
				registerUserStudy(userstudyEntity,authorization,"1");
			}
		};
	}
	
	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Register(final Object thirdAuth,final String accountType) {
		MyProgressDialogUtil.showProgressDialog(this,null,null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,BaseJson.class) { 
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Registration counts as successful only when the server returns a token; that
				// token becomes the saved account token.
				if (baseJson == null || TextUtils.isEmpty(baseJson.getToken())) {
					MyToast.show_SHORT(AdvertisingActivity.this, "注册失败");
					return;
				}
				saveUserStudyLocal(thirdAuth,baseJson, accountType);
				startActivity(new Intent(AdvertisingActivity.this,MainTabActivity.class));
				finish();
			}
		};
	}
	
	private void saveUserStudyLocal(Object thirdAuth, BaseJson userExist, String accountType) {
		MyFeimangAccount account = MyApplicationUtil.getMyFeimangAccount();
		// Clears the shared account before filling it, so fields from an earlier sign-in do not
		// carry over. The uid stored is the third-party id (Douban user id or QQ open id).
		account.clear();
		switch (Integer.valueOf(accountType)) {
		case 1:
			DoubanAuthorization douban = (DoubanAuthorization) thirdAuth;
			account.setUid(douban.getDouban_user_id());
			account.setAccountType(accountType);
			account.setToken(userExist.getToken());
			break;
		case 4:
			TencentLoginEntity tencent = (TencentLoginEntity) thirdAuth;
			account.setUid(tencent.getOpenid());
			account.setAccountType(accountType);
			account.setToken(userExist.getToken());
			break;
		}
		// Persists the account; onCreate checks for this saved account on a later start to skip
		// sign-in.
		MyApplicationUtil.saveMyFeimangAccount();
	}
	
	public void registerUserStudy(UserStudyEntity userstudyEntity,Object thirdAuth, String accountType) {
		try {
			Gson gson = new Gson();
			// The JSON body is encoded as UTF-8 so the Chinese country text and profile fields are
			// sent intact; only an unsupported encoding is caught here.
			StringEntity entity = new StringEntity(gson.toJson(userstudyEntity),"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type","application/json"));
			String url = MyHttpClient.getAbsoluteUrl("/api/UserStudy/NewRegUserStudy/");
			MyHttpClient.post_json(this, url, entity,"application/json",getResponseHandler_Register(thirdAuth,accountType));
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}
}
