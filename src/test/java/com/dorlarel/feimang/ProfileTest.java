/*
 * Runs the profile, password, phone-binding, head-photo and delivery-address screens under
 * Robolectric and checks what they send and show. Each test saves a logged-in account, builds a
 * screen, types and taps, sets answers per server path on `api`, and then checks the recorded
 * requests, toasts, dialogs and saved account fields. A screen opened by another is built by hand
 * from the Intent the first one started. Results go back through receiveResult, because activities
 * built apart are not linked. Static state that outlives a test is reset in setUp, and
 * asynchronous work is awaited by passing small Callable conditions to Api.idleUntil.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.ImprovePersonalInfoActivity;
import com.dorlarel.feimang.activity.ModifyPersonalInfoActivity;
import com.dorlarel.feimang.activity.RegisterActivity;
import com.dorlarel.feimang.activity.User_Address;
import com.dorlarel.feimang.activity.User_Address_new;
import com.dorlarel.feimang.activity.User_ModifyPwd;
import com.dorlarel.feimang.activity.User_bindmobile;
import com.dorlarel.feimang.activity.user_forgetpwd;
import com.dorlarel.feimang.activity.user_setpwd;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.sms.SMSManager;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.TaskGuide;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

/** Job 9: the profile screens (ModifyPersonalInfoActivity and what it opens, ImprovePersonalInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Holds the answers set with answer/status and the requests read back with last; a new one is
	 * taken for every test in setUp, so answers and recorded requests never carry over.
	 */
	private ApiStandIn api;

	@Before
	public void setUp() throws Exception {
		api = Api.fresh();
		// RegisterActivity.Type is static and is changed by the profile screen
		// (thirdPartyAccountAddsIdThenBindsPhone expects Type_Task afterwards). Resetting it here
		// keeps that assertion from passing on a value left by an earlier test.
		RegisterActivity.Type = RegisterActivity.Type_NewReg;
		// Static flag that editProfileUploadsHeadAndSavesNickSexAreaSignature waits to become
		// true; starting from false means only the save under test can satisfy that wait.
		HomeActivity_v2.needFreshUserHead = false;
		// Saves an empty task list so each test starts with no stored task actions from an earlier
		// one.
		TaskGuide.getInstance(null).saveTaskStatus(new ArrayList<IntegrationAction>());
		// SMSManager is one instance for the whole JVM: a countdown left by an earlier test (its ticks die with that
		// test's looper) would keep the send button disabled.
		Field last = SMSManager.class.getDeclaredField("mLastTime");
		// mLastTime is private, so reflection needs setAccessible before the write; zero makes the
		// singleton behave as if no code had been sent yet.
		last.setAccessible(true);
		last.setInt(SMSManager.getInstance(), 0);
	}

	/** Saves a logged-in account whose profile is the given one. */
	private static UserStudy account(String userName, String phone) {
		// The fixed ID "u42" is also used as the token, and later assertions rely on it, e.g. the
		// address query "fromuid=u42&sign=" and the body field "Fromuid":"u42".
		UserStudy me = new UserStudy();
		me.setUserID("u42");
		me.setUserName(userName);
		me.setPhone(phone);
		me.setNickName("读书人");
		me.setStudyName("读书人的书房");
		// "3" is neither the "1" (man) nor the "2" (woman) the tests expect after checking a radio
		// button, so a saved Sex value proves the choice was read.
		me.setSex("3");
		// Country, Provinces and Area are shown on UserLocation joined by single spaces in that
		// order, giving "北京市 北京市 东城区".
		me.setCountry("北京市");
		me.setProvinces("北京市");
		me.setArea("东城区");
		me.setUserHead("http://img/old.jpg");
		UserStudyEntity entity = new UserStudyEntity();
		entity.setUserStudy(me);
		entity.setToken("u42");
		// The token is put both on the entity and on the account itself before the account is
		// persisted.
		MyApplicationUtil.getMyFeimangAccount().setToken("u42");
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(entity);
		// Persists the account; callers build their activity only after this, so the screen starts
		// with this profile.
		MyApplicationUtil.saveMyFeimangAccount();
		return me;
	}

	/**
	 * Sets the text directly instead of sending key events; TextWatchers still run, which the live
	 * nick check in improvePersonalInfoRegistersAndReturnsEntity relies on.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Depth-first search from v that clicks the first TextView whose whole text equals the label
	 * and stops there. Action-sheet entries are tapped by their label this way, e.g. "拍照" in the
	 * latest dialog's decor view.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses peekNextStartedActivity, which leaves the Intent in place, so a later
	 * getNextStartedActivity can still take it to build the next screen.
	 */
	private static Callable<Boolean> started(final Activity a, final Class<?> cls) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(a).peekNextStartedActivity();
				return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
			}
		};
	}

	/**
	 * Looks only at the latest toast, so a matching toast that was followed by another one no
	 * longer counts.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * True once any request to the path has been recorded; it does not check the body.
	 */
	private Callable<Boolean> asked(final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		};
	}

	/** Sends an SMS code from the screen and returns the code the SMS stand-in logged. */
	private static String sendCode(Activity a) {
		// Counting the SMSSDK entries first means only a log line written after this click ends
		// the wait, not one left by an earlier send.
		final int before = ShadowLog.getLogsForTag("SMSSDK").size();
		a.findViewById(R.id.sendverfiy).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("SMSSDK").size() > before;
			}
		});
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		// Takes the last four characters of the newest SMSSDK message as the code: a message
		// ending in "…4821" gives "4821".
		return msg.substring(msg.length() - 4);
	}

	/** Takes a photo through the action sheet: camera, then crop, as the system apps would answer. */
	private static void takeHeadPhoto(Activity a) throws Exception {
		a.findViewById(R.id.camera).performClick();
		// The action sheet is the latest dialog; the assertion fails the test if no entry has this
		// label.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data (null below), so the photo is written beforehand to
		// temp.jpg on external storage as an 800x600 JPEG at quality 90.
		File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera result must make the screen start a crop for result; its action is checked
		// before answering it.
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is answered with RESULT_OK and an empty Intent, so whatever the screen shows
		// next comes from files it set up itself.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** Picks the gallery item through the action sheet; returns the crop then asked for, or null. */
	private static Intent pickHeadPicture(Activity a, Uri item) {
		a.findViewById(R.id.camera).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
		// The gallery request is answered with the picked item's Uri as data.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(item));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// Null means the screen started no crop, which is how a refused picture is detected.
		return crop == null ? null : crop.intent;
	}

	/**
	 * Writes a width x height ARGB_8888 bitmap as a JPEG at quality 90.
	 */
	private static void jpeg(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Picks the second province in the area wheel dialog (assets/area.txt) and confirms. */
	private static void pickSecondProvince(Activity a) {
		a.findViewById(R.id.UserLocation).performClick();
		// Index 1 is the second province; the city and area wheels stay at their first items,
		// which yields "广东省 广州市 天河区" in the tests.
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.province)).setCurrentItem(1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm click may post UI work, so the main looper is drained before callers read
		// UserLocation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Full edit path: a photo is uploaded, then nick, sex, area and signature are saved with one
	 * PUT, the account nick is updated and the screen finishes.
	 */
	@Test
	public void editProfileUploadsHeadAndSavesNickSexAreaSignature() throws Exception {
		account("reader", "13800138000");
		api.answer("api/FM_Comm/UserHeadImgUpload", "{\"Error\":\"0\",\"Image\":\"http://img/new.jpg\"}");
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		assertEquals("读书人", ((EditText) edit.findViewById(R.id.nickName)).getText().toString());
		// The phone is masked by keeping the first 3 and last 4 digits: 13800138000 becomes
		// 138****8000.
		assertEquals("138****8000", ((TextView) edit.findViewById(R.id.phoneNumber)).getText().toString());
		assertEquals("北京市 北京市 东城区", ((TextView) edit.findViewById(R.id.UserLocation)).getText().toString());

		takeHeadPhoto(edit);
		type(edit, R.id.nickName, "书虫");
		((RadioGroup) edit.findViewById(R.id.rdgrp_sexchoose)).check(R.id.woman);
		pickSecondProvince(edit);
		assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.UserLocation)).getText().toString());
		type(edit, R.id.Signature, "多读书");
		edit.findViewById(R.id.compete).performClick();
		// Waits first for the update request and then for the static head-refresh flag, which
		// setUp cleared.
		Api.idleUntil(asked("api/FM_UserStudy/UpdateStudyUserHead"));
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return HomeActivity_v2.needFreshUserHead;
			}
		});

		assertTrue(api.last("api/FM_UserStudy/IsNickNameExist/*") != null);
		// The head goes as a multipart part named "file".
		assertTrue(api.last("api/FM_Comm/UserHeadImgUpload").body.contains("name=\"file\""));
		String body = api.last("api/FM_UserStudy/UpdateStudyUserHead").body;
		assertEquals("PUT", api.last("api/FM_UserStudy/UpdateStudyUserHead").method);
		for (String field : new String[] { "\"UserHead\":\"http://img/new.jpg\"", "\"NickName\":\"书虫\"", "\"Sex\":\"2\"",
				"\"Country\":\"广东省\"", "\"Provinces\":\"广州市\"", "\"Area\":\"天河区\"", "\"Signature\":\"多读书\"" }) {
			assertTrue(field, body.contains(field));
		}
		assertEquals("书虫", MyApplicationUtil.getMyFeimangAccount().getNickName());
		// A successful save closes the edit screen.
		assertTrue(edit.isFinishing());
	}

	/** Job 9: the profile's own checks: "飞芒" in a name, a taken nick, a password change without a phone. */
	@Test
	public void editProfileRefusesBadNickAndPasswordChangeWithoutPhone() {
		// A null phone means no bound phone, which the password step at the end relies on.
		account("reader", null);
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		type(edit, R.id.StudyName, "飞芒书房");
		edit.findViewById(R.id.compete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().contains("飞芒两字不能出现在昵称和书房名当中"));
		// The warning dialog is closed through its positive button before the next attempt.
		dialog.findViewById(R.id.btn_pos).performClick();

		type(edit, R.id.StudyName, "我的书房");
		type(edit, R.id.nickName, "书虫");
		// Code 10001 from the nick check means the nick is taken.
		api.answer("api/FM_UserStudy/IsNickNameExist/*", "{\"Code\":\"10001\"}");
		edit.findViewById(R.id.compete).performClick();
		Api.idleUntil(toast("该昵称已被占用！"));
		// A taken nick must stop the save before any update request is made.
		assertNull(api.last("api/FM_UserStudy/UpdateUserStudy"));

		edit.findViewById(R.id.modifypwd).performClick();
		assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());
		// Without a bound phone only a toast is shown and no screen is started.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	/** Job 9: change password: code to the bound phone, new password, back to the profile. */
	@Test
	public void changePasswordBySmsToBoundPhone() {
		account("reader", "13800138000");
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		edit.findViewById(R.id.modifypwd).performClick();
		// The forget-password screen is built from the Intent the edit screen started, so it gets
		// that screen's extras.
		user_forgetpwd forget = Robolectric.buildActivity(user_forgetpwd.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertEquals("修改密码", ((TextView) forget.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("138****8000", ((TextView) forget.findViewById(R.id.phonenum)).getText().toString());
		type(forget, R.id.verfiyCode, sendCode(forget));
		// In this mode the bound number is not checked for existence before the code is sent.
		assertNull(api.last("api/FM_UserStudy/IsUserPhoneExist"));
		forget.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(started(forget, user_setpwd.class));

		user_setpwd set = Robolectric.buildActivity(user_setpwd.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		type(set, R.id.password, "newpass");
		type(set, R.id.confimpwd, "newpass");
		set.findViewById(R.id.btn_submit).performClick();
		Api.idleUntil(started(set, ModifyPersonalInfoActivity.class));
		// The new password is sent with the bound phone as the account key.
		assertTrue(api.last("api/FM_UserStudy/UpdatePassWord2").body.contains("\"Phone\":\"13800138000\""));
	}

	/** Job 9: bind a phone to an account with an ID; a taken number and a wrong code are refused. */
	@Test
	public void bindPhoneRefusesTakenNumberAndWrongCode() {
		account("reader", null);
		// Answer "1" to the existence check marks the number as taken.
		api.answer("api/FM_UserStudy/IsUserPhoneExist", "1");
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		edit.findViewById(R.id.bindMobile).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(User_bindmobile.class.getName(), next.getComponent().getClassName());

		User_bindmobile bind = Robolectric.buildActivity(User_bindmobile.class, next).setup().get();
		assertTrue(bind.findViewById(R.id.mobile).isShown());
		type(bind, R.id.mobile, "13900139000");
		bind.findViewById(R.id.sendverfiy).performClick();
		Api.idleUntil(toast("手机号已经存在"));
		// No SMSSDK log line means no code was sent for the taken number.
		assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());

		api.answer("api/FM_UserStudy/IsUserPhoneExist", "0");
		String code = sendCode(bind);
		// The query carries the typed phone first and then a sign parameter.
		assertTrue(api.last("api/FM_UserStudy/IsUserPhoneExist").query.startsWith("phone=13900139000&sign="));
		// Types a code that surely differs from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		type(bind, R.id.verfiyCode, code.equals("0000") ? "1111" : "0000");
		bind.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(toast("验证码错误"));
		assertNull(api.last("api/FM_UserStudy/SetPhone"));

		type(bind, R.id.verfiyCode, sendCode(bind));
		// a number the server refuses is not kept on the account
		api.answer("api/FM_UserStudy/SetPhone", "{\"Code\":\"10001\"}");
		bind.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(toast("失败"));
		// After the refused SetPhone the saved account still has no phone.
		assertNull(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getPhone());
		api.answer("api/FM_UserStudy/SetPhone", "{\"Code\":\"10000\"}");
		type(bind, R.id.verfiyCode, sendCode(bind));
		bind.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(toast("成功"));
		assertTrue(api.last("api/FM_UserStudy/SetPhone").body.contains("\"Phone\":\"13900139000\""));
		// On success the field shows the masked new number and the bind link becomes visible.
		assertEquals("139****9000", ((TextView) bind.findViewById(R.id.mobile)).getText().toString());
		assertTrue(bind.findViewById(R.id.txt_bind).isShown());
	}

	/** Job 9: change the bound phone: a code to the old number unbinds it, then a new one can be typed. */
	@Test
	public void changeBoundPhoneUnbindsOldNumberByItsCode() {
		account("reader", "13800138000");
		// Built with no Intent; the screen reads the bound phone from the saved account.
		User_bindmobile bind = Robolectric.buildActivity(User_bindmobile.class).setup().get();
		assertEquals("138****8000", ((TextView) bind.findViewById(R.id.mobile)).getText().toString());
		// The send button stays hidden until the change link is tapped.
		assertFalse(bind.findViewById(R.id.sendverfiy).isShown());
		bind.findViewById(R.id.txt_bind).performClick();
		assertTrue(bind.findViewById(R.id.sendverfiy).isShown());
		type(bind, R.id.verfiyCode, sendCode(bind));
		assertNull(api.last("api/FM_UserStudy/IsUserPhoneExist"));
		// The second tap on the same link submits the unbind with the typed code.
		bind.findViewById(R.id.txt_bind).performClick();
		Api.idleUntil(asked("api/FM_UserStudy/SetPhone"));
		Api.idleUntil(toast("成功"));
		// Unbinding sends an empty Phone.
		assertTrue(api.last("api/FM_UserStudy/SetPhone").body.contains("\"Phone\":\"\""));
		assertTrue(bind.findViewById(R.id.btn_next).isShown());
		// After unbinding the number field is editable again for a new phone.
		assertTrue(bind.findViewById(R.id.mobile).isEnabled());
	}

	/** Job 9: a third-party account without an ID adds one (RegisterActivity Type 2), then binds a phone. */
	@Test
	public void thirdPartyAccountAddsIdThenBindsPhone() {
		// A null user name marks an account without an ID; AccountType "4" is set on top of it.
		account(null, null);
		MyApplicationUtil.getMyFeimangAccount().setAccountType("4");
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		edit.findViewById(R.id.bindMobile).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// Tapping bind set the static Type to Type_Task before RegisterActivity starts.
		assertEquals(RegisterActivity.Type_Task, RegisterActivity.Type);

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		assertEquals("添加飞芒号", ((TextView) reg.findViewById(R.id.txt_title)).getText().toString());
		// The nickname field is filled from the saved profile.
		assertEquals("读书人", ((EditText) reg.findViewById(R.id.edit_nickname)).getText().toString());
		type(reg, R.id.edit_userAccount, "reader");
		type(reg, R.id.edit_password, "secret1");
		reg.findViewById(R.id.btn_create).performClick();
		Api.idleUntil(started(reg, User_bindmobile.class));

		assertTrue(api.last("api/FM_UserStudy/IsUserNameExist/reader") != null);
		// Adding an ID updates the existing account instead of registering a new one; the password
		// is sent as its MD5.
		assertNull(api.last("api/FM_UserStudy/NewRegUserStudy"));
		String body = api.last("api/FM_UserStudy/UpdateUserStudy").body;
		assertTrue(body.contains("\"UserName\":\"reader\""));
		assertTrue(body.contains("\"MD5UserPass\":\"" + MyHttpClient.getMD5("secret1") + "\""));
		assertEquals("reader", MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserName());
		// After success the register screen finishes and the bind screen is started.
		assertTrue(reg.isFinishing());
	}

	/** Job 9: ImprovePersonalInfoActivity: head, live nick check, sex, area, then NewRegUserStudy and the result. */
	@Test
	public void improvePersonalInfoRegistersAndReturnsEntity() throws Exception {
		api.answer("api/FM_Comm/UserHeadImgUpload", "{\"Error\":\"0\",\"Image\":\"http://img/new.jpg\"}");
		api.answer("api/FM_UserStudy/NewRegUserStudy", "{\"Code\":\"10000\",\"Token\":\"t7\"}");
		// The profile passed in as the "extra" Serializable has no area, nick or head.
		UserStudy third = new UserStudy();
		third.setThirdUserID("qq7");
		third.setAccountType("4");
		third.setStudyName("书房");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImprovePersonalInfoActivity.class).putExtra("extra", third);
		ImprovePersonalInfoActivity improve = Robolectric.buildActivity(ImprovePersonalInfoActivity.class, intent).setup().get();
		// With no area the location shows this placeholder text.
		assertEquals("未知位置", ((TextView) improve.findViewById(R.id.UserLocation)).getText().toString());

		improve.findViewById(R.id.forward).performClick();
		// Forward with no head only shows this alert.
		assertEquals("用户头像不能为空,请设置。", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		takeHeadPhoto(improve);
		// The head is uploaded as soon as the crop returns, before forward is tapped.
		Api.idleUntil(asked("api/FM_Comm/UserHeadImgUpload"));

		api.answer("api/FM_UserStudy/IsNickNameExist/*", "{\"Code\":\"10001\"}");
		type(improve, R.id.nickName, "书虫");
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Typing alone triggers the nick check; the occupied marker becomes visible for
				// Code 10001.
				return improve.findViewById(R.id.nickNameOccupied).getVisibility() == View.VISIBLE;
			}
		});
		improve.findViewById(R.id.forward).performClick();
		// Forward while the nick is marked occupied sends no registration.
		assertNull(api.last("api/FM_UserStudy/NewRegUserStudy"));
		api.answer("api/FM_UserStudy/IsNickNameExist/*", "{\"Code\":\"10000\"}");
		type(improve, R.id.nickName, "书虫二");
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A free nick (Code 10000) hides the marker again.
				return improve.findViewById(R.id.nickNameOccupied).getVisibility() == View.GONE;
			}
		});
		((RadioGroup) improve.findViewById(R.id.rdgrp_sexchoose)).check(R.id.man);
		pickSecondProvince(improve);
		// a refused registration leaves the button for another try
		api.answer("api/FM_UserStudy/NewRegUserStudy", "{\"Code\":\"20000\"}");
		improve.findViewById(R.id.forward).performClick();
		Api.idleUntil(toast("注册未知错误"));
		// After Code 20000 the forward button can be tapped again.
		assertTrue(improve.findViewById(R.id.forward).isClickable());
		api.answer("api/FM_UserStudy/NewRegUserStudy", "{\"Code\":\"10000\",\"Token\":\"t7\"}");
		improve.findViewById(R.id.forward).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return improve.isFinishing();
			}
		});

		String body = api.last("api/FM_UserStudy/NewRegUserStudy").body;
		for (String field : new String[] { "\"UserHead\":\"http://img/new.jpg\"", "\"NickName\":\"书虫二\"", "\"Sex\":\"1\"",
				"\"Country\":\"广东省\"", "\"ThirdUserID\":\"qq7\"" }) {
			assertTrue(field, body.contains(field));
		}
		// The finished screen returns RESULT_OK with the new entity, whose token comes from the
		// registration answer.
		assertEquals(Activity.RESULT_OK, shadowOf(improve).getResultCode());
		UserStudyEntity back = (UserStudyEntity) shadowOf(improve).getResultIntent().getSerializableExtra("extra");
		assertEquals("t7", back.getToken());
	}

	/**
	 * Every upload answers HTTP 500; the first send plus two retries gives exactly 3 requests.
	 */
	@Test
	public void aHeadThatFailsToUploadIsSentAgainOnlyTwice() throws Exception {
		api.status("api/FM_Comm/UserHeadImgUpload", 500);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImprovePersonalInfoActivity.class).putExtra("extra", new UserStudy());
		ImprovePersonalInfoActivity improve = Robolectric.buildActivity(ImprovePersonalInfoActivity.class, intent).setup().get();
		takeHeadPhoto(improve);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhotosTest.requests(api, "api/FM_Comm/UserHeadImgUpload").size() >= 3;
			}
		});
		// Five rounds of sleeping and draining the main looper give time for a fourth attempt; the
		// count below proves none was made.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, PhotosTest.requests(api, "api/FM_Comm/UserHeadImgUpload").size());
	}

	@Test
	public void aHeadPickedFromTheGalleryLeavesThePickedPhotoAsItWas() throws Exception {
		api.answer("api/FM_Comm/UserHeadImgUpload", "{\"Error\":\"0\",\"Image\":\"http://img/new.jpg\"}");
		// The picked file is kept in the cache dir, and its bytes are saved so any change to it
		// can be seen.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.jpg");
		jpeg(picked, 800, 600);
		byte[] before = Files.readAllBytes(picked.toPath());
		// The paths are set before the provider is created under MediaStore.AUTHORITY, so media
		// queries made in this test reach PhotosTest.Media.
		PhotosTest.Media.sPaths = new String[] { picked.getPath() };
		Robolectric.buildContentProvider(PhotosTest.Media.class).create(MediaStore.AUTHORITY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImprovePersonalInfoActivity.class).putExtra("extra", new UserStudy());
		ImprovePersonalInfoActivity improve = Robolectric.buildActivity(ImprovePersonalInfoActivity.class, intent).setup().get();
		Intent crop = pickHeadPicture(improve, Uri.parse("content://media/external/images/media/1"));
		// the cropper writes its 640x640 result where it is told to
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 640);
		shadowOf(improve).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Api.idleUntil(asked("api/FM_Comm/UserHeadImgUpload"));
		// Cropping and uploading must work on other files and leave the picked photo byte for byte
		// as it was.
		assertTrue(Arrays.equals(before, Files.readAllBytes(picked.toPath())));
	}

	@Test
	public void aPickedPictureWithoutALocalFileIsRefusedWithAMessage() throws Exception {
		account("reader", "13800138000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImprovePersonalInfoActivity.class).putExtra("extra", new UserStudy());
		ImprovePersonalInfoActivity improve = Robolectric.buildActivity(ImprovePersonalInfoActivity.class, intent).setup().get();
		// an item no provider here answers for gives no cursor
		assertNull(pickHeadPicture(improve, Uri.parse("content://cloud.example/photo/1")));
		assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
		// a media item with no file path
		PhotosTest.Media.sPaths = new String[] { null };
		Robolectric.buildContentProvider(PhotosTest.Media.class).create(MediaStore.AUTHORITY);
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		for (Activity screen : new Activity[] { improve, edit }) {
			// Clearing the toasts keeps a message from the first screen from passing the check for
			// the second.
			ShadowToast.reset();
			assertNull(pickHeadPicture(screen, Uri.parse("content://media/external/images/media/1")));
			assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * For both screens the activity is recreated between starting the crop and getting its result;
	 * the new instance must still show the cropped head.
	 */
	@Test
	public void aHeadCroppedWhileTheScreenWasRecreatedIsStillShown() throws Exception {
		account("reader", "13800138000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImprovePersonalInfoActivity.class).putExtra("extra", new UserStudy());
		for (ActivityController<?> screen : new ActivityController<?>[] { Robolectric.buildActivity(ImprovePersonalInfoActivity.class, intent).setup(),
				Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup() }) {
			Activity a = (Activity) screen.get();
			a.findViewById(R.id.camera).performClick();
			assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			jpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 800, 600);
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
			// recreate returns a new Activity, so `a` is reassigned and the old instance is no
			// longer used.
			a = (Activity) screen.recreate().get();
			Drawable before = ((ImageView) a.findViewById(R.id.roundHeadImage)).getDrawable();
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
			// An identity check: any new Drawable set on the head view counts as showing the crop.
			assertTrue(before != ((ImageView) a.findViewById(R.id.roundHeadImage)).getDrawable());
		}
	}

	/** Job 9: User_ModifyPwd shows its layout (the screen has no code of its own). */
	@Test
	public void modifyPwdScreenOpens() {
		// The screen only needs to start without finishing itself.
		User_ModifyPwd screen = Robolectric.buildActivity(User_ModifyPwd.class).setup().get();
		assertFalse(screen.isFinishing());
	}

	/**
	 * Two addresses: r1 (张三) has AddressStatus "1" and is the default, r2 (李四) has "0".
	 */
	private static final String ADDRESSES = "[{\"RAID\":\"r1\",\"ConsigneeName\":\"张三\",\"ConsigneePhone\":\"13800138000\",\"Area\":\"北京市 北京市 东城区\",\"Address\":\"一号\",\"AddressStatus\":\"1\"},"
			+ "{\"RAID\":\"r2\",\"ConsigneeName\":\"李四\",\"ConsigneePhone\":\"13900139000\",\"Area\":\"浙江省 杭州市 西湖区\",\"Address\":\"二号\",\"AddressStatus\":\"0\"}]";

	private static ListView rows(User_Address screen) {
		// Drains the main looper before returning, so rows posted by the adapter are present as
		// children.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The row (list child) whose name starts with the given text, or null. */
	private static View find(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.NickNamePhone);
			if (name != null && name.getText().toString().startsWith(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View row(ListView list, String text) {
		View row = find(list, text);
		if (row == null) {
			// Fails the test with the missing name instead of returning null.
			throw new AssertionError("no row " + text);
		}
		return row;
	}

	/**
	 * With shown true the condition waits for the row to appear, with false for it to disappear;
	 * each check drains the looper through rows.
	 */
	private static Callable<Boolean> listed(final User_Address screen, final String text, final boolean shown) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return (find(rows(screen), text) != null) == shown;
			}
		};
	}

	/** Job 10: list addresses, add one with the area wheel, edit one, delete one, make one the default. */
	@Test
	public void manageDeliveryAddresses() {
		account("reader", "13800138000");
		api.answer("api/BP_GoodsOrder/GetReceiptAddressList", ADDRESSES);
		ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
		edit.findViewById(R.id.address).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(User_Address.class.getName(), next.getComponent().getClassName());
		final User_Address screen = Robolectric.buildActivity(User_Address.class, next).setup().get();
		Api.idleUntil(listed(screen, "李四", true));
		// The list is asked for by the account ID set in account.
		assertTrue(api.last("api/BP_GoodsOrder/GetReceiptAddressList").query.startsWith("fromuid=u42&sign="));
		ListView list = rows(screen);
		assertEquals("北京市 北京市 东城区-一号", ((TextView) row(list, "张三").findViewById(R.id.AreaAddress)).getText().toString());
		assertTrue(((RadioButton) row(list, "张三").findViewById(R.id.DefaultAddress)).isChecked());
		// Opening the list must not send a default change on its own.
		assertNull("showing the list changes no default", api.last("api/BP_GoodsOrder/UpdateReceiptAddressStatus"));

		// add
		screen.findViewById(R.id.txt_newaddress).performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("extra_thrid", -1));
		User_Address_new add = Robolectric.buildActivity(User_Address_new.class, next).setup().get();
		assertEquals("保存", ((TextView) add.findViewById(R.id.txt_newaddress)).getText().toString());
		type(add, R.id.txt_name, "王五");
		type(add, R.id.txt_phone, "13700137000");
		type(add, R.id.txt_address, "三号");
		add.findViewById(R.id.txt_newaddress).performClick();
		// With no area chosen, save is refused with this toast.
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.txt_area).performClick();
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.province)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.city)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.area)).setCurrentItem(2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广东省 深圳市 罗湖区", ((TextView) add.findViewById(R.id.txt_area)).getText().toString());
		add.findViewById(R.id.txt_newaddress).performClick();
		Api.idleUntil(asked("api/BP_GoodsOrder/AddReceiptAddress"));
		String body = api.last("api/BP_GoodsOrder/AddReceiptAddress").body;
		for (String field : new String[] { "\"Fromuid\":\"u42\"", "\"ConsigneeName\":\"王五\"", "\"Area\":\"广东省 深圳市 罗湖区\"",
				"\"Address\":\"三号\"", "\"AddressStatus\":\"0\"" }) {
			assertTrue(field, body.contains(field));
		}

		// edit
		row(list, "李四").findViewById(R.id.EditAddress).performClick();
		// Edit is started for result, so its answer must be fed back into the list screen.
		ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
		// the editor gets its own copy of the address, as a parcelled Intent gives it
		android.os.Parcel parcel = android.os.Parcel.obtain();
		editing.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		User_Address_new update = Robolectric.buildActivity(User_Address_new.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		assertEquals("更新", ((TextView) update.findViewById(R.id.txt_newaddress)).getText().toString());
		assertEquals("浙江省 杭州市 西湖区", ((TextView) update.findViewById(R.id.txt_area)).getText().toString());
		type(update, R.id.txt_name, "李四四");
		update.findViewById(R.id.txt_newaddress).performClick();
		Api.idleUntil(asked("api/BP_GoodsOrder/UpdateReceiptAddress"));
		assertTrue(api.last("api/BP_GoodsOrder/UpdateReceiptAddress").body.contains("\"RAID\":\"r2\""));
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(update).getResultIntent() != null;
			}
		});
		// Activities built apart are not linked, so the editor's result code and Intent are handed
		// to the list by hand.
		shadowOf(screen).receiveResult(editing.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) row(list, "李四四").findViewById(R.id.NickNamePhone)).getText().toString().startsWith("李四四"));

		// default, then delete
		row(list, "李四四").findViewById(R.id.DefaultAddress).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ApiStandIn.Request status = api.last("api/BP_GoodsOrder/UpdateReceiptAddressStatus");
				return status != null && status.body.contains("\"RAID\":\"r2\"");
			}
		});
		assertTrue(api.last("api/BP_GoodsOrder/UpdateReceiptAddressStatus").body.contains("\"AddressStatus\":\"1\""));
		row(list, "张三").findViewById(R.id.DeleteAddress).performClick();
		Api.idleUntil(asked("api/BP_GoodsOrder/DeleteReceiptAddress"));
		// Delete sends the RAID in the query and not in a body.
		assertTrue(api.last("api/BP_GoodsOrder/DeleteReceiptAddress").query.startsWith("raid=r1&sign="));
		Api.idleUntil(listed(screen, "张三", false));
	}

	/** Job 10: in pick mode (the points shop) a tapped address is handed back; back hands back the default. */
	@Test
	public void pickAddressReturnsTappedRowAndBackReturnsDefault() {
		account("reader", "13800138000");
		api.answer("api/BP_GoodsOrder/GetReceiptAddressList", ADDRESSES);
		// "extra_second" set to true opens the list in pick mode.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), User_Address.class).putExtra("extra_second", true);
		final User_Address screen = Robolectric.buildActivity(User_Address.class, pick).setup().get();
		Api.idleUntil(listed(screen, "李四", true));
		ListView list = rows(screen);
		int at = list.indexOfChild(row(list, "李四"));
		// The row's child index is passed as its position for the item click.
		list.performItemClick(list.getChildAt(at), at, 0);
		assertTrue(screen.isFinishing());
		// The tapped row's address comes back as the "extra" Serializable and the screen finishes.
		assertEquals("r2", ((UserAddress) shadowOf(screen).getResultIntent().getSerializableExtra("extra")).getRAID());

		final User_Address again = Robolectric.buildActivity(User_Address.class, pick).setup().get();
		Api.idleUntil(listed(again, "李四", true));
		again.onBackPressed();
		// Going back without a tap returns the default address, r1.
		assertEquals("r1", ((UserAddress) shadowOf(again).getResultIntent().getSerializableExtra("extra")).getRAID());
	}
}
