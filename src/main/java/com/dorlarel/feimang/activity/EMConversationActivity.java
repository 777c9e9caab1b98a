/*
 * Shows the signed-in user's one-to-one chat conversations from the chat SDK and opens a chat
 * screen when one is tapped. The list is rebuilt on resume and on each new-message callback, which
 * arrives through app-wide listeners that this screen registers in onStart and removes in onStop.
 * When the connection listener reports the account is in use on another device, a dialog logs the
 * user out and can log them back in.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Interface.MyEMConnCallback;
import com.dorlarel.feimang.Interface.MyNewMessageCallback;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_EMConversation;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.Iterator;
import java.util.List;

public class EMConversationActivity extends MyBaseActivity implements View.OnClickListener ,MyEMConnCallback,MyNewMessageCallback,AdapterView.OnItemClickListener{
	private BaseAdapter_EMConversation conversationAdapter;
	/**
	 * Layout hidden on every list refresh; nothing shown here makes it visible again.
	 */
	private LinearLayout guider;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emconversation);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forces a full rebuild of the list; passing null is fine because onNewMessage never reads
		// its argument.
		onNewMessage(null);
	}
	
	@Override
	protected void onStop() {
		// Unregistering here pairs with the registration in init(), so callbacks stop while the
		// screen is not visible; errors are caught so super.onStop() still runs.
		try {
			MyApplicationUtil.getMyApplication().EMChatConnectionListener.clearCallback(this);
			MyApplicationUtil.getMyApplication().msgReceiver.clearCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	/**
	 * Runs on every onStart, so each return to the screen registers this activity again with both
	 * listeners.
	 */
	private void init() {
		try {
			MyApplicationUtil.getMyApplication().EMChatConnectionListener.setCallback(this);
			MyApplicationUtil.getMyApplication().msgReceiver.setCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		guider=(LinearLayout) findViewById(R.id.guider);
		initListView();
	}
	
	private void initListView() {
		conversationAdapter=new BaseAdapter_EMConversation(this);
		ListView listView=(ListView) findViewById(R.id.ListView);
		listView.setAdapter(conversationAdapter);
		listView.setOnItemClickListener(this);
	}	
	
	@Override
	public void onNewMessage(EMMessage message) {
		guider.setVisibility(View.GONE);
		// Clears before refilling so repeated refreshes do not duplicate rows.
		conversationAdapter.getArrayList().clear();
		List<EMConversation> conversations	=EMChatManager.getInstance().getConversationsByType(EMConversation.EMConversationType.Chat);
		//不显示用户1030的会话
		for(Iterator<EMConversation> iterator=conversations.iterator();iterator.hasNext();){
			EMConversation ec=iterator.next();
			// Conversations with no ext field are kept, since there is no user data to check.
			if(!TextUtils.isEmpty(ec.getExtField())){
				HXUser hxUser = new Gson().fromJson(ec.getExtField(), HXUser.class);
				if(hxUser.getUserID().equals("1030")){
					iterator.remove();
					// The dropped conversation's unread count is reset as it is filtered out.
					ec.resetUnreadMsgCount();
				}
			}
		}
		conversationAdapter.getArrayList().addAll(conversations);
		conversationAdapter.notifyDataSetChanged();
	}
	  
	@Override
	public void onEMConnConflict() {
		try {
			// The dialog is shown only when the screen is visible, and runOnUiThread puts it on
			// the main thread because dialogs must be built there.
			if(isActivityVisible())
				runOnUiThread(new Runnable() {
					public void run() {
						showConflictDialog();
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showConflictDialog() {
		try {
			new AlertDialog.Builder(this)
			.setTitle("下线通知").setMessage("同一帐号已在其他设备登录")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling only logs out and leaves the user on this screen.
					EMChatManager.getInstance().logout();
					return;
				}
			})
			.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EMChatManager.getInstance().logout();
					loginEMChat();
				}
			}).setCancelable(false).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loginEMChat() {
		// The account token is passed as the chat username; the result is handled by
		// getLoginEMCallBack().
		EMChatManager.getInstance().login(MyApplicationUtil.getMyFeimangAccount().getToken(), "123456",getLoginEMCallBack());
	}
	
	private EMCallBack getLoginEMCallBack() {
		return new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks are moved to the UI thread before touching views or showing
				// toasts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initEMChat();
						Toast.makeText(EMConversationActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void onProgress(int progress, String status) {}
			@Override
			public void onError(int error, String errorMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EMConversationActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}
	
	private void initEMChat() {
		// After a successful re-login, conversations are loaded again and the SDK is marked
		// initialised.
		EMChatManager.getInstance().loadAllConversations();
		EMChat.getInstance().setAppInited();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Resets the stored message count to zero before leaving the screen.
			MyApplicationUtil.getMyFeimangAccount().getBaseMessage().setMsgCount(0);
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any failure while reading the tapped conversation or starting the chat screen is caught
		// and logged, so the user stays on this list.
		try {
			EMConversation conversation=(EMConversation) parent.getItemAtPosition(position);
			HXUser hxUser = new Gson().fromJson(conversation.getExtField(), HXUser.class);	//转换对象类型
			Intent toRealTimeEMActivity = new Intent(this,  EMChatActivity.class);
			toRealTimeEMActivity.putExtra("extra", hxUser);
			startActivity(toRealTimeEMActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
