/*
 * Sets up the process-wide services when the app starts: image loading options, the chat SDK with
 * its connection listener and new-message receiver, push, and the Kepler SDK. It also holds state
 * that the rest of the app reads through the static mApplication handle: the account, the location
 * and the list of open activities. Chat screens hook into the two static listeners with
 * setCallback and unhook with clearCallback, so only the latest screen hears events.
 * bindAliasAndTag ties push to the user's ID and switch tags, and logoutJPushService stops push.
 * The new-message receiver is registered at start only when chat is enabled, and
 * registerEMChatReceiver and unregisterEMChatReceiver switch it on and off later.
 */
package com.dorlarel.feimang;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorlarel.feimang.Interface.MyEMConnCallback;
import com.dorlarel.feimang.Interface.MyNewMessageCallback;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.MyLocation;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.kepler.jd.login.KeplerApiManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MyApplication extends Application {
	/**
	 * Assigned at the start of onCreate, so it is null before the Application has been created.
	 */
	public static MyApplication mApplication;

	/**
	 * Both option sets are built in initImageLoader and stay null until onCreate runs; the
	 * book-cover set is also the ImageLoader default.
	 */
	public static DisplayImageOptions sImageOptions_BookCover;
	public static DisplayImageOptions sImageOptions_Head;

	/**
	 * 环信连接状态, 聊天界面通过setCallback接收"帐号在其他设备登陆"
	 */
	public static MyEMConnectionListener EMChatConnectionListener = new MyEMConnectionListener();
	/**
	 * 环信新消息广播, 聊天和消息界面通过setCallback接收新消息
	 */
	public static NewMessageBroadcastReceiver msgReceiver = new NewMessageBroadcastReceiver();

	public static View tempView;

	/**
	 * Loaded lazily from its file by MyApplicationUtil.getMyFeimangAccount.
	 */
	public MyFeimangAccount myFeimangAccount;
	public MyLocation myLocation = new MyLocation();
	/**
	 * Every activity between its onCreate and onDestroy, in creation order (see the
	 * Baseclass.ActivityDestroy* classes).
	 */
	public ArrayList<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * Tracks whether msgReceiver is registered, so each register and unregister call acts only
	 * once; unregisterReceiver on a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean mEMChatReceiverRegistered;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handle is set before the image loader, the SDK inits and the isEMChatEnable check,
		// so any code that reaches the application through this field during them finds it.
		mApplication = this;

		initImageLoader();

		// 环信
		EMChat.getInstance().init(this);
		// The connection listener is attached whether or not chat is enabled, so getStatus
		// reflects the connection from here on.
		EMChatManager.getInstance().addConnectionListener(EMChatConnectionListener);
		// The privacy screen's chat switch decides whether new messages are received at all.
		if (MyApplicationUtil.isEMChatEnable()) {
			// When chat is disabled the receiver stays unregistered, and new-message broadcasts
			// are ignored until registerEMChatReceiver is called.
			registerEMChatReceiver();
		}

		// 极光推送
		JPushInterface.init(this);

		// 京东开普勒: 比价页里京东的商品页由它打开
		KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", null);
	}

	private void initImageLoader() {
		// Loading, empty-URI and failed images all show the same placeholder drawable, and loaded
		// images are cached both in memory and on disk.
		sImageOptions_BookCover = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blankbook)
				.showImageForEmptyUri(R.drawable.blankbook)
				.showImageOnFail(R.drawable.blankbook)
				.cacheInMemory(true).cacheOnDisk(true).build();
		sImageOptions_Head = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userhead_default)
				.showImageForEmptyUri(R.drawable.userhead_default)
				.showImageOnFail(R.drawable.userhead_default)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// ImageLoader must be initialised before any image is displayed; calls that pass no
		// options fall back to the book-cover set and its blankbook placeholder.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(sImageOptions_BookCover)
						.build());
	}

	/**
	 * 绑定极光推送的别名和标签: 别名是用户ID, 标签是打开的推送开关
	 * 
	 * @param userStudy
	 */
	public void bindAliasAndTag(UserStudy userStudy) {
		// A flag adds its tag only when it equals 1, and the LinkedHashSet keeps the order of
		// insertion. For example, ReviewFlg=1, ScoreFlg=1 and the rest 0 give {ReviewFlg,
		// ScoreFlg}; with every flag off, an empty set is sent.
		Set<String> tags = new LinkedHashSet<String>();
		if (userStudy.getReviewFlg() == 1)
			tags.add("ReviewFlg");
		if (userStudy.getPrivateFlg() == 1)
			tags.add("PrivateFlg");
		if (userStudy.getSystemFlg() == 1)
			tags.add("SystemFlg");
		if (userStudy.getScoreFlg() == 1)
			tags.add("ScoreFlg");
		if (userStudy.getAttenBookFlg() == 1)
			tags.add("AttenBookFlg");
		if (userStudy.getAtUserFlg() == 1)
			tags.add("AtUserFlg");

		// Push stopped by logoutJPushService is resumed here first, so binding again after a
		// logout turns receiving back on.
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		// The alias is the user ID; the result code is only logged, and nothing is retried when it
		// reports a failure.
		JPushInterface.setAliasAndTags(this, userStudy.getUserID(), tags,
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						MyLog.i("JPush", "bindAliasAndTag " + code + " " + alias + " " + tags);
					}
				});
	}

	/**
	 * 注销极光推送, 停止接收推送; 下次bindAliasAndTag时重新开启
	 */
	public void logoutJPushService() {
		// The isPushStopped check keeps stopPush from being called again while push is already
		// stopped.
		if (!JPushInterface.isPushStopped(this)) {
			JPushInterface.stopPush(this);
		}
	}

	public void registerEMChatReceiver() {
		if (mEMChatReceiverRegistered)
			return;
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// An IntentFilter priority above the default 0 makes this receiver run before
		// default-priority receivers of an ordered broadcast.
		filter.setPriority(3);
		registerReceiver(msgReceiver, filter);
		mEMChatReceiverRegistered = true;
	}

	public void unregisterEMChatReceiver() {
		if (!mEMChatReceiverRegistered)
			return;
		unregisterReceiver(msgReceiver);
		mEMChatReceiverRegistered = false;
	}

	/**
	 * 环信连接监听: 记录连接状态, 帐号在其他设备登陆时通知当前的回调
	 */
	public static class MyEMConnectionListener implements EMConnectionListener {
		/**
		 * Holds this text until the SDK calls onConnected or onDisconnected for the first time.
		 */
		private String mStatus = "未连接到服务器";
		private MyEMConnCallback mCallback;

		/**
		 * Only one callback is held; setting a new one replaces the previous one.
		 */
		public void setCallback(MyEMConnCallback callback) {
			mCallback = callback;
		}

		/** 只在回调仍是这一个时清除 */
		public void clearCallback(MyEMConnCallback callback) {
			// Compares by identity, so an older screen clearing on teardown cannot remove a newer
			// screen's callback: A sets, then B sets, then A clears, and B's callback stays.
			if (mCallback == callback)
				mCallback = null;
		}

		public String getStatus() {
			return mStatus;
		}

		@Override
		public void onConnected() {
			mStatus = "已连接到服务器";
		}

		@Override
		public void onDisconnected(int error) {
			// Only a connection conflict notifies the callback; any other error just changes the
			// status text.
			if (error == EMError.CONNECTION_CONFLICT) {
				mStatus = "显示帐号在其他设备登陆";
				if (mCallback != null)
					mCallback.onEMConnConflict();
			} else {
				mStatus = "连接不到聊天服务器";
			}
		}
	}

	/**
	 * 环信新消息广播接收者: 把新消息交给当前的回调
	 */
	public static class NewMessageBroadcastReceiver extends BroadcastReceiver {
		private MyNewMessageCallback mCallback;

		public void setCallback(MyNewMessageCallback callback) {
			mCallback = callback;
		}

		/** 只在回调仍是这一个时清除 */
		public void clearCallback(MyNewMessageCallback callback) {
			if (mCallback == callback)
				mCallback = null;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The message is looked up by the "msgid" extra; when either the message or the
			// callback is missing, the broadcast is dropped silently.
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (mCallback != null && message != null)
				mCallback.onNewMessage(message);
		}
	}
}
