// Replacement for the EaseMob chat SDK 2.x (com.easemob.chat): a small working in-memory chat (see EMChatManager).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat sInstance = new EMChat();

	private Context mContext;
	private boolean mAppInited;

	public static EMChat getInstance() {
		return sInstance;
	}

	/** Call once from Application.onCreate; the context is used to send the new-message broadcast. */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		EMChatManager.getInstance().restoreLogin(mContext);
	}

	public void setAppInited() {
		mAppInited = true;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	Context getContext() {
		return mContext;
	}
}
