/*
 * Hosts the app's four main screens as tabs in a TabHost and keeps a row of bottom buttons in step
 * with the current tab. It also runs start-up work: loading the user's study data, uploading one
 * location fix, and showing the new-user or daily check-in guide. onCreate fetches user data,
 * starts location and builds the tabs; onResume then applies the page requested through the static
 * mDefaultPage or the intent's "extra" value. The exit and forced-logout dialogs end the session,
 * and logout clears the stored account except its account type and returns to the login screen.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.ActivityDestroyTabActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.MyLocation;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.ChannelUtil;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.TaskGuide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

@SuppressWarnings("deprecation")
public class MainTabActivity extends ActivityDestroyTabActivity implements
		View.OnClickListener, AMapLocationListener {
	private TabHost mTabHost;
	public static final int RequestCode = 143333;
	/**
	 * Tab to apply on the next onResume, or -1 for none; it is public and static, so it is shared
	 * across instances. Its initial value of 0 makes the first resume select Home.
	 */
	public static int mDefaultPage;
	/**
	 * These indices match the order in which initView adds tabs, not the numbers in the tab tags.
	 */
	public static int mIndex_Home = 0;
	public static int mIndex_TakeBooks = 1;
	public static int mIndex_BookFriend = 2;
	public static int mIndex_Taoshu = 3;

	private View mBtn_View;
	private View mBtn_Home;
	private View mBtn_TakeBooks;
	private View mBtn_Taoshu;
	/**
	 * Guards showExitDialog2 so only one forced-logout dialog is open at a time; it is cleared
	 * when that dialog is dismissed.
	 */
	private static boolean isShowing = false;
	private TaskGuide mTaskGuide;
	private String mUid;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(requestCode);
		// Forwards the result to the Umeng SSO handler registered for this request code, if there
		// is one, before normal handling.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MainTabActivityonCreate",
				"sssssssssssss" + ChannelUtil.getChannel(this));
		getUserData();
		initLocate();
		initView();

	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	public void initGuideAndCheckIn() {
		mTaskGuide = TaskGuide.getInstance(this);

		// At most one guide is shown: the new-user task entrance when TaskGuide reports it was
		// displayed, otherwise the daily check-in prompt.
		if (mTaskGuide.displayGuideIfNeed_UserNewTaskEntrance()) {
			android.util.Log.e("新手任务", "新手任务");
		} else {
			// 每日签到
			if (mTaskGuide.displayGuide_UserCheckins(false)) {
				android.util.Log.e("qiandao", "qiandao");
			}
		}
	}

	// 获取用户书房数据
	private void getUserData() {
		// The account token serves as the user id in the study URL.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();

		final String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetUserStudy/"
						+ mUid);
		MyHttpClient.get(this, url, null, null,
				new MySimpleJsonHttpResponseHandler_Refresh<UserStudyEntity>(
						UserStudyEntity.class) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserStudyEntity errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								rawJsonData, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserStudyEntity response) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								response);
						// Stores the fetched study data in the saved account before the home tab
						// reads it again.
						MyApplicationUtil.updateToMyFeimangAccount(response);
						// The home tab shows the saved nick and head at once.
						HomeActivity_v2 home = (HomeActivity_v2) getLocalActivityManager().getActivity("tab1");
						// getActivity returns null until the activity for tag "tab1" has been
						// started, and in that case the refresh is skipped.
						if (home != null) {
							home.showUserInfo();
						}
					}

				});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();

		// -1 means no pending page, so the intent's "extra" is read once and then overwritten with
		// -1; a later resume with the same intent does not switch tabs again. Example: with
		// mDefaultPage at -1 and an extra of 2, resume reads 2, selects BookFriend and resets
		// mDefaultPage to -1.
		if (mDefaultPage == -1) {
			Intent intent = getIntent();
			mDefaultPage = intent.getIntExtra("extra", mDefaultPage);
			intent.putExtra("extra", -1);
		}
		android.util.Log.e("maintabactivityonResume", "mDefaultPage"
				+ mDefaultPage);

		// The guides appear only when this resume is applying the Home page.
		if (mDefaultPage == 0) {
			initGuideAndCheckIn();
		}

		// A value outside 0 to 3 is ignored and stays pending; a valid one is consumed by
		// resetting it to -1.
		if (mDefaultPage >= 0 && mDefaultPage <= 3) {
			mTabHost.setCurrentTab(mDefaultPage);
			setSelectTab(mDefaultPage);
			mDefaultPage = -1;
		}

	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the location client created in initLocate.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		super.onDestroy();
	}

	private void initLocate() {
				locationClient = new AMapLocationClient(getApplicationContext());
				locationOption =  new AMapLocationClientOption();
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// Updates are continuous, but onLocationChanged stops the client after the first
				// usable fix, so only one coordinate is uploaded per start.
				locationOption.setOnceLocation(false);
			    locationClient.setLocationOption(locationOption);   
				locationClient.startLocation();
				locationClient.setLocationListener(this);
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Error code 0 marks a usable fix; other callbacks are ignored and the client keeps
		// locating.
		if (loc != null && loc.getErrorCode() == 0) {
			// Copies the fix into the object returned by MyApplicationUtil.getMyLocation().
			MyLocation myLoc = MyApplicationUtil.getMyLocation();
			myLoc.setCountry(loc.getCountry());
			myLoc.setProvince(loc.getProvince());
			myLoc.setCity(loc.getCity());
			myLoc.setDistrict(loc.getDistrict());
			myLoc.setLatitude(loc.getLatitude());
			myLoc.setLongitude(loc.getLongitude());
			locationClient.stopLocation();
			AddCoordinate(loc.getLatitude(), loc.getLongitude());
		}
		
		
	}

	/**
	 * 将坐标上传服务器
	 */
	private void AddCoordinate(double latitude, double longitude) {
		// Builds the JSON {"userid": token, "Location": {"lat": ..., "lon": ...}}; only the base
		// refresh handler deals with the response.
		Map<String, Object> postDatas = new HashMap<String, Object>();
		Map<String, Object> postDatas_Amap = new HashMap<String, Object>();
		postDatas_Amap.put("lat", latitude);
		postDatas_Amap.put("lon", longitude);
		postDatas.put("userid", MyApplicationUtil.getMyFeimangAccount()
				.getToken());
		postDatas.put("Location", postDatas_Amap);
		StringEntity entity;
		try {
			entity = new StringEntity(new Gson().toJson(postDatas), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient
					.post_json(
							this,
							MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Local/AddCoordinate"),
							entity, "application/json",
							new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(
									BaseJson.class) {
							});
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

	}

	private void initView() {
		setContentView(R.layout.activity_maintab);
		mTabHost = getTabHost();

		// Tag names do not follow the order: tab1 is index 0, tab3 index 1, tab2 index 2 and tab4
		// index 3, and getUserData finds the home tab by its tag.
		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator("Home")
				.setContent(new Intent(MainTabActivity.this,
						HomeActivity_v2.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab3")
				.setIndicator("BookTakes")
				.setContent(new Intent(MainTabActivity.this,
						BookTakesActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator("BookFriend")
				.setContent(
						new Intent(MainTabActivity.this, TabBookFriendView.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("tab4")
				.setIndicator("Taoshu")
				.setContent(
						new Intent(MainTabActivity.this, TaoshuActivity.class)));

		mBtn_View = findViewById(R.id.view);
		mBtn_Home = findViewById(R.id.home);
		mBtn_Taoshu = findViewById(R.id.taoshu);
		mBtn_TakeBooks = findViewById(R.id.takebooks);

	}

	public void setSelectTab(int index) {
		// Selects only the button for the given index and clears the rest; an index outside 0 to 3
		// clears all four.
		mBtn_Home.setSelected(index == mIndex_Home);
		mBtn_TakeBooks.setSelected(index == mIndex_TakeBooks);
		mBtn_View.setSelected(index == mIndex_BookFriend);
		mBtn_Taoshu.setSelected(index == mIndex_Taoshu);
	}

	@Override
	public void onBackPressed() {
		android.util.Log.e("退出maintabactivity", "退出maintabactivity");
		// Back never leaves the screen directly; it always asks for exit confirmation.
		MainTabActivity.this.showExitDialog(this);
	}

	/**
	 * 弹出对话框退出程序
	 * 
	 * @param context
	 */
	public void showExitDialog(Context context) {
		android.util.Log.e("退出maintabactivity", "退出maintabactivity");
		new AlertDialog(MainTabActivity.this).builder().setTitle("提示")
				.setMsg("确定要退出吗?").setNegativeButton("取消", null)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm finishes all tracked activities, logs out of the chat service,
						// reports the process end to analytics and then ends the process.
						MyApplicationUtil.finishAllActivity();
						EMChatManager.getInstance().logout();
						MainTabActivity.this.finish();
						MobclickAgent
								.onKillProcess(MainTabActivity.this.getApplicationContext());

						System.exit(0);
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}).show();
	}

	/**
	 * 弹出提示, 关闭后退出登录
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static synchronized void showExitDialog2(final Context context,
			String msg) {
		// The static synchronized method and the flag keep repeated calls from stacking dialogs; a
		// call made while one is showing is dropped.
		if (!isShowing) {
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
			isShowing = true;

			dialog.setTitle("提示").setMessage(msg)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Logout runs on any dismissal, including the Confirm button, which only dismisses the
			// dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					isShowing = false;
					logout(context);
				}
			});
			dialog.show();

		}
	}

	public static void logout(Context context) {
		// The account type is read before clear and restored after it, so it alone survives
		// logout; the token is set to null before the account is saved.
		String accountType = MyApplicationUtil.getMyFeimangAccount().getAccountType();
		MyApplicationUtil.getMyFeimangAccount().clear();
		MyApplicationUtil.getMyFeimangAccount().setToken(null);
		MyApplicationUtil.getMyFeimangAccount().setAccountType(accountType);
		MyApplicationUtil.saveMyFeimangAccount();
		context.startActivity(new Intent(context,
				LoginORRegisterActivity.class));
		// The caller is finished only when it is an Activity; any other context just starts the
		// login screen.
		if (context instanceof Activity)
			((Activity) context).finish();
		MyApplicationUtil.finishAllActivity();
		EMChatManager.getInstance().logout();
		MyApplication.mApplication.logoutJPushService();

	}

	public void onClick(View v) {
		// Each bottom button switches the tab and its highlight together, as onResume does for
		// mDefaultPage.
		switch (v.getId()) {
		case R.id.home:
			mTabHost.setCurrentTab(mIndex_Home);
			setSelectTab(mIndex_Home);
			break;
		case R.id.taoshu:
			mTabHost.setCurrentTab(mIndex_Taoshu);
			setSelectTab(mIndex_Taoshu);
			break;
		case R.id.takebooks:
			mTabHost.setCurrentTab(mIndex_TakeBooks);
			setSelectTab(mIndex_TakeBooks);

			break;
		case R.id.view:
			mTabHost.setCurrentTab(mIndex_BookFriend);
			setSelectTab(mIndex_BookFriend);
			break;
		}

	}
}
