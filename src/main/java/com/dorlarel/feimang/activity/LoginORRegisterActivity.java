/*
 * Runs the sign-in screen. A user with a stored account is sent straight to MainTabActivity. A new
 * user can log in with account and password, register, reset a password, or authorize through
 * WeChat, QQ, Douban or Sina Weibo. Password login sends the trimmed name and an MD5 of the
 * password to the server and stores the account when a user ID comes back; OAuth login asks the
 * server whether the third-party uid already has an account and stores the returned token. Both
 * save paths call initContentView again, which finds the stored account, starts the main tabs and
 * logs in to the chat service, whose callback finishes this activity whether that login succeeds
 * or fails.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.enrique.stackblur.StackBlurManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJsonWithSimpleInfo;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.bean.IndexConfig;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.view.CleanableEditText;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class LoginORRegisterActivity extends MyBaseActivity implements View.OnClickListener {
	private CleanableEditText mEdit_UserAccount;
	private CleanableEditText mEdit_UserPassword;
	private Button imgbtn_login;
	private LinearLayout bottomlinear;
	private View shadow;
	private FrameLayout leader;
	/**
	 * Social SDK controller shared by every OAuth button; onActivityResult hands authorization
	 * results back to it, and its stored authorization is deleted after a failed server check or
	 * after an existing account is found.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	Handler handler = new Handler();
	/**
	 * Set by startMainTabActivity so that repeated triggers (a stored account in onCreate, a
	 * touch, the start button) open MainTabActivity and log in to chat only once; onRestart clears
	 * it so that coming back to this screen allows another start.
	 */
	private boolean mMainTabStarted = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)

	{
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);

		// Only results whose request code has a registered SSO handler finish an authorization
		// here; that handler then reports to the UMAuthListener passed to doOauthVerify, and every
		// other result is left alone.
		if (ssoHandler != null)
		{

			ssoHandler.authorizeCallBack(requestCode, resultCode, data);

		}

	}

	protected static final int requestCode_ImprovePersonalInfoActivity = 100;
	protected static final int requestCode_ImportDoubanBooksActivity = 200;

	Runnable myRunnable = new Runnable() {
		public void run() {
			Log.e("handler里面startMainTabActivity", "startMainTabActivity");
			startMainTabActivity();
		}
	};

	/**
	 * A touch-down that no child view consumed counts as a tap to continue when an account is
	 * stored. The down event is consumed either way, so the rest of that gesture also comes here;
	 * other actions get the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean temp=false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (MyApplicationUtil.isMyFeimangAccountExist()) {
				Log.e("onTouchEvent里面startMainTabActivity", "startMainTabActivity");
				startMainTabActivity();
			}
			temp=true;
		}
		else{
			temp = super.onTouchEvent(event);
		}
		return temp;
	}

	/**
	 * Chat login starts before MainTabActivity opens, and this activity is finished later from the
	 * chat callback, not here, so it stays on the back stack until that callback runs.
	 */
	private void startMainTabActivity() {
		if (mMainTabStarted) {
			return;
		}
		mMainTabStarted = true;
		loginEMChat();
		startActivity(new Intent(LoginORRegisterActivity.this, MainTabActivity.class));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mMainTabStarted = false;
	}

	/**
	 * 登录环信集成系统
	 */
	private void loginEMChat() {
		// The stored account token is used as the chat login name, so this must run only after an
		// account has been saved or loaded.
		EMChatManager.getInstance().login(
				MyApplicationUtil.getMyFeimangAccount().getToken(),
				"123456",
				getEMCallBack());
	}

	/**
	 * 环信回调
	 * 
	 * @return
	 */
	private EMCallBack getEMCallBack() {
		// Both outcomes hop to the UI thread with runOnUiThread before touching the activity, load
		// chat state, then finish this screen.
		return new EMCallBack() {
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						initEMChat();
						finish();
					}
				});
			}

			public void onProgress(int progress, String status) {

			}

			// Unlike onSuccess, a failure inside initEMChat is caught and logged here, so finish
			// still runs.
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							initEMChat();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally{
							//不论环信是否登录成功，程序都登录
							finish();
						}
					}
				});
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every other tracked activity is finished before this one is built, so this screen has
		// none of them behind it and back leaves the app.
		MyApplicationUtil.finishAllActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		initData();
		// initContentView runs before initView; with a stored account it already starts
		// MainTabActivity during onCreate.
		initContentView();
		initView();

	}

	private void initData() {

	}

	private void initView() {
		mEdit_UserAccount = (CleanableEditText) findViewById(R.id.edit_userAccount);
		mEdit_UserPassword = (CleanableEditText) findViewById(R.id.edit_password);
		imgbtn_login = (Button) findViewById(R.id.imgbtn_login);
		// Login starts disabled. One watcher, given both fields and the button, is attached to
		// each field, so an edit in either one reaches it.
		imgbtn_login.setEnabled(false);
		String lastLoginText = null;
		// 99 is outside the known codes and falls to the default case, so the hint stays empty
		// when there is no account file or no stored type.
		int lastAccountType = 99;
		// The type read back here is the one stored by saveMyFeimangAccount: "0" for password
		// login, or the getAccountType code of the OAuth service.
		if (MyApplicationUtil.File_MyFeimangAccount_isExist()) {
			if (MyApplicationUtil.getMyFeimangAccount().getAccountType() == null) {
				lastAccountType = 99;
			} else {
				lastAccountType = Integer.parseInt(MyApplicationUtil.getMyFeimangAccount()
						.getAccountType());
			}
		}
		TextView loginStyle = (TextView) findViewById(R.id.LoginStyle);
		lastLoginText = "上次登陆方式：";
		switch (lastAccountType) {// "2"微信登录
		case 0:
			lastLoginText += "飞芒号/手机";
			break;
		case 1:
			lastLoginText += "豆瓣";
			break;
		case 2:
			lastLoginText += "微信";
			break;
		case 3:
			lastLoginText += "微博";
			break;
		case 4:
			lastLoginText += "QQ";
			break;
		default:
			lastLoginText = "";
			break;
		}

		loginStyle.setText(lastLoginText);
		
		MaxLengthWatcher userNickNameWatcher = new MaxLengthWatcher(
				mEdit_UserAccount, mEdit_UserPassword, imgbtn_login, 1);
		this.mEdit_UserAccount.addTextChangedListener(userNickNameWatcher);
		this.mEdit_UserPassword.addTextChangedListener(userNickNameWatcher);

	}

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// After the default back handling, the whole process is ended, so back from this screen
    	// quits the app instead of returning to an earlier state.
    	System.exit(0);
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
	/**
	 * Runs from onCreate and again after each successful save, so it must be safe to repeat.
	 * Listeners are simply set again, and once an account exists the login controls are hidden and
	 * startMainTabActivity is called.
	 */
	private void initContentView() {
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.imgbtn_login).setOnClickListener(this);
		findViewById(R.id.login_douban).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_weibo).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.startMainTabActivity).setOnClickListener(this);
		findViewById(R.id.forgetpwd).setOnClickListener(this);
		bottomlinear = (LinearLayout) findViewById(R.id.bottomlinear);
		shadow = findViewById(R.id.shadow);
		leader = (FrameLayout) findViewById(R.id.leader);

		if (MyApplicationUtil.isMyFeimangAccountExist()) {
			findViewById(R.id.register).setVisibility(View.INVISIBLE);
			findViewById(R.id.imgbtn_login).setVisibility(View.INVISIBLE);
			findViewById(R.id.startMainTabActivity).setVisibility(View.GONE);
			Log.e("本地登录过里面startMainTabActivity", "startMainTabActivity");
			// This is how a fresh login reaches the main tabs: both saveMyFeimangAccount overloads
			// call back into this method after storing the account.
			startMainTabActivity();
			bottomlinear.setVisibility(View.GONE);
			leader.setVisibility(View.GONE);
		} else {
			findViewById(R.id.register).setVisibility(View.VISIBLE);
			findViewById(R.id.imgbtn_login).setVisibility(View.VISIBLE);
			findViewById(R.id.startMainTabActivity).setVisibility(View.INVISIBLE);
		}
	}
	private void getIndexConfig(){
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_FindConfig/GetIndexConfig");
		MyHttpClient.get(this, url, null, null, getResponseHandler_IndexConfig());
	}
	private MySimpleJsonHttpResponseHandler<IndexConfig> getResponseHandler_IndexConfig(){
		return new MySimpleJsonHttpResponseHandler<IndexConfig>(this, IndexConfig.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, final IndexConfig indexConfig) {
				if (indexConfig != null) {
					String img=indexConfig.getAndroidBanner();
					if (img==null) {
						img=indexConfig.getConBanner();
					}
					final ImageView ConBannerView = (ImageView)findViewById(R.id.ConBanner);
					ImageLoader.getInstance().displayImage(
							indexConfig.getConBanner(),
							ConBannerView,new ImageLoadingListener(){

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									 
								}
	
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									ViewGroup.LayoutParams layoutParams = ConBannerView.getLayoutParams();
									layoutParams.width = (int) (MyApplicationUtil.getScreenWidth()*0.65);
							        //计算要显示的图片高度
							        int imgViewH = loadedImage.getHeight()*layoutParams.width/loadedImage.getWidth();
							        //设置图片高度
							        layoutParams.height = imgViewH;
									
									TextView ConContentView = (TextView)findViewById(R.id.ConContent);
									ConContentView.getLayoutParams().width=layoutParams.width;
									ConContentView.setText(indexConfig.getConContent());
									StackBlurManager stackBlurManager = new StackBlurManager(scaleImage(compressBitmap(loadedImage),600,600));
									stackBlurManager.process(254);
									shadow.setBackgroundDrawable(new BitmapDrawable(getResources(),scaleImage(stackBlurManager.returnBlurredImage(),1200,1200)));
								}
								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
				super.onSuccess(statusCode, headers, rawJsonResponse, indexConfig);
			}
		};
	}
	/**
	 * 处理位图
	 * @param bmp 需要处理的位图
	 * @return
	 */
	private Bitmap compressBitmap(Bitmap bmp) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	    bmp.compress(Bitmap.CompressFormat.JPEG, 0, baos);
	    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	    //生成位图
	    return BitmapFactory.decodeStream(isBm, null, null);
	}
	/**
	 * Stretches to exactly w by h pixels without keeping the aspect ratio. Example: a 300x150
	 * bitmap with w = h = 600 gets scale factors 2.0 and 4.0.
	 */
	private Bitmap scaleImage(Bitmap bitmap,int w,int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
    
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,false);
	}
	/**
	 * A single listener serves all the views wired in initContentView, and it picks the action by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			RegisterActivity.Type = 0;// mType=0.这个页面跳过去的
			startActivity(new Intent(LoginORRegisterActivity.this, RegisterActivity.class));
			break;
		case R.id.chk_showpassword:
			v.setSelected(v.isSelected() ? false : true);
			if (v.isSelected()) {
				// 选中的.明文
				mEdit_UserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				// 未选中.密文
				mEdit_UserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.imgbtn_login:
			// Both values are trimmed, so leading or trailing spaces typed into a password are
			// never sent.
			String username = mEdit_UserAccount.getText().toString().trim();
			String password = mEdit_UserPassword.getText().toString().trim();
			login(username, password);
			break;
		case R.id.startMainTabActivity:
			startMainTabActivity();
			break;

		case R.id.login_weixin:
			// The app is registered with the WeChat API, and OAuth starts only when the client is
			// installed and supports the API; otherwise a toast explains why nothing happens.
			IWXAPI api = WXAPIFactory.createWXAPI(LoginORRegisterActivity.this, "YOUR_WEIXIN_APP_ID", false);

			api.registerApp("YOUR_WEIXIN_APP_ID");

			if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				String appId = "YOUR_WEIXIN_APP_ID";
				String appSecret = "YOUR_WEIXIN_APP_SECRET";

				// 添加微信平台
				UMWXHandler wxHandler = new UMWXHandler(LoginORRegisterActivity.this, appId, appSecret);

				// The WeChat handler is added to the SDK on each tap, before doOauthVerify needs
				// it.
				wxHandler.addToSocialSDK();
				//参数1为当前Activity， 参数2为开启流程授权的平台，参数3为监听器
				mController.doOauthVerify(LoginORRegisterActivity.this, SHARE_MEDIA.WEIXIN, getUMAuthListener());

			} else {
				Toast.makeText(LoginORRegisterActivity.this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.login_qq:

			String APP_ID = "YOUR_QQ_APP_ID";
			String APP_KEY = "YOUR_QQ_APP_KEY";
			// Unlike WeChat, QQ has no installed-client check, so authorization starts right away.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginORRegisterActivity.this, APP_ID, APP_KEY);
			qqSsoHandler.addToSocialSDK();
			//参数1为当前Activity， 参数2为开启流程授权的平台，参数3为监听器
			mController.doOauthVerify(LoginORRegisterActivity.this, SHARE_MEDIA.QQ, getUMAuthListener());

			break;
		case R.id.login_douban:
			Log.e("ssssssss", "版本号4.3.0150716");
			//参数1为当前Activity， 参数2为开启流程授权的平台，参数3为监听器
			mController.doOauthVerify(LoginORRegisterActivity.this, SHARE_MEDIA.DOUBAN, getUMAuthListener());

			break;
		case R.id.login_weibo:
			
			//设置新浪SSO handler  
			mController.getConfig().setSsoHandler(new SinaSsoHandler());   
			//参数1为当前Activity， 参数2为开启流程授权的平台，参数3为监听器
			mController.doOauthVerify(LoginORRegisterActivity.this, SHARE_MEDIA.SINA, getUMAuthListener());
			
			break;
		case R.id.forgetpwd:
			startActivity(new Intent(LoginORRegisterActivity.this, user_forgetpwd.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The template goes through getAbsoluteUrlWithSign before its placeholders are filled: the
	 * user name is URI-encoded, the password is replaced by its MD5, and the third slot takes the
	 * current timestamp string.
	 */
	private void login(String username, String password) {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserStudy/Login?username=%1$s&userpass=%2$s&datetime_deprecated=%3$s");
		url = String.format(url, android.net.Uri.encode(username), MyHttpClient.getMD5(password),
				MyApplicationUtil.getTimeStampStr());

		MyHttpClient.get(this, url, null, null,
				getResponseHandler_Login());
	}

	private MySimpleJsonHttpResponseHandler<UserStudyEntity> getResponseHandler_Login() {
		// The progress dialog appears as soon as the handler is built, so each call must go with a
		// request; onFailure here dismisses it.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		return new MySimpleJsonHttpResponseHandler<UserStudyEntity>(this,
				UserStudyEntity.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					UserStudyEntity errorResponse) {
				MyProgressDialogUtil.dismissDialog();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				MyToast.show_SHORT(LoginORRegisterActivity.this, "登录失败statusCode:--->"
						+ statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserStudyEntity userStudyEntity) {
				super.onSuccess(statusCode, headers, rawJsonResponse,
						userStudyEntity);
				// Password login opens the main tabs on the Home page, while third-party login
				// picks the Taoshu page.
				MainTabActivity.mDefaultPage = MainTabActivity.mIndex_Home;
				// 用户提示信息：飞芒号或密码错误
				try {
					// A missing user or an empty user ID means the server rejected the
					// credentials. A null entity throws, and the catch below only logs it.
					if (null == userStudyEntity.getUserStudy()
							|| TextUtils.isEmpty(userStudyEntity.getUserStudy()
									.getUserID())) {
						Toast.makeText(LoginORRegisterActivity.this,
								"飞芒号或密码错误!", Toast.LENGTH_SHORT).show();
					} else {
						// The user ID also serves as the token. The type is forced to "0" before
						// saving, so the next launch shows the password-login hint.
						userStudyEntity.setToken(userStudyEntity.getUserStudy()
								.getUserID());
						MobclickAgent.onProfileSignIn(userStudyEntity
								.getUserStudy().getUserID());
						userStudyEntity.getUserStudy().setAccountType("0");
						saveMyFeimangAccount(userStudyEntity);
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Only onComplete moves the flow forward; start, error and cancel are just logged, which
	 * leaves the user on this screen.
	 */
	private SocializeListeners.UMAuthListener getUMAuthListener() {
		return new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA arg0) {
				Log.i("UMAuthListener", "onStart");
			}

			@Override
			public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
				Log.i("UMAuthListener", "errorMassage = " + arg0.getMessage());
			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
				
				Log.i("UMAuthListener", "onComplete");
				
				onOAuthComplete(bundle, share_media);
				
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				Log.i("UMAuthListener", "onCancel");
			}
		};
	}

	/**
	 * WeChat results that carry a unionid are checked by thirduserid plus unionid, while other
	 * services, and WeChat without one, are checked by uid alone. An empty uid ends the flow
	 * silently, and any exception, such as a null bundle, is only logged.
	 */
	private void onOAuthComplete(Bundle bundle, final SHARE_MEDIA media) {
		try {
			final String uid = bundle.getString("uid");
			final String unionid = bundle.getString("unionid");
			// 授权信息中含有令牌，不写入日志
			Log.i("uuuuuuuuuuuuuuid", uid + "media" + media);
			if (!TextUtils.isEmpty(uid)) {
				if(media==SHARE_MEDIA.WEIXIN&&unionid!=null ){
					String url=MyHttpClient.getAbsoluteUrlWithSign(String.format("/api/FM_UserStudy/IsWXUserExist?thirduserid=%1$s&unionid=%2$s",uid,unionid));
					MyHttpClient.get(this, url, null, null,
							getResponseHandler_IsThirdUserExist(media, bundle));
				}
				else{
					Log.e("11111111111111三方用户登录1", "三方用户信息");
					String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/IsThirdUserExist/" + uid);
					MyHttpClient.get(this, url, null, null,
							getResponseHandler_IsThirdUserExist(media, bundle));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_IsThirdUserExist(
			final SHARE_MEDIA media, Bundle bundle) {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		// The uid is read from the bundle again and trimmed, and that trimmed value is what gets
		// saved to the account.
		final String uid = bundle.getString("uid").trim();
		return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(
				this, BaseJsonWithSimpleInfo.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJsonWithSimpleInfo errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				Log.e("11111111111111三方用户登录失败", "三方用户信息");
				// Removing the SDK authorization on failure means the next tap starts a fresh
				// authorization.
				mController.deleteOauth(LoginORRegisterActivity.this, media, getSocializeClientListener());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJsonWithSimpleInfo base) {
				super.onSuccess(statusCode, headers, rawJsonResponse, base);
				MainTabActivity.mDefaultPage = MainTabActivity.mIndex_Taoshu;
				// 第三方用户是否存在.
				Log.e("11111111111111三方用户登录2", "三方用户信息" + base);
				try {
					// Code "10001" with a token means an account exists: it is saved, which leads
					// on to the main tabs, and the SDK authorization is removed. An empty token
					// shows the Douban notice whatever the service. Any other code with a token
					// does nothing. A null code throws and is only logged.
					if (base.getCode().equals("10001")&& !TextUtils.isEmpty(base.getToken())) {
						saveMyFeimangAccount(media, uid, base);
						mController.deleteOauth(LoginORRegisterActivity.this, media, getSocializeClientListener());
					} else if (TextUtils.isEmpty(base.getToken())) {
						MyToast.show_LONG(LoginORRegisterActivity.this,
								"由于目前豆瓣授权注册流程正在升级中，未授权过的豆瓣用户无法授权登录，请选用其它方式登录。");
					}

				} catch (Exception e) {
					Log.e("三方用户登录22Exception e", "三方用户信息" + e);
					e.printStackTrace();
				}
			}
		};
	}

	private SocializeListeners.UMDataListener getUMDataListener(final SHARE_MEDIA media,
			final String uid) {
		return new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				MyProgressDialogUtil.showProgressDialog(LoginORRegisterActivity.this, null, null);
			}

			@Override
			public void onComplete(int status, Map<String, Object> map) {
				// 成功
				try {
					MyProgressDialogUtil.dismissDialog();
					Log.e("11111111111111三方用户登录2。1"
							, "三方用户信息" + status + "map" + map);
					if (status == 200) {
						UserStudy userStudy = getUserStudyFormMap(media, uid,
								map);
						Log.e("11111111111111三方用户登录用户不存在"
						,map.toString()+ "三方用户信息" +userStudy);
						UserStudyEntity userStudyEntity = new UserStudyEntity();
						userStudyEntity.setUserStudy(userStudy);
						if (!TextUtils.isEmpty(userStudy.getThirdUserID())) {
							RegisterActivity.Type = 1;
							Intent intent = new Intent(
									LoginORRegisterActivity.this,
									RegisterActivity.class);
							intent.putExtra("extra", userStudyEntity);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mController.deleteOauth(LoginORRegisterActivity.this, media, getSocializeClientListener());
			}
		};
	}

	/**
	 * The cast expects the SDK to return a HashMap. Any failure, a ClassCastException included, is
	 * logged, and the UserStudy comes back with only the fields set so far.
	 */
	private UserStudy getUserStudyFormMap(SHARE_MEDIA media, String uid,
			Map<String, Object> map) {
		UserStudy userStudy = new UserStudy();
		try {
			HashMap<String, Object> mapInfo = (HashMap<String, Object>) map;
			switch (media) {
			case SINA:
				setSinaInfo(userStudy, mapInfo);
				break;
			case QQ:
				setQQInfo(userStudy, uid, mapInfo);
				break;
			case WEIXIN:
				setWeixinInfo(userStudy, mapInfo);
				break;
			case DOUBAN:
				// uid is copied into the map so that setDoubanInfo can read the third-party id by
				// key like the other fields; this changes the caller's map.
				mapInfo.put("uid", uid);
				setDoubanInfo(userStudy, mapInfo);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userStudy;
	}

	/**
	 * Each field is read in its own try block, so a missing or wrongly typed value skips only that
	 * field. Every space is removed from the head URL, and the study name is the nickname plus a
	 * suffix, or empty when there is no nickname.
	 */
	private void setSinaInfo(UserStudy userStudy, HashMap<String, Object> mapInfo) {
		try {
			// profile_image_url 自定义头像
			String userHead = (String) mapInfo.get("profile_image_url");
			userStudy.setUserHead(userHead.trim().replace(" ", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setAccountType("3");// "3"微博登录

		try {
			// String.valueOf turns a missing uid into the text "null" instead of throwing, unlike
			// the cast-and-trim reads.
			userStudy.setThirdUserID(String.valueOf(mapInfo.get("uid")));// 第三方用户id
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 性别
			userStudy.setSex(getSex(String.valueOf(mapInfo.get("gender"))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setNickName(((String) mapInfo.get("screen_name")).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setStudyName(TextUtils.isEmpty(userStudy.getNickName()) ? ""
				: userStudy.getNickName() + "的书房");
	}

	/**
	 * Here the third-party id is the OAuth uid passed in, not a map value. Gender arrives as text:
	 * 男 maps to "1", 女 to "2", anything else to "3"; a missing gender throws, so sex stays unset.
	 */
	private void setQQInfo(UserStudy userStudy, String uid, HashMap<String, Object> mapInfo) {
		try {
			// profile_image_url 自定义头像
			String userHead = (String) mapInfo.get("profile_image_url");
			userStudy.setUserHead(userHead.trim().replace(" ", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setAccountType("4");// "4"QQ登录

		try {
			userStudy.setThirdUserID(uid);// 第三方用户id
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String gender = ((String) mapInfo.get("gender")).trim(); // 性别，男/女，其他
			if (gender.equals("男")) {
				userStudy.setSex("1");
			} else if (gender.equals("女")) {
				userStudy.setSex("2");
			} else {
				userStudy.setSex("3");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setNickName(((String) mapInfo.get("screen_name")).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setStudyName(TextUtils.isEmpty(userStudy.getNickName()) ? ""
				: userStudy.getNickName() + "的书房");
	}

	/**
	 * The WeChat id comes from openid. unionid, country, province and city are kept as well, each
	 * read on its own so that one missing key does not block the rest.
	 */
	private void setWeixinInfo(UserStudy userStudy, HashMap<String, Object> mapInfo) {
		try {
			// headimgurl 自定义头像
			String userHead = (String) mapInfo.get("headimgurl");
			userStudy.setUserHead(userHead.trim().replace(" ", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setAccountType("2");// "2"微信登录

		try {
			userStudy.setThirdUserID(((String) mapInfo.get("openid")).trim());// 第三方用户id
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			userStudy.setUnionID(((String) mapInfo.get("unionid")).trim());// 第三方用户unionid
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 性别
			userStudy.setSex(getSex(String.valueOf(mapInfo.get("sex"))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setCountry(((String) mapInfo.get("country")).trim());// 国家
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setProvinces(((String) mapInfo.get("province")).trim());// 省
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setArea(((String) mapInfo.get("city")).trim());// 城市
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userStudy.setNickName(((String) mapInfo.get("nickname")).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setStudyName(TextUtils.isEmpty(userStudy.getNickName()) ? ""
				: userStudy.getNickName() + "的书房");
	}

	/**
	 * "1" and "2" pass through and everything else becomes "3". Callers pass String.valueOf
	 * output, so a missing key arrives as "null" and gives "3", and " 2 " trims to "2".
	 */
	private String getSex(String object) {
		String sex = "3";
		try {
			String temp = object.trim();
			if (temp.equals("1")) {
				sex = "1";
			}
			else if (temp.equals("2")) {
				sex = "2";
			}
		} catch (Exception e) {
			sex = "3";
			e.printStackTrace();
		}
		return sex;
	}

	private void setDoubanInfo(UserStudy userStudy, HashMap<String, Object> mapInfo) {
		try {
			// profile_image_url 自定义头像
			String userHead = (String) mapInfo.get("profile_image_url");
			userStudy.setUserHead(userHead.trim().replace(" ", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setAccountType("1");// "1"豆瓣登录

		try {
			userStudy.setThirdUserID(((String) mapInfo.get("uid")).trim());// 第三方用户id
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setSex("3");

		try {
			userStudy.setNickName(((String) mapInfo.get("screen_name")).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		userStudy.setStudyName(TextUtils.isEmpty(userStudy.getNickName()) ? ""
				: userStudy.getNickName() + "的书房");
	}

	/**
	 * These codes match the ones set by the set*Info methods. An unlisted service returns null,
	 * which initView treats as having no hint.
	 */
	private String getAccountType(SHARE_MEDIA media) {
		String accountType = null;
		switch (media) {
		case SINA:
			accountType = "3";
			break;
		case QQ:
			accountType = "4";
			break;
		case WEIXIN:
			accountType = "2";
			break;
		case DOUBAN:
			accountType = "1";
			break;
		default:
			break;
		}
		return accountType;
	}

	private void saveMyFeimangAccount(SHARE_MEDIA media, String uid,
			BaseJsonWithSimpleInfo base) {
		MyFeimangAccount myFeimangAccount = MyApplicationUtil
				.getMyFeimangAccount();
		// The shared account is cleared before it is filled, so nothing from an earlier login
		// carries over.
		myFeimangAccount.clear();
		myFeimangAccount.setAccountType(getAccountType(media));
		myFeimangAccount.setUid(uid);
		myFeimangAccount.setToken(base.getToken());
		// The server's loginDate minus local time becomes the HTTP clock offset. Example: a server
		// time of 1000 and a local time of 990 give 10. A null or malformed date throws before the
		// account is saved; Long.decode also reads "0x10" as 16.
		MyHttpClient.setTimeStampOffset(Long.decode(base.getLoginDate())
				- MyApplicationUtil.getTimeStampLong());

		MyApplicationUtil.saveMyFeimangAccount();
		Log.e("11111111111111三方用户登录2", "三方myFeimangAccount信息" + myFeimangAccount);
		// Analytics sign-in passes the account type as the provider together with the third-party
		// uid, whereas the other overload passes the server user ID.
		MobclickAgent.onProfileSignIn(getAccountType(media), uid);
		Log.e("MobclickAgent.onProfileSignIn", "三方用户信息");
		initContentView();
	}

	private void saveMyFeimangAccount(UserStudyEntity userStudyEntity) {
		MyFeimangAccount myFeimangAccount = MyApplicationUtil
				.getMyFeimangAccount();
		myFeimangAccount.clear();
		myFeimangAccount
				.setAccountType(userStudyEntity.getUserStudy().getAccountType());
		myFeimangAccount.setUid(userStudyEntity.getUserStudy()
				.getThirdUserID());
		// The token falls back to the user ID when the entity has none. A fresh BaseMessage then
		// replaces whatever the cleared account held.
		myFeimangAccount.setToken(userStudyEntity.getToken() == null ? 
				userStudyEntity.getUserStudy().getUserID():userStudyEntity.getToken());
				MyHttpClient.setTimeStampOffset(Long.decode(userStudyEntity
				.getLoginDate()) - MyApplicationUtil.getTimeStampLong());
		myFeimangAccount.setBaseMessage(new BaseMessage());

		MyApplicationUtil.saveMyFeimangAccount();
		MobclickAgent.onProfileSignIn(userStudyEntity.getUserStudy()
				.getAccountType(), userStudyEntity.getUserStudy().getUserID());
		initContentView();
	}

	/**
	 * This listener only logs; whether the authorization was removed has no effect on the login
	 * flow.
	 */
	private SocializeListeners.SocializeClientListener getSocializeClientListener() {
		return new SocializeListeners.SocializeClientListener() {

			@Override
			public void onStart() {
				Log.e("删除授权onStart()", "三方用户信息");
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				Log.e("删除授权onComplete", "三方用户信息");
			}
		};
	}

	private void initEMChat() {
		// Conversations are loaded first, and only then is the app marked as initialized for the
		// chat SDK; both chat login callbacks call this just before finishing.
		EMChatManager.getInstance().loadAllConversations();
		// 集成环信后设置app初始化
		EMChat.getInstance().setAppInited();
	}
}
