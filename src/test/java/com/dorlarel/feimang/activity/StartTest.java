/*
 * Robolectric tests that drive the app from its start screen (AdvertisingActivity) into the main
 * tabs by three routes: a saved account, Douban sign-in and QQ sign-in. They then check tab
 * switching, the exit prompt on back, and the logout that follows an HTTP 401. Each test gets an
 * ApiStandIn from Api.fresh() and gives it JSON answers per path. It then drives the activities
 * and afterwards reads what the app sent through api.last(path) and what it saved through
 * MyApplicationUtil. signIn is the shared setup that most tests call before building any activity.
 */
package com.dorlarel.feimang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorlarel.feimang.Api;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void savedAccountOpensMainTabsLoadsProfileAndUploadsLocation() {
		final ApiStandIn api = Api.fresh();
		// signIn runs before any activity is built, so the saved token and the canned answers are
		// already in place when the start screen starts.
		signIn(api);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
		// Advances the main looper's clock by five seconds, so any timed step the start screen
		// queued runs before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		// The main tabs are built from the very intent the start screen sent, so any extras it
		// carries reach them.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Both the coordinate upload and the nickname from signIn's GetUserStudy answer arrive
		// asynchronously, so the wait holds out for both.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_Local/AddCoordinate") != null && "读书人".equals(MyApplicationUtil.getMyFeimangAccount().getNickName());
			}
		});
		assertTrue(api.last("api/FM_Local/AddCoordinate").body.contains("\"lat\":31.2"));
		// The current child comes from the group's LocalActivityManager; the cast fails unless the
		// home screen is the page showing.
		HomeActivity_v2 home = (HomeActivity_v2) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("读书人", ((TextView) home.findViewById(R.id.nickname)).getText().toString());
	}

	@Test
	public void doubanLoginRegistersANewUserAndOpensMainTabs() {
		final ApiStandIn api = Api.fresh();
		// The Douban web and API addresses both point at the same local server as feimang.api, so
		// the token, user-info and app calls are all recorded in api.
		System.setProperty("feimang.douban.www", System.getProperty("feimang.api"));
		System.setProperty("feimang.douban.api", System.getProperty("feimang.api"));
		// The token exchange yields user id 42. IsThirdUserExist/42 answering Code 10000 sends the
		// app to register, using the profile from v2/user/~me. Registration returns the token
		// newtok.
		api.answer("service/auth2/token", "{\"access_token\":\"at\",\"douban_user_id\":\"42\"}");
		api.answer("api/UserStudy/IsThirdUserExist/42", "{\"Code\":\"10000\"}");
		api.answer("v2/user/~me", "{\"uid\":\"42\",\"name\":\"豆友\",\"avatar\":\"http://127.0.0.1/a.jpg\",\"loc_name\":\"北京\"}");
		api.answer("api/UserStudy/NewRegUserStudy/", "{\"Code\":\"10000\",\"Token\":\"newtok\"}");

		final AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
		assertEquals(View.VISIBLE, ad.findViewById(R.id.thirdAuthorityLayout).getVisibility());
		ad.findViewById(R.id.douban).performClick();
		// Clicking Douban starts DoubanActivity for a result; it is built from that same intent so
		// it sees what the start screen asked for.
		ShadowActivity.IntentForResult forResult = shadowOf(ad).getNextStartedActivityForResult();
		DoubanActivity douban = Robolectric.buildActivity(DoubanActivity.class, forResult.intent).setup().get();
		WebView web = (WebView) douban.findViewById(R.id.WebView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sns.whalecloud.com/douban/callback?code=abc");
		assertTrue(douban.isFinishing());
		// Separately built activities don't pass results to each other, so the Douban result is
		// handed back to the start screen by hand.
		shadowOf(ad).receiveResult(forResult.intent, shadowOf(douban).getResultCode(), shadowOf(douban).getResultIntent());

		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ad.isFinishing();
			}
		});
		assertTrue(api.last("service/auth2/token").body.contains("code=abc"));
		assertTrue(api.last("api/UserStudy/NewRegUserStudy/").body.contains("\"NickName\":\"豆友\""));
		assertEquals(MainTabActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		MyFeimangAccount account = MyApplicationUtil.getMyFeimangAccount();
		assertEquals("newtok", account.getToken());
		assertEquals("42", account.getUid());
		assertEquals("1", account.getAccountType());
	}

	@Test
	public void qqLoginGoesStraightInOrRegistersWithTheQqProfile() {
		ApiStandIn api = Api.fresh();
		// The QQ login reads its openid, token and profile from these stub.qq properties; the
		// finally block clears them so later tests start without them.
		System.setProperty("stub.qq.openid", "QQ9");
		System.setProperty("stub.qq.access_token", "qat");
		System.setProperty("stub.qq.user.nickname", "企鹅");
		System.setProperty("stub.qq.user.gender", "女");
		System.setProperty("stub.qq.user.province", "广东");
		try {
			// a registration the server refuses (no token) saves no account and stays here
			api.answer("api/UserStudy/IsThirdUserExist/QQ9", "{\"Code\":\"10000\"}");
			// Code 20000 with no Token is a refused registration: the test expects the toast
			// "注册失败", the start screen still open and no saved account.
			api.answer("api/UserStudy/NewRegUserStudy/", "{\"Code\":\"20000\"}");
			AdvertisingActivity refused = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
			refused.findViewById(R.id.qq).performClick();
			Api.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return "注册失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			assertFalse(refused.isFinishing());
			assertFalse(MyApplicationUtil.isMyFeimangAccountExist());

			api = Api.fresh();
			api.answer("api/UserStudy/IsThirdUserExist/QQ9", "{\"Code\":\"10001\",\"Token\":\"qtok\"}");
			assertEquals(MainTabActivity.class.getName(), qqLogin().getComponent().getClassName());
			assertNull(api.last("api/UserStudy/NewRegUserStudy/"));
			assertEquals("qtok", MyApplicationUtil.getMyFeimangAccount().getToken());
			assertEquals("4", MyApplicationUtil.getMyFeimangAccount().getAccountType());

			// The same server is reused here. Code 10000 now forces a registration, whose body
			// must carry the QQ profile: gender "女" is sent as Sex "2".
			api.answer("api/UserStudy/IsThirdUserExist/QQ9", "{\"Code\":\"10000\"}");
			api.answer("api/UserStudy/NewRegUserStudy/", "{\"Code\":\"10000\",\"Token\":\"newq\"}");
			assertEquals(MainTabActivity.class.getName(), qqLogin().getComponent().getClassName());
			String body = api.last("api/UserStudy/NewRegUserStudy/").body;
			// The body is the failure message, so a mismatch shows what the app actually sent.
			assertTrue(body, body.contains("\"NickName\":\"企鹅\"") && body.contains("\"Sex\":\"2\"") && body.contains("\"Provinces\":\"广东\"") && body.contains("\"ThirdUserID\":\"QQ9\""));
			assertEquals("newq", MyApplicationUtil.getMyFeimangAccount().getToken());
			assertEquals("QQ9", MyApplicationUtil.getMyFeimangAccount().getUid());
		} finally {
			for (String key : new String[] { "openid", "access_token", "user.nickname", "user.gender", "user.province" }) {
				System.clearProperty("stub.qq." + key);
			}
		}
	}

	/**
	 * Builds a new start screen, clicks QQ, waits until it finishes and returns the intent it
	 * started; the caller checks the target.
	 */
	private static Intent qqLogin() {
		final AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
		ad.findViewById(R.id.qq).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ad.isFinishing();
			}
		});
		return shadowOf(ad).getNextStartedActivity();
	}

	@Test
	public void eachTabButtonShowsItsScreen() {
		signIn(Api.fresh());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Parallel arrays: clicking buttons[i] must show screens[i]. Each click switches away from
		// the tab the previous one opened, which also exercises hiding.
		int[] buttons = { R.id.takebooks, R.id.view, R.id.taoshu, R.id.home };
		Class<?>[] screens = { BookTakesActivity.class, TabBookFriendView.class, TaoshuActivity.class, HomeActivity_v2.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Lets work queued by the click run before the current child is read.
			shadowOf(Looper.getMainLooper()).idle();
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			// isShown holds only if the child's decor view sits visible in the tab content;
			// ShadowTabHostWithIntents adds it there and hides the other tabs.
			assertTrue(shown.getWindow().getDecorView().isShown());
			assertTrue(main.findViewById(buttons[i]).isSelected());
		}
	}

	@Test
	public void backAsksBeforeExiting() {
		signIn(Api.fresh());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Back is pressed on the child activity, not on the tab host, and must still raise the
		// exit prompt.
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗?", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("确认", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
		// The negative button must close the prompt and leave the main tabs running.
		dialog.findViewById(R.id.btn_neg).performClick();
		assertTrue(!dialog.isShowing());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void http401FromMyShelvesOrMyPhotosLogsOutKeepingTheAccountType() {
		// Each endpoint fails alone, each on a fresh server, so either one must trigger the logout
		// by itself.
		for (String failing : new String[] { "api/FM_UserBook/GetUserStudyTagBooks", "api/FM_BookPhotograph/GetBookPhotographList" }) {
			ApiStandIn api = Api.fresh();
			// Account type "4" is set beforehand so the test can show that logout clears the token
			// but keeps the type.
			MyApplicationUtil.getMyFeimangAccount().setAccountType("4");
			signIn(api);
			// status keeps signIn's JSON body for that path but sends it with HTTP 401.
			api.status(failing, 401);
			Robolectric.buildActivity(MainTabActivity.class).setup();
			Api.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing();
				}
			});
			android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("您的认证时期失效,请重新登录！", shadowOf(dialog).getMessage().toString());
			dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The login screen is started from the application context, so it is read from the
			// application's shadow.
			assertEquals(LoginORRegisterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			assertNull(MyApplicationUtil.getMyFeimangAccount().getToken());
			assertEquals("4", MyApplicationUtil.getMyFeimangAccount().getAccountType());
		}
	}

	private static void signIn(ApiStandIn api) {
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"ID\":\"7\"},\"Token\":\"tok\"}");
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
		// mDefaultPage is static and outlives a test, so it is reset here to keep the opening tab
		// the same in every test.
		MainTabActivity.mDefaultPage = 0;
	}
}
