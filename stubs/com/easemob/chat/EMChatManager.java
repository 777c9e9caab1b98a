// Replacement for the EaseMob chat SDK 2.x (com.easemob.chat): a small working in-memory chat. Any non-empty
// user and password log in; each account keeps its conversations until the process ends. Callbacks arrive on the
// main looper. A message reaches the logged-in user through receiveMessage, which fires the new-message broadcast.
// As the SDK's auto-login does, the logged-in user is remembered in the app's preferences and is logged in again at init.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final EMChatManager sInstance = new EMChatManager();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Map<String, EMConversation>> mAccounts = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();
	private String mCurrentUser;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void login(final String user, String password, final EMCallBack callback) {
		final boolean ok = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
		if (ok) {
			synchronized (this) {
				mCurrentUser = user;
			}
			remember(user);
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				if (!ok) {
					callback.onError(EMError.INVALID_PASSWORD_USERNAME, "invalid user or password");
					return;
				}
				callback.onSuccess();
				for (EMConnectionListener l : new ArrayList<EMConnectionListener>(mConnectionListeners)) {
					l.onConnected();
				}
			}
		});
	}

	public synchronized void logout() {
		mCurrentUser = null;
		remember(null);
	}

	/** At init: the user logged in when the app last ran, if any. */
	synchronized void restoreLogin(Context context) {
		mCurrentUser = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("user", null);
	}

	private void remember(String user) {
		Context context = EMChat.getInstance().getContext();
		if (context != null) {
			context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("user", user).commit();
		}
	}

	/** The logged-in user, or null. */
	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	public void loadAllConversations() {
		// everything is kept in memory already
	}

	/** Nicks are not kept: nothing here shows them. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return mCurrentUser != null;
	}

	public synchronized EMConversation getConversation(String username) {
		Map<String, EMConversation> convs = conversations();
		EMConversation conv = convs.get(username);
		if (conv == null) {
			conv = new EMConversation();
			convs.put(username, conv);
		}
		return conv;
	}

	/** The conversations holding messages (all are of type Chat), newest first; the list is the caller's to change. */
	public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conv : conversations().values()) {
			if (conv.getMsgCount() > 0) {
				list.add(conv);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime(), tb = b.getLastMessage().getMsgTime();
				return ta < tb ? 1 : (ta > tb ? -1 : 0);
			}
		});
		return list;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conv : conversations().values()) {
			EMMessage msg = conv.getMessage(msgId);
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

	/** Stores the message in its conversation and reports the result; it fails while nobody is logged in. */
	public void sendMessage(final EMMessage msg, final EMCallBack callback) {
		final boolean ok = getCurrentUser() != null;
		if (ok) {
			getConversation(msg.getTo()).addMessage(msg);
		}
		msg.status = EMMessage.Status.INPROGRESS;
		Log.i(TAG, "send " + msg + (ok ? "" : ": not logged in"));
		mMainHandler.post(new Runnable() {
			public void run() {
				msg.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(EMError.UNABLE_CONNECT_TO_SERVER, "not logged in");
				}
			}
		});
	}

	/**
	 * The receive path: stores a message sent to the logged-in user (EMMessage.createReceiveMessage) as unread and
	 * sends the ordered broadcast getNewMessageBroadcastAction() with the extras "msgid" and "from".
	 */
	public void receiveMessage(EMMessage msg) {
		String user = getCurrentUser();
		if (user == null) {
			throw new IllegalStateException("nobody is logged in");
		}
		msg.setTo(user);
		msg.status = EMMessage.Status.SUCCESS;
		getConversation(msg.getFrom()).addMessage(msg);
		Context context = EMChat.getInstance().getContext();
		if (context == null) {
			Log.w(TAG, "EMChat.init was not called: no broadcast for " + msg);
			return;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("from", msg.getFrom());
		context.sendOrderedBroadcast(intent, null);
	}

	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	/** The drop of the connection, e.g. EMError.CONNECTION_CONFLICT when the account logs in elsewhere. */
	public void disconnect(int error) {
		for (EMConnectionListener l : new ArrayList<EMConnectionListener>(mConnectionListeners)) {
			l.onDisconnected(error);
		}
	}

	private Map<String, EMConversation> conversations() {
		String key = mCurrentUser == null ? "" : mCurrentUser;
		Map<String, EMConversation> convs = mAccounts.get(key);
		if (convs == null) {
			convs = new HashMap<String, EMConversation>();
			mAccounts.put(key, convs);
		}
		return convs;
	}
}
