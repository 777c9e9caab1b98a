/*
 * Registers a new account, completes a third-party sign-up, or adds an account name and password
 * to an existing user, depending on the static Type flag. A tap on the create button starts a
 * chain: local field checks, then a nickname lookup, then an account lookup. Each server reply
 * triggers the next request, and the chain ends in either an update PUT or a registration POST. A
 * successful registration either signs in at once or logs in with the stored name and hashed
 * password. It then saves the shared account, logs into the chat service and opens the main tabs.
 * Meanwhile a location client fills myLocation so the registration payload can carry country, city
 * and district.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.MyLocation;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.TaskGuide;
import com.dorlarel.feimang.view.CleanableEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * Title:         注册新用户<br>
 *
 */
public class RegisterActivity extends MyBaseActivity implements View.OnClickListener, AMapLocationListener {
	private CleanableEditText mEdit_UserAccount;// 输入账号
	private CleanableEditText mEdit_Password;// 输入密码
	private CleanableEditText mEdit_NickName;// 昵称
	private Button btn_create;// 创建

	/**
	 * Entity passed in under the "extra" intent key, or a blank one when none came. The update and
	 * third-party paths fill in its UserStudy and send it.
	 */
	private UserStudyEntity userStudyEntity;
	/**传入用户账户数据的标记**/
	public static final int RequestCode = 15641;
	/**
	 * Nickname the user arrived with, empty when nothing was passed in. The nickname check treats
	 * a match with it as not taken, so an unchanged nickname passes.
	 */
	private String mStr_oldUserNickName;
	/**类型标记**/
	public static final int Type_NewReg = 0;
	public static final int Type_New3rdSource = 1;// 第三方注册不需要密码
	public static final int Type_Task = 2;// 养成页面注册账号
	/**
	 * Screen mode, shared by every instance because it is static, and defaulting to Type_NewReg.
	 * initView, onResume and the request handlers read it as it stands, so it has to hold the
	 * right value before this activity is created.
	 */
	public static int Type = 0;
	/**
	 * Filled by onLocationChanged; its fields stay at their defaults if no fix arrives before
	 * registration is sent.
	 */
	private MyLocation myLocation = new MyLocation();

	// 声明mlocationClient对象
	private LocationClient mlocationclient;
	//高德定位
	private AMapLocationClient locationClient = null;
	//高德定位参数
	private AMapLocationClientOption locationOption = null;

	/**任务引导**/
	private TaskGuide mTaskGuide;

	/**
	 * getData must run before initView, because initView copies mStr_oldUserNickName into the
	 * nickname box.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		getData();
		amapLocate();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The null check stops the guide from being fetched and shown again on every resume.
		// Outside task mode mTaskGuide stays null, which the update handler checks before touching
		// the guide.
		if(Type == Type_Task && mTaskGuide == null){
			mTaskGuide = TaskGuide.getInstance(this);
			if(mTaskGuide.isTaskDoing("10"))
				mTaskGuide.displayGuide_SignInFeiMangAccount();
		}
	}

	/**
	 * <pre>
	 * 获取Account数据
	 */
	private void getData() {
		// A missing extra gives a fresh entity and an empty old nickname; otherwise the old
		// nickname is read from the entity's UserStudy.
		userStudyEntity = (UserStudyEntity) getIntent().getSerializableExtra("extra");
		if (userStudyEntity == null) {
			userStudyEntity = new UserStudyEntity();
			mStr_oldUserNickName = "";
		} else {
			mStr_oldUserNickName = userStudyEntity.getUserStudy().getNickName();
		}
	}

