/*
 * Robolectric tests drive the account screens by typing into fields and clicking. Those screens
 * are ID login, two third-party sign-ins, registration, password reset by SMS and the old e-mail
 * login. The tests then check the requests recorded by api, toasts, dialogs, started activities
 * and the account saved in the application. Each test registers server answers on api before
 * acting. After a click, the helper callables started, toast and asked become conditions handed to
 * Api.idleUntil. setUp and tearDown reset static and JVM-wide state that would otherwise carry
 * from one test to the next.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AgreementActivity;
import com.dorlarel.feimang.activity.LoginActivity;
import com.dorlarel.feimang.activity.LoginORRegisterActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.RegisterActivity;
import com.dorlarel.feimang.activity.user_forgetpwd;
import com.dorlarel.feimang.activity.user_setpwd;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.sms.SMSManager;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.easemob.chat.EMChatManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Successful login answer: the tests expect UserID to become the saved token, and LoginDate to
	 * set the clock that later signs follow.
	 */
	private static final String LOGIN_OK = "{\"UserStudy\":{\"UserID\":\"u42\",\"NickName\":\"读书人\"},\"LoginDate\":\"1700000000\"}";

	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		api = Api.fresh();
		// Static fields keep their values across tests in one JVM, so the default tab is reset and
		// an assertion on it sees only what the current test set.
		MainTabActivity.mDefaultPage = -1;
		// Also static, so each test starts RegisterActivity in the new-registration type whatever
		// an earlier test left.
		RegisterActivity.Type = RegisterActivity.Type_NewReg;
		// SMSManager is one instance for the whole JVM: a countdown left by an earlier test (its ticks die with that
		// test's looper) would keep the send button disabled.
		Field last = SMSManager.class.getDeclaredField("mLastTime");
		last.setAccessible(true);
		last.setInt(SMSManager.getInstance(), 0);
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide: the sign-in tests set stub.umeng.* values, which an
		// unrelated later test would otherwise still see. stringPropertyNames returns a separate
		// set, so clearing properties inside the loop does not disturb the iteration.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("stub.umeng.")) {
				System.clearProperty(name);
			}
		}
	}

	/**
	 * Throws ClassCastException if the id names a view that is not an EditText, or
	 * NullPointerException if the activity has no such view.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Uses peekNextStartedActivity, which leaves the intent queued, so a test can still take it
	 * with getNextStartedActivity afterwards. Only the next intent is checked, so an earlier one
	 * left unconsumed hides later ones.
	 */
	private static Callable<Boolean> started(final Activity a, final Class<?> cls) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(a).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(cls.getName());
			}
		};
	}

	/**
	 * Compares with the latest toast only; an older toast with the same text does not count.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Not static because it reads this test's api; true once a request for the path was recorded.
	 */
	private Callable<Boolean> asked(final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		};
	}

	/**
	 * Depth-first search of the view tree: true if any TextView, buttons included, contains the
	 * text as a substring.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes. BigInteger(1, …) reads the digest as positive and
	 * %032x pads with leading zeros, so a digest starting with byte 0x0f still gives 32 digits
	 * beginning 0f. Failures become AssertionError so callers need no throws clause.
	 */
	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The code the SMS stand-in logged last. */
	private static String smsCode() {
		// Returns the last four characters of the last SMSSDK message. This throws
		// IndexOutOfBoundsException when nothing was logged, so callers first wait for a log
		// entry.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 4);
	}

	/** Job 5: ID and password login. */
	@Test
	public void loginWithIdAndPasswordSavesAccountAndOpensMainTabs() {
		api.answer("api/FM_UserStudy/Login", LOGIN_OK);
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		type(login, R.id.edit_userAccount, "reader");
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.imgbtn_login).performClick();
		Api.idleUntil(started(login, MainTabActivity.class));

		// the password goes as its MD5; the sign is the MD5 of the path and the datetime sent with it
		String query = api.last("api/FM_UserStudy/Login").query;
		// Fixed order: username, the MD5 of the password, then datetime_deprecated; sending the
		// plain password would fail this prefix.
		assertTrue(query.startsWith("username=reader&userpass=" + md5("secret1") + "&datetime_deprecated="));
		// The sign and the datetime it was built from are both read from the query, so the check
		// holds whatever time the login used.
		Matcher sign = Pattern.compile("sign=([0-9a-f]{32})&datetime=(\\d+)").matcher(query);
		assertTrue(query, sign.find());
		assertEquals(md5("/api/FM_UserStudy/Login" + sign.group(2)), sign.group(1));

		// the account is saved to its file and loads again; later signs follow the server's clock (LoginDate)
		MyApplicationUtil.getMyApplication().myFeimangAccount = null;
		assertEquals("u42", MyApplicationUtil.getMyFeimangAccount().getToken());
		// ID-and-password login stores type "0"; the WeChat sign-in test expects "2".
		assertEquals("0", MyApplicationUtil.getMyFeimangAccount().getAccountType());
		Matcher later = Pattern.compile("datetime=(\\d+)").matcher(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_X/Y"));
		assertTrue(later.find());
		// A fresh sign's datetime must lie within 60 of the LoginDate in LOGIN_OK, not near the
		// test machine's clock.
		assertTrue(Math.abs(Long.parseLong(later.group(1)) - 1700000000L) < 60);
		assertEquals(MainTabActivity.mIndex_Home, MainTabActivity.mDefaultPage);
		assertEquals("u42", EMChatManager.getInstance().getCurrentUser());
		assertTrue(login.isFinishing());
	}

	/** Job 5: the login button waits for both fields; a wrong password is refused with the screen's message. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		api.answer("api/FM_UserStudy/Login", "{\"Code\":\"10002\",\"Msg\":\"密码错误\"}");
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		type(login, R.id.edit_userAccount, "reader");
		// With only the account typed the login button stays disabled; typing the password enables
		// it.
		assertFalse(login.findViewById(R.id.imgbtn_login).isEnabled());
		type(login, R.id.edit_password, "wrong");
		assertTrue(login.findViewById(R.id.imgbtn_login).isEnabled());
		login.findViewById(R.id.imgbtn_login).performClick();
		// The expected toast is the screen's own text, not the Msg in the answer.
		Api.idleUntil(toast("飞芒号或密码错误!"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplicationUtil.isMyFeimangAccountExist());
	}

	/** Job 6: WeChat sign-in (refused while the client is missing) of a known user (IsWXUserExist) opens the Taoshu tab. */
	@Test
	public void weixinLoginOfKnownUserOpensMainTabs() {
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		// The first click comes before the package is installed and only toasts. Installing the
		// package through the shadow package manager then lets the second click proceed.
		login.findViewById(R.id.login_weixin).performClick();
		assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
		android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		// The query below carries these values; tearDown clears them.
		System.setProperty("stub.umeng.weixin.uid", "openid1");
		System.setProperty("stub.umeng.weixin.unionid", "union1");
		api.answer("api/FM_UserStudy/IsWXUserExist", "{\"Code\":\"10001\",\"Token\":\"t9\",\"LoginDate\":\"0\"}");
		login.findViewById(R.id.login_weixin).performClick();
		Api.idleUntil(started(login, MainTabActivity.class));

		assertTrue(api.last("api/FM_UserStudy/IsWXUserExist").query.startsWith("thirduserid=openid1&unionid=union1&sign="));
		assertEquals("t9", MyApplicationUtil.getMyFeimangAccount().getToken());
		// This sign-in stores type "2" and the uid, and chooses the Taoshu tab instead of Home.
		assertEquals("2", MyApplicationUtil.getMyFeimangAccount().getAccountType());
		assertEquals("openid1", MyApplicationUtil.getMyFeimangAccount().getUid());
		assertEquals(MainTabActivity.mIndex_Taoshu, MainTabActivity.mDefaultPage);
	}

	/** Job 6: QQ sign-in of an unknown user (IsThirdUserExist) stays on the login screen with the code's notice. */
	@Test
	public void qqLoginOfUnknownUserIsRefused() {
		// Set before the activity starts; the expected request path ends with this uid.
		System.setProperty("stub.umeng.qq.uid", "qq7");
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		// Waits first for the IsThirdUserExist request, then for the notice; this test registers
		// no answer for that path.
		Api.idleUntil(asked("api/FM_UserStudy/IsThirdUserExist/qq7"));
		Api.idleUntil(toast("由于目前豆瓣授权注册流程正在升级中，未授权过的豆瓣用户无法授权登录，请选用其它方式登录。"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplicationUtil.isMyFeimangAccountExist());
	}

	/** Job 7: register: nick check, name check, NewRegUserStudy, then Login and the main tabs. */
	@Test
	public void registerChecksNickAndNameThenRegistersAndLogsIn() throws Exception {
		api.answer("api/FM_UserStudy/NewRegUserStudy", "{\"Code\":\"10000\",\"Token\":\"u42\"}");
		api.answer("api/FM_UserStudy/Login", LOGIN_OK);
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		// The register intent is taken and passed on, so RegisterActivity gets the same extras a
		// real start would carry.
		login.findViewById(R.id.register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		reg.findViewById(R.id.txt_agreement).performClick();
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		AgreementActivity shown = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
		// The agreement screen must show the user_agreement string in some TextView of its window.
		assertTrue(shows(shown.getWindow().getDecorView(), reg.getString(R.string.user_agreement)));

		type(reg, R.id.edit_userAccount, "reader");
		type(reg, R.id.edit_password, "secret1");
		type(reg, R.id.edit_nickname, "读书人");
		reg.findViewById(R.id.btn_create).performClick();
		Api.idleUntil(started(reg, MainTabActivity.class));

		// The nick is URL-encoded in the path, so Chinese characters appear as %XX sequences.
		assertTrue(api.last("api/FM_UserStudy/IsNickNameExist/" + URLEncoder.encode("读书人", "UTF-8")) != null);
		assertTrue(api.last("api/FM_UserStudy/IsUserNameExist/reader") != null);
		String body = api.last("api/FM_UserStudy/NewRegUserStudy").body;
		assertTrue(body.contains("\"UserName\":\"reader\""));
		assertTrue(body.contains("\"MD5UserPass\":\"" + md5("secret1") + "\""));
		// The study name is built from the nick: 读书人 gives 读书人的书房.
		assertTrue(body.contains("\"StudyName\":\"读书人的书房\""));
		// After registering, the same account and MD5 password are used to log in.
		assertTrue(api.last("api/FM_UserStudy/Login").query.contains("username=reader&userpass=" + md5("secret1")));
		assertEquals("u42", MyApplicationUtil.getMyFeimangAccount().getToken());
		assertEquals(MainTabActivity.mIndex_Home, MainTabActivity.mDefaultPage);
	}

	/** Job 7: a nick with "飞芒", a blank nick, a short name, a taken nick and a taken name are refused. */
	@Test
	public void registerRefusesBadOrTakenNickAndName() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_userAccount, "reader");
		type(reg, R.id.edit_password, "secret1");
		type(reg, R.id.edit_nickname, "飞芒书友");
		reg.findViewById(R.id.btn_create).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().contains("飞芒两字不能出现在昵称当中"));
		dialog.findViewById(R.id.btn_pos).performClick();
		// No request matched the IsNickNameExist pattern, so the 飞芒 check runs before any network
		// call.
		assertNull(api.last("api/FM_UserStudy/IsNickNameExist/*"));

		// A nick of spaces counts as blank; then the three-character account "abc" is refused as
		// too short.
		type(reg, R.id.edit_nickname, "  ");
		reg.findViewById(R.id.btn_create).performClick();
		assertEquals("昵称不能为空,重新输入昵称", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_nickname, "读书人");
		type(reg, R.id.edit_userAccount, "abc");
		reg.findViewById(R.id.btn_create).performClick();
		assertEquals("账号不能过短或为空！", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.edit_userAccount, "reader");
		// Answers are replaced between clicks on the same screen: first the nick is taken, then
		// the nick is free and the name is taken. Each refusal therefore comes from its own check.
		api.answer("api/FM_UserStudy/IsNickNameExist/*", "{\"Code\":\"10001\"}");
		reg.findViewById(R.id.btn_create).performClick();
		Api.idleUntil(toast("该昵称已被占用！"));
		api.answer("api/FM_UserStudy/IsNickNameExist/*", "{\"Code\":\"10000\"}");
		api.answer("api/FM_UserStudy/IsUserNameExist/*", "{\"Code\":\"10001\"}");
		reg.findViewById(R.id.btn_create).performClick();
		Api.idleUntil(toast("该飞芒号已经被占用！"));
		// Neither refusal reaches NewRegUserStudy.
		assertNull(api.last("api/FM_UserStudy/NewRegUserStudy"));
	}

	/** Job 8: forgotten password: phone check, SMS code, new password (UpdatePassWord2), back to login. */
	@Test
	public void resetPasswordBySmsCode() {
		// IsUserPhoneExist answers with a bare number, not JSON. Here "1" lets the code be sent;
		// the next test's "0" refuses it.
		api.answer("api/FM_UserStudy/IsUserPhoneExist", "1");
		LoginORRegisterActivity login = Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
		login.findViewById(R.id.forgetpwd).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		user_forgetpwd forget = Robolectric.buildActivity(user_forgetpwd.class, next).setup().get();
		type(forget, R.id.phonenum, "13800138000");
		forget.findViewById(R.id.sendverfiy).performClick();
		// The code is only found in the SMSSDK log, so the test waits until something is logged
		// before reading it.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowLog.getLogsForTag("SMSSDK").isEmpty();
			}
		});
		assertTrue(api.last("api/FM_UserStudy/IsUserPhoneExist").query.startsWith("phone=13800138000&sign="));
		// After a send the button is disabled until its countdown ends.
		assertFalse(forget.findViewById(R.id.sendverfiy).isEnabled());
		type(forget, R.id.verfiyCode, smsCode());
		forget.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(started(forget, user_setpwd.class));

		user_setpwd set = Robolectric.buildActivity(user_setpwd.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		type(set, R.id.password, "newpass");
		type(set, R.id.confimpwd, "newpass");
		set.findViewById(R.id.btn_submit).performClick();
		Api.idleUntil(started(set, LoginORRegisterActivity.class));
		ApiStandIn.Request sent = api.last("api/FM_UserStudy/UpdatePassWord2");
		// The new password goes by PUT, with the phone and the MD5 of the password in the body.
		assertEquals("PUT", sent.method);
		assertTrue(sent.body.contains("\"Phone\":\"13800138000\""));
		assertTrue(sent.body.contains("\"MD5UserPass\":\"" + md5("newpass") + "\""));
	}

	/** Job 8: an unknown phone, a wrong code, a short or unmatched new password are refused. */
	@Test
	public void resetPasswordRefusesUnknownPhoneWrongCodeAndBadPassword() {
		api.answer("api/FM_UserStudy/IsUserPhoneExist", "0");
		user_forgetpwd forget = Robolectric.buildActivity(user_forgetpwd.class).setup().get();
		type(forget, R.id.phonenum, "13800138000");
		forget.findViewById(R.id.sendverfiy).performClick();
		// With the answer "0" this toast appears and no SMS is logged.
		Api.idleUntil(toast("您的书房没有绑定手机号，请联系客服statusCode:--->0"));
		assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());

		// Same screen with the answer switched to "1", so the second click sends a code.
		api.answer("api/FM_UserStudy/IsUserPhoneExist", "1");
		forget.findViewById(R.id.sendverfiy).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowLog.getLogsForTag("SMSSDK").isEmpty();
			}
		});
		// Types a code that cannot match: any sent code other than 0000 gets 0000, and 0000 gets
		// 1111.
		type(forget, R.id.verfiyCode, smsCode().equals("0000") ? "1111" : "0000");
		forget.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(toast("验证码错误"));
		assertNull(shadowOf(forget).getNextStartedActivity());

		// Builds the set-password screen directly, with the phone in "extra" and 0 in
		// "extra_second", skipping the SMS step.
		Intent setIntent = new Intent(RuntimeEnvironment.getApplication(), user_setpwd.class)
				.putExtra("extra", "13800138000").putExtra("extra_second", 0);
		user_setpwd set = Robolectric.buildActivity(user_setpwd.class, setIntent).setup().get();
		// Five characters are refused even when both fields match; the next pair has a valid
		// length but different text.
		type(set, R.id.password, "short");
		type(set, R.id.confimpwd, "short");
		set.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码长度不小于6", ShadowToast.getTextOfLatestToast());
		type(set, R.id.password, "newpass");
		type(set, R.id.confimpwd, "newpas2");
		set.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// Neither refusal sent UpdatePassWord2.
		assertNull(api.last("api/FM_UserStudy/UpdatePassWord2"));
	}

	/** Job 11: the old e-mail login: UserStudy/Login, account saved, result handed back, main tabs opened. */
	@Test
	public void oldEmailLoginSavesAccountAndOpensMainTabs() {
		api.answer("api/UserStudy/Login", LOGIN_OK);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register intent is consumed here, so the started check after the login click sees
		// MainTabActivity as the next intent, not this one.
		login.findViewById(R.id.regist_feimang_now).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		type(login, R.id.email, "reader@example.com");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		Api.idleUntil(started(login, MainTabActivity.class));

		// The old login sends the password as typed, not its MD5, and URL-encodes the e-mail (@
		// becomes %40).
		assertTrue(api.last("api/UserStudy/Login").query.contains("userpass=secret1"));
		assertTrue(api.last("api/UserStudy/Login").query.contains("username=reader%40example.com"));
		assertEquals("u42", MyApplicationUtil.getMyFeimangAccount().getToken());
		// The screen hands RESULT_OK back to its caller and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	/** Job 11: a malformed e-mail, a short password and a wrong one are refused. */
	@Test
	public void oldEmailLoginRefusesBadEmailShortAndWrongPassword() {
		// An answer with an empty UserStudy counts as a wrong password.
		api.answer("api/UserStudy/Login", "{\"UserStudy\":{}}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email, "reader");
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// "reader" fails the e-mail check and "abc" is too short; both are refused before any
		// request, as the assertNull below confirms.
		assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.email, "reader@example.com");
		type(login, R.id.password, "abc");
		login.findViewById(R.id.login).performClick();
		assertEquals("您输入的密码长度太短", ShadowToast.getTextOfLatestToast());
		assertNull(api.last("api/UserStudy/Login"));
		type(login, R.id.password, "wrong1");
		login.findViewById(R.id.login).performClick();
		Api.idleUntil(toast("邮箱或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyApplicationUtil.isMyFeimangAccountExist());
	}
}
