/*
 * Robolectric tests that drive the settings screens by clicking their views, then check two
 * things: the requests recorded by the ApiStandIn returned from signedIn, and the account and
 * preference state kept in MyApplicationUtil. The helper open builds an activity through its whole
 * lifecycle. The helper next clicks a view, asserts which activity was started and builds that
 * activity from the same intent, so each step is reached the way a user would reach it. The first
 * test reuses one SettingsActivity for every step and logs out last, because logging out clears
 * the token that the earlier steps send.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AboutActivity;
import com.dorlarel.feimang.activity.AccountBindingActivity;
import com.dorlarel.feimang.activity.BlockedPeopleActivity;
import com.dorlarel.feimang.activity.HelpFeedbackActivity;
import com.dorlarel.feimang.activity.ImportDoubanBooksActivity;
import com.dorlarel.feimang.activity.LoginORRegisterActivity;
import com.dorlarel.feimang.activity.PrivacySettingsActivity;
import com.dorlarel.feimang.activity.PushSetActivity;
import com.dorlarel.feimang.activity.SettingsActivity;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.easemob.chat.EMChatManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Stores a signed-in account whose token and user id are "tok", whose uid is "db-1" and whose
	 * account type is the given one, saves it, and then clears the shared preferences editor.
	 * Api.fresh() is called first, so each test gets its own recorder of requests, and each test
	 * calls this before opening any screen.
	 */
	private ApiStandIn signedIn(String accountType) {
		ApiStandIn api = Api.fresh();
		UserStudyEntity entity = new UserStudyEntity();
		entity.setUserStudy(new UserStudy());
		entity.getUserStudy().setUserID("tok");
		entity.setToken("tok");
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.getMyFeimangAccount().setUid("db-1");
		MyApplicationUtil.getMyFeimangAccount().setAccountType(accountType);
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(entity);
		MyApplicationUtil.saveMyFeimangAccount();
		// Clearing runs after the save, so preference keys that later asserts read, such as
		// "PrivateType" in refusedPrivacyLevelKeepsTheOldOne, start out absent and fall back to
		// their defaults.
		MyApplicationUtil.getMyEditor().clear().commit();
		return api;
	}

	/**
	 * setup() runs create, start and resume. A null intent is passed straight to buildActivity for
	 * screens opened without extras.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * The started-activity queue of from is consumed one entry per call, so the assert checks the
	 * activity started by this click. Building c from that same intent keeps whatever extras the
	 * click put on it.
	 */
	private static <T extends Activity> T next(Activity from, int clicked, Class<T> c) {
		from.findViewById(clicked).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return open(c, intent);
	}

	/**
	 * True when the shadow application has a registered receiver matching the chat manager's
	 * new-message broadcast action. This lets the privacy switch be checked by its effect on
	 * registration.
	 */
	private static boolean chatReceiverOn() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Test
	public void pushSwitchPrivacyUnblockBindUnbindAndLogout() {
		final ApiStandIn api = signedIn("0");
		SettingsActivity settings = open(SettingsActivity.class, null);

		final PushSetActivity push = next(settings, R.id.pushset, PushSetActivity.class);
		((SwitchButton) push.findViewById(R.id.ScoreFlgSwitch)).setChecked(true);
		push.findViewById(R.id.back).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_UserStudy/UpdateFm_UserStudyForMap") != null;
			}
		});
		assertTrue(api.last("api/FM_UserStudy/UpdateFm_UserStudyForMap").body.contains("\"ScoreFlg\":1"));
		assertEquals(1, MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getScoreFlg());

		final PrivacySettingsActivity privacy = next(settings, R.id.PrivacySettings, PrivacySettingsActivity.class);
		// The privacy screen opens with "all" selected. Clicking "fans" must send a PUT with
		// PrivateType "2" and move the selection off "all".
		assertTrue(privacy.findViewById(R.id.all).isSelected());
		privacy.findViewById(R.id.fans).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return privacy.findViewById(R.id.fans).isSelected();
			}
		});
		assertEquals("PUT", api.last("api/FM_UserStudy/SetPrivateType").method);
		assertTrue(api.last("api/FM_UserStudy/SetPrivateType").body.contains("\"PrivateType\":\"2\""));
		assertFalse(privacy.findViewById(R.id.all).isSelected());
		// The chat receiver is registered at the start. Unchecking the switch unregisters it and
		// disables chat, and checking it again registers it again.
		assertTrue(chatReceiverOn());
		SwitchButton chat = (SwitchButton) privacy.findViewById(R.id.EMChatSwitch);
		chat.setChecked(false);
		assertFalse(chatReceiverOn());
		assertFalse(MyApplicationUtil.isEMChatEnable());
		chat.setChecked(true);
		assertTrue(chatReceiverOn());

		// Answered before the blocked list opens, so its first fetch shows one row for user 42.
		// Clicking that row's graphStatus view must empty the list and send Formuid=tok (the
		// token) and Screeningid=42.
		api.answer("api/FM_ScreeningFriend/GetScreeningFriendsList", "[{\"UserID\":\"42\",\"NickName\":\"路人\",\"UserHead\":\"\"}]");
		BlockedPeopleActivity blocked = next(privacy, R.id.blockedPeople, BlockedPeopleActivity.class);
		final ListView list = (ListView) blocked.findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		list.getChildAt(0).findViewById(R.id.graphStatus).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertTrue(api.last("api/FM_ScreeningFriend/DeleteScreeningFriend").query.startsWith("Formuid=tok&Screeningid=42"));

		// The QQ sign-in takes its uid and screen name from these system properties, as the
		// asserts on qq-7 and the nickname show. They are cleared after the binding steps so later
		// tests do not see them.
		System.setProperty("stub.umeng.qq.uid", "qq-7");
		System.setProperty("stub.umeng.qq.screen_name", "企鹅");
		AccountBindingActivity binding = next(settings, R.id.AccountBinding, AccountBindingActivity.class);
		final View qq = binding.findViewById(R.id.QQ);
		// The same button binds and then unbinds. After the first click the delete control shows
		// and the binding request carries ThirdUserID qq-7 with AccountType "4". After the second
		// click the bind control shows again and a DELETE request is sent for qq-7.
		binding.findViewById(R.id.qqBinding).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return qq.findViewById(R.id.DeleteBindingThirdUser).isShown();
			}
		});
		String bind = api.last("api/FM_ThirdUser/BindingThirdUser").body;
		assertTrue(bind, bind.contains("\"ThirdUserID\":\"qq-7\"") && bind.contains("\"AccountType\":\"4\""));
		assertEquals("企鹅", ((TextView) qq.findViewById(R.id.Nickname)).getText().toString());
		binding.findViewById(R.id.qqBinding).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return qq.findViewById(R.id.BindingThirdUser).isShown();
			}
		});
		assertEquals("DELETE", api.last("api/FM_ThirdUser/DeleteBindingThirdUser").method);
		assertTrue(api.last("api/FM_ThirdUser/DeleteBindingThirdUser").body.contains("\"ThirdUserID\":\"qq-7\""));
		System.clearProperty("stub.umeng.qq.uid");
		System.clearProperty("stub.umeng.qq.screen_name");

		AboutActivity about = next(settings, R.id.about, AboutActivity.class);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		HelpFeedbackActivity help = next(settings, R.id.help_feedback, HelpFeedbackActivity.class);
		String page = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		// The feedback page must be MyHttpClient.Feedback_S formatted with the token, and it must
		// start at the ApiStandIn base URL.
		assertEquals(String.format(MyHttpClient.Feedback_S, "tok"), page);
		assertTrue(page, page.startsWith(api.getBaseUrl()) && page.endsWith("BookManage/feedback?UserID=tok"));

		// Logging in to chat first gives logout a current chat user to clear.
		EMChatManager.getInstance().login("tok", "pwd", null);
		settings.findViewById(R.id.logout).performClick();
		assertEquals(LoginORRegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(MyApplicationUtil.getMyFeimangAccount().getToken());
		assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void updateTellsOfANewerVersionOrThatThisIsTheLatest() {
		signedIn("0");
		SettingsActivity settings = open(SettingsActivity.class, null);
		// With the property set to "1.0", the same as the shown version, the update check gives a
		// toast and no dialog. With "1.1" it opens a dialog whose message names both versions. The
		// property is cleared right after the second click.
		System.setProperty("stub.update.version", "1.0");
		settings.findViewById(R.id.update).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		System.setProperty("stub.update.version", "1.1");
		settings.findViewById(R.id.update).performClick();
		System.clearProperty("stub.update.version");
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
		assertEquals("最新版本 1.1, 当前版本 1.0", msg.getText().toString());
	}

	@Test
	public void refusedPrivacyLevelKeepsTheOldOne() {
		ApiStandIn api = signedIn("0");
		// This answer carries Code 10001 rather than a success, so the level change is refused.
		// Clicking "all", which is already selected, sends no request at all.
		api.answer("api/FM_UserStudy/SetPrivateType", "{\"Code\":\"10001\",\"Msg\":\"失败\"}");
		final PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class, null);
		privacy.findViewById(R.id.all).performClick();
		assertNull(api.last("api/FM_UserStudy/SetPrivateType"));
		privacy.findViewById(R.id.hideCompletely).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "请求失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure toast the selection stays on "all" and the stored PrivateType stays 0.
		assertTrue(privacy.findViewById(R.id.all).isSelected());
		assertFalse(privacy.findViewById(R.id.hideCompletely).isSelected());
		assertEquals(0, MyApplicationUtil.getMySharedPreferences().getInt("PrivateType", 0));
	}

	@Test
	public void theSignInAccountCannotBeUnbound() {
		// The signed-in account type "4" matches the AccountType of the QQ binding answered here.
		// Clicking that binding must give the refusal toast and send no delete request.
		final ApiStandIn api = signedIn("4");
		api.answer("api/FM_ThirdUser/GetThirdUser", "[{\"AccountType\":\"4\",\"NickName\":\"企鹅\",\"ThirdUserID\":\"qq-7\"}]");
		final AccountBindingActivity binding = open(AccountBindingActivity.class, null);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return binding.findViewById(R.id.QQ).findViewById(R.id.DeleteBindingThirdUser).isShown();
			}
		});
		binding.findViewById(R.id.qqBinding).performClick();
		assertEquals("默认登录账号不能取消绑定", ShadowToast.getTextOfLatestToast());
		assertNull(api.last("api/FM_ThirdUser/DeleteBindingThirdUser"));
	}

	@Test
	public void importDoubanUsesTheDoubanAccountOrADoubanSignIn() {
		// With account type "1", import passes the account uid "db-1" as the extra directly.
		signedIn("1");
		SettingsActivity settings = open(SettingsActivity.class, null);
		settings.findViewById(R.id.importDouban).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ImportDoubanBooksActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("db-1", intent.getStringExtra("extra"));

		// With account type "4", the uid instead comes from the Douban sign-in property ("db-2").
		// The main looper is idled so the started intent is recorded before the property is
		// cleared.
		signedIn("4");
		System.setProperty("stub.umeng.douban.uid", "db-2");
		settings = open(SettingsActivity.class, null);
		settings.findViewById(R.id.importDouban).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		System.clearProperty("stub.umeng.douban.uid");
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(ImportDoubanBooksActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("db-2", intent.getStringExtra("extra"));
	}
}