	/**
	 * <pre>
	 * 采用amap提供定位功能 功能较为简洁 优化较好
	 * 定位失败或者定位成功后 需要调用locationClient.stopLocation()停止定位
	 */
	private void amapLocate() {
		//初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		//初始化定位参数
		locationOption = new AMapLocationClientOption();
		//设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// Updates are continuous; onLocationChanged stops the client after the first successful
		// fix, so only one good reading is kept.
		locationOption.setOnceLocation(false);
		locationClient.setLocationOption(locationOption);
		//设置定位监听
		locationClient.setLocationListener(this);
		//启动定位
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// An error code of 0 marks a usable fix. A failed reading leaves myLocation untouched and
		// the client keeps trying.
		if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
			myLocation.setCountry(aMapLocation.getCountry());
			myLocation.setProvince(aMapLocation.getProvince());//"省"
			myLocation.setCity(aMapLocation.getCity());//"城市（市）"
			myLocation.setDistrict(aMapLocation.getDistrict());//"区县";
			myLocation.setLatitude(aMapLocation.getLatitude());
			myLocation.setLongitude(aMapLocation.getLongitude());
			locationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
		}
	}

	/**
	 * <pre>
	 * 注册用户界面定位服务
	 * 获取用户注册时的地理位置
	 */
	@SuppressWarnings("unused")
	private void baiduLocate() {
		LocationClientOption option = new LocationClientOption();
		// 可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；
		// bd09ll：百度经纬度坐标；
		// bd09：百度墨卡托坐标；
		// 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
		option.setCoorType("gcj02");
		// 可选，设置发起定位请求的间隔，int类型，单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		// 如果设置非0，需设置1000ms以上才有效
		option.setScanSpan(1000);
		// 需要返回地址信息
		option.setIsNeedAddress(true);
		// 可选，设置是否使用gps，默认false
		// 使用高精度和仅用设备两种定位模式的，参数必须设置为true
		option.setOpenGps(true);
		mlocationclient = new LocationClient(getApplicationContext());
		// 设置locationClientOption
		mlocationclient.setLocOption(option);
		mlocationclient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation
						|| location.getLocType() == BDLocation.TypeOffLineLocation) {
					myLocation.setProvince(location.getProvince());
					myLocation.setCity(location.getCity());
					myLocation.setDistrict(location.getDistrict());
					myLocation.setLatitude(location.getLatitude());
					myLocation.setLongitude(location.getLongitude());
				}
			}
		});
		// 开启定位
		mlocationclient.start();
	}

	//销毁定位服务
	@Override
	protected void onDestroy() {
		// Stops and destroys the client even if a fix already stopped it, releasing the location
		// service before the activity goes.
		locationClient.stopLocation();
		locationClient.onDestroy();
		super.onDestroy();

	}

	/**
	 * <pre>
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		mEdit_UserAccount = (CleanableEditText) findViewById(R.id.edit_userAccount);
		mEdit_Password = (CleanableEditText) findViewById(R.id.edit_password);
		mEdit_NickName = (CleanableEditText) findViewById(R.id.edit_nickname);
		btn_create = (Button) findViewById(R.id.btn_create);
        // Starts disabled; the text watchers attached below turn it on when the fields allow.
        btn_create.setEnabled(false);
		// Type_Task has no break, so after retitling the screen and hiding the agreement row it
		// falls into Type_NewReg and gets the same three watchers. Each watcher receives all three
		// fields and the button; only the first number differs per field: 16 for the account, 10
		// for the password and the nickname.
		switch (Type) {
			case Type_Task:
				((TextView)findViewById(R.id.txt_title)).setText("添加飞芒号");
				((Button)findViewById(R.id.btn_create)).setText("添\t加");
				findViewById(R.id.llyt_agreement).setVisibility(View.GONE);
			case Type_NewReg:
				mEdit_UserAccount.addTextChangedListener(new MaxLengthWatcher(mEdit_UserAccount,
						16, mEdit_UserAccount, mEdit_Password, mEdit_NickName, btn_create, 2));
				mEdit_Password.addTextChangedListener(new MaxLengthWatcher(mEdit_Password, 10,
						mEdit_UserAccount, mEdit_Password, mEdit_NickName, btn_create, 2));
				mEdit_NickName.addTextChangedListener(new MaxLengthWatcher(mEdit_NickName, 10,
						mEdit_UserAccount, mEdit_Password, mEdit_NickName, btn_create, 2));
				break;
			case Type_New3rdSource:
				// Third-party sign-up hides the account and password rows, so only the nickname
				// decides whether the button is enabled.
				findViewById(R.id.tr_Account).setVisibility(View.GONE);
				findViewById(R.id.divider_account).setVisibility(View.GONE);
				findViewById(R.id.tr_Password).setVisibility(View.GONE);
				findViewById(R.id.divider_password).setVisibility(View.GONE);
                mEdit_NickName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any non-empty nickname, even one of spaces, enables the button;
                        // checkUserInfoAvailable later rejects a blank trimmed value.
                        if (s.length()>0) {
							btn_create.setEnabled(true);
							btn_create.setBackgroundResource(R.drawable.button_shape_green);
							btn_create.setTextColor(Color.WHITE);
                        } else {
							btn_create.setEnabled(false);
							btn_create.setBackgroundResource(R.drawable.button_shape);
                        }

                    }
                });
			default:
				break;
		}
		// Runs after the watchers are attached, so a prefilled nickname updates the button state
		// at once.
		mEdit_NickName.setText(mStr_oldUserNickName);
	}

	/**
	 * <pre>
	 * 验证账号是否被占用
	 *
	 */
	private void checkAccountExist(final String account) {
		// The raw account text is appended to the path before the URL is signed.
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/IsUserNameExist/"
				+ account);// 网址拼接
		MyHttpClient.get(RegisterActivity.this, url, null, null, new MySimpleJsonHttpResponseHandler<BaseJson>(
				RegisterActivity.this, BaseJson.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Code "10001" means the account name is taken, and the chain stops with a toast.
				if (baseJson.getCode().equals("10001")) { // 被占用
					Toast.makeText(RegisterActivity.this, "该飞芒号已经被占用！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// A free account name leads either to updating the passed-in user, when an old
					// nickname and a user ID are present, or to a fresh registration.
					if (mStr_oldUserNickName != ""
							&& !TextUtils.isEmpty(userStudyEntity.getUserStudy().getUserID())) {
						upDataUserInfo();
					} else {
						doRegister();
					}
				}
			}

		});

	}

	/**
	 * <pre>
	 * 验证昵称是否被占用
	 *
	 */
	private void checkNickNameExist(final String nickname) {
		// A nickname containing the word quoted in the dialog message stops the chain before any
		// request is sent. The dialog's button closes the progress dialog opened in onClick.
		if(nickname.contains("飞芒")){
			new AlertDialog( RegisterActivity.this).builder()
					.setMsg("\n飞芒两字不能出现在昵称当中~\n")
					.setCancelable(false)
					.setPositiveButton("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyProgressDialogUtil.dismissDialog();
						}
					})
					.show();

		}else{
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/IsNickNameExist/"
				+ nickname);// 网址拼接
		MyHttpClient.get(RegisterActivity.this, url, null, null, new MySimpleJsonHttpResponseHandler<BaseJson>(
				RegisterActivity.this, BaseJson.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// A taken nickname is accepted when it equals the user's own old one, so re-saving
				// an existing user's nickname is not blocked.
				if (baseJson.getCode().equals("10001")
						&& !nickname.equals(mStr_oldUserNickName)) { // 被占用
					Toast.makeText(RegisterActivity.this, "该昵称已被占用！", Toast.LENGTH_SHORT).show();
				} else { // 未被占用
					// Third-party users have no account name to check, so they register directly.
					// Other modes show a new progress message and go on to the account lookup.
					if (Type == Type_New3rdSource) {
						doRegister();
					} else {
						MyProgressDialogUtil.showProgressDialog(RegisterActivity.this,null,"注册信息...");
						checkAccountExist(mEdit_UserAccount.getText().toString());
					}
				}
			}

		});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.txt_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.chk_showpassword:
			// The view's selected state doubles as the show-password toggle: selected shows plain
			// text, unselected masks it again.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				mEdit_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
			} else {
				mEdit_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
			}
			break;
		case R.id.btn_create:
			// If the local check fails the dialog is closed at once; otherwise it stays up while
			// the lookups run.
			MyProgressDialogUtil.showProgressDialog(RegisterActivity.this,null,"检测信息....");
			if (checkUserInfoAvailable()) {
				checkNickNameExist(mEdit_NickName.getText().toString());
			}else{
				MyProgressDialogUtil.dismissDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * <pre>
	 * 更新用户信息
	 */
	private void upDataUserInfo() {
		// Edits the UserStudy held by userStudyEntity in place. The account saved after a
		// successful update therefore carries the new name, hashed password and nickname.
		UserStudy userStudy = userStudyEntity.getUserStudy();
		userStudy.setUserName(mEdit_UserAccount.getText().toString().trim());
		userStudy.setMD5UserPass(MyHttpClient.getMD5((mEdit_Password.getText().toString().trim())));
		userStudy.setNickName(mEdit_NickName.getText().toString().trim());

		StringEntity entity;
		try {
			// Both flags are set before Gson serializes the entity, so they travel in the request
			// body.
			userStudyEntity.setType(1);
			userStudyEntity.setActionFlg(2);
			String json = new Gson().toJson(userStudyEntity);
			entity = new StringEntity(json, HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			// Calling getResponseHandler_UpdateUserStudy shows a progress dialog as a side effect,
			// just before the PUT is issued.
			MyHttpClient.put_json(RegisterActivity.this,
					MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdateUserStudy"), entity,
					"application/json", getResponseHandler_UpdateUserStudy());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * <pre>
	 * 更新账号信息服务回调
	 *
	 * @return
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateUserStudy() {
		MyProgressDialogUtil.showProgressDialog(RegisterActivity.this,null,null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(RegisterActivity.this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Only code "10000" counts as success; any other code shows a failure toast and
				// leaves the screen open.
				if ("10000".equals(baseJson.getCode())) {
					Toast.makeText(RegisterActivity.this, "成功", Toast.LENGTH_SHORT).show();
					saveMyFeimangAccount(userStudyEntity);
					// When guided task "10" is running, it is marked "0.8" and the congratulation
					// guide is shown instead of leaving. Otherwise task mode moves on to mobile
					// binding with the updated UserStudy, and the screen closes.
					if(mTaskGuide != null && mTaskGuide.isTaskDoing("10")){
						IntegrationAction task = mTaskGuide.getTaskById("10");
						if(task !=null){
							task.setIsComplete("0.8");
							mTaskGuide.displayUserNewGuide_Congratulation("10");
						}
					} else {
						if (Type==Type_Task) {
							Intent i = new Intent(RegisterActivity.this, User_bindmobile.class);
							i.putExtra("extra", userStudyEntity.getUserStudy());
							startActivity(i);
						}
						RegisterActivity.this.finish();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "失败", Toast.LENGTH_SHORT).show();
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
	 * <pre>
	 * 验证用户信息是否正确
	 *
	 * @return
	 */
	private boolean checkUserInfoAvailable() {
		// Third-party mode needs only a non-blank nickname. Other modes check the nickname, then
		// the account, then the password, and toast only the first failure. Lengths use the
		// untrimmed text: an account of "abc12" (5 chars) fails, while six spaces would pass.
		boolean result = false;
		if (Type == Type_New3rdSource) {
			if (!mEdit_NickName.getText().toString().trim().equals("")) {
				result = true;
			}
		} else {
			if (mEdit_NickName.getText().toString().trim().equals("")) {
				Toast.makeText(this, "昵称不能为空,重新输入昵称", Toast.LENGTH_SHORT).show();
			} else if (mEdit_UserAccount.getText().length() < 6) {
				Toast.makeText(this, "账号不能过短或为空！", Toast.LENGTH_SHORT).show();
			} else if (mEdit_Password.getText().length() < 6) {
				Toast.makeText(this, "密码不能太短或为空！", Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	private void doRegister() {
		// An empty trimmed account becomes null in both branches, as in third-party sign-up, where
		// the account row is hidden.
		String username=mEdit_UserAccount.getText().toString().trim();
        // Third-party sign-up fills the UserStudy already in the entity and keeps whatever came
        // with it. A new registration replaces it with a fresh one of account type "0". Type_Task
        // has no case here, so its entity is sent as received.
        switch (Type) {
		case Type_New3rdSource:
            String nickname= mEdit_NickName.getText().toString().trim();
            UserStudy userStudy= userStudyEntity.getUserStudy();
			userStudy.setUserName(TextUtils.isEmpty(username)?null:username);
			userStudy.setNickName(nickname);
			// The study name appends a fixed suffix to the nickname, so a nickname of "Ann" gives
			// "Ann的书房".
			userStudy.setStudyName(nickname + "的书房");
			userStudy.setSex("3");
			userStudy.setSignature("要读的书太多，没时间写签名!");
			userStudy.setVersion(MyApplicationUtil.getVersionName());
			userStudy.setCountry(myLocation.getCountry());
			userStudy.setProvinces(myLocation.getCity());
			userStudy.setArea(myLocation.getDistrict());
			break;
		case Type_NewReg:
			UserStudy mTmpUserStudy_Reg = new UserStudy();
			mTmpUserStudy_Reg.setUserName(TextUtils.isEmpty(username)?null:username);
			mTmpUserStudy_Reg.setMD5UserPass(MyHttpClient.getMD5((mEdit_Password.getText().toString().trim())));
			mTmpUserStudy_Reg.setNickName(mEdit_NickName.getText().toString().trim());
			mTmpUserStudy_Reg.setStudyName(mTmpUserStudy_Reg.getNickName() + "的书房");
			mTmpUserStudy_Reg.setAccountType("0");
			mTmpUserStudy_Reg.setSex("3");
			mTmpUserStudy_Reg.setSignature("要读的书太多，没时间写签名!");
			mTmpUserStudy_Reg.setVersion(MyApplicationUtil.getVersionName());
			mTmpUserStudy_Reg.setCountry(myLocation.getCountry());
			mTmpUserStudy_Reg.setProvinces(myLocation.getCity());
			mTmpUserStudy_Reg.setArea(myLocation.getDistrict());

			userStudyEntity.setUserStudy(mTmpUserStudy_Reg);
			break;
		}
		registerUserStudy(userStudyEntity);
	}

	/**
	 * <pre>
	 * 注册用户
	 */
	public void registerUserStudy(UserStudyEntity userStudyEntity) {
		StringEntity entity;
		try {
			// The entity goes out as UTF-8 JSON. Only an encoding failure is caught, and that just
			// prints the trace.
			String json = new Gson().toJson(userStudyEntity);
			entity = new StringEntity(json, HTTP.UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			MyHttpClient.post_json(RegisterActivity.this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/NewRegUserStudy/"), entity,
					"application/json", getResponseHandler_Register(userStudyEntity));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Register(final UserStudyEntity userStudyEntity) {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(RegisterActivity.this, BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);

				try {
					// Success needs code "10000" and a non-empty token. The token is then stored
					// both as the entity's token and as its user ID.
					if (baseJson.getCode().equals("10000") && !TextUtils.isEmpty(baseJson.getToken())) {
						userStudyEntity.setToken(baseJson.getToken());
						userStudyEntity.getUserStudy().setUserID(baseJson.getToken());
						TaskGuide.Yichi = "1";
						// Third-party users are signed in straight away. Others log in with the
						// name and hashed password just sent, and the login reply opens the main
						// screen.
						if (Type == Type_New3rdSource) {
							//umeng login user
							MobclickAgent.onProfileSignIn(baseJson.getToken());
							// finish() only marks the activity to close, so the lines after it
							// still save the account and start the main screen.
							RegisterActivity.this.finish();
							saveMyFeimangAccount(userStudyEntity);
							startMainTabActivity();
						} else {
							login();
						}

					} else if (baseJson.getCode().equals("10003")) {
						Toast.makeText(RegisterActivity.this, "用户昵称存在", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(
								RegisterActivity.this,
								"baseJson.getCode():" + baseJson.getCode()
										+ "注册发生错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * <pre>
	 * 登录
	 */
	private void login() {
			// Fills the three numbered placeholders with the stored account name, the MD5 password
			// set in doRegister and a timestamp from MyApplicationUtil.
			String	url = String.format( MyHttpClient.getAbsoluteUrlWithSign( "/api/FM_UserStudy/Login?username=%1$s&userpass=%2$s&datetime_deprecated=%3$s"),
					userStudyEntity.getUserStudy().getUserName(), userStudyEntity.getUserStudy().getMD5UserPass(), MyApplicationUtil.getTimeStampStr());

		MyHttpClient.get(RegisterActivity.this, url, null, null, getResponseHandler_Login());
	}

	/**
	 * <pre>
	 * 登录服务回调
	 *
	 * @return
	 */
	private MySimpleJsonHttpResponseHandler<UserStudyEntity> getResponseHandler_Login() {
		// The dialog appears when the handler is built, just before the GET is issued; onFailure
		// closes it and shows the status code.
		MyProgressDialogUtil.showProgressDialog(RegisterActivity.this,null,null);
		return new MySimpleJsonHttpResponseHandler<UserStudyEntity>(RegisterActivity.this, UserStudyEntity.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					UserStudyEntity errorResponse) {
				MyProgressDialogUtil.dismissDialog();
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				MyToast.show_SHORT(RegisterActivity.this, "登录失败statusCode:--->" + statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserStudyEntity response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				try {
					// A reply without a user ID means the login was refused. Otherwise the user ID
					// doubles as the token, as in the registration handler.
					if (response.getUserStudy() != null && !TextUtils.isEmpty(response.getUserStudy().getUserID())) {
						response.setToken(response.getUserStudy().getUserID());
						//umeng login
						MobclickAgent.onProfileSignIn(response.getUserStudy().getUserID());
						RegisterActivity.this.finish();
						saveMyFeimangAccount(response);
						startMainTabActivity();
					} else {
						Toast.makeText(RegisterActivity.this, "账号或密码错误!", Toast.LENGTH_SHORT).show();
					}
				} catch (NullPointerException e) {
					// A null somewhere in the reply gets the same wrong-credentials toast as an
					// empty user ID.
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "账号或密码错误!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
	}

	/**
	 * <pre>
	 * 存储数据
	 *
	 * @param userStudyEntity
	 */
	private void saveMyFeimangAccount(UserStudyEntity userStudyEntity) {
		// Clears the shared account before filling it, so no field from an earlier account
		// survives.
		MyFeimangAccount myFeimangAccount = MyApplicationUtil.getMyFeimangAccount();
		myFeimangAccount.clear();
		myFeimangAccount.setUserStudyEntity(userStudyEntity);
		myFeimangAccount.setAccountType(userStudyEntity.getUserStudy().getAccountType());
		myFeimangAccount.setUid(userStudyEntity.getUserStudy().getThirdUserID());
		// Falls back to the user ID when the entity's token is null.
		myFeimangAccount.setToken(userStudyEntity.getToken() == null ? userStudyEntity.getUserStudy().getUserID() : userStudyEntity.getToken());
		MyApplicationUtil.saveMyFeimangAccount();
		// Reports the sign-in to analytics with the account type as provider and the user ID.
		MobclickAgent.onProfileSignIn(userStudyEntity.getUserStudy().getAccountType(), userStudyEntity.getUserStudy().getUserID());
	}

	private void startMainTabActivity() {
		// The chat login returns at once and its callback finishes this activity later. The home
		// index is written to the static default page before the tabs are started.
		loginEMChat();
		MainTabActivity.mDefaultPage = MainTabActivity.mIndex_Home;
		Intent intent = new Intent(this,MainTabActivity.class);
		startActivity(intent);
	}

	/**
	 * <pre>
	 * 登录环信账号
	 */
	private void loginEMChat() {
		// The saved account token is used as the chat user name, so saveMyFeimangAccount must run
		// before this call.
		EMChatManager.getInstance().login(MyApplicationUtil.getMyFeimangAccount().getToken(),
				"123456", getEMCallBack());// 登录服务
	}

	/**
	 * <pre>
	 * 环信登录回调
	 */
	private EMCallBack getEMCallBack() {

		return new EMCallBack() {

			@Override
			public void onSuccess() {
				// The callback switches to the UI thread before touching the activity. Success and
				// error both initialize chat and finish; the error path finishes in finally, so
				// the screen closes even if the init or the toast throws.
				RegisterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initEMChat();
						RegisterActivity.this.finish();
					}

				});
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int error, String arg1) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							initEMChat();
							Toast.makeText(RegisterActivity.this, "RegisterActivity:环信没有注册",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							RegisterActivity.this.finish();
						}
					}
				});
			}
		};
	}

	/**
	 * <pre>
	 * 初始化环信
	 */
	private void initEMChat() {
		// Loads stored conversations, then marks the chat SDK app as initialized; both login
		// callbacks run this before finishing.
		EMChatManager.getInstance().loadAllConversations();
		EMChat.getInstance().setAppInited();
	}
}
