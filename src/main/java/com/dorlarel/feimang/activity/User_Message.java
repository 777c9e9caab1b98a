package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.Interface.MyEMConnCallback;
import com.dorlarel.feimang.Interface.MyNewMessageCallback;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.List;

import org.apache.http.Header;

public class User_Message extends MyBaseActivity implements View.OnClickListener, MyEMConnCallback, MyNewMessageCallback {

	private TextView ReviewNotice, MsgNotice, AtNotice, LikesNotice, AteenNotice, SysNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		initView();
		initData();
		// This must run after initData, because the URL is built from mUid.
		GetMessageCount();
	}

	private void initView() {
		ReviewNotice = (TextView) findViewById(R.id.new_ReviewNotice);
		MsgNotice = (TextView) findViewById(R.id.new_EMNotice);
		SysNotice = (TextView) findViewById(R.id.new_SysNotice);
		AtNotice = (TextView) findViewById(R.id.new_ATNotice);
		LikesNotice = (TextView) findViewById(R.id.new_LikesNotice);
		AteenNotice = (TextView) findViewById(R.id.new_AteenNotice);
	}

	private String mUid;
	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		EMChat.getInstance().setAppInited();
		try {
			MyApplicationUtil.getMyApplication();
			// This activity takes the connection and new-message callbacks. A failure here is only
			// printed, and the screen then gets no live updates.
			MyApplication.EMChatConnectionListener.setCallback(this);
			MyApplicationUtil.getMyApplication().msgReceiver.setCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetMessageCount() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetMessageCount?fromuid=%1$s&MessageStatus=2");
		url = String.format(url, mUid);
		MyHttpClient.get(this, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<BaseMessage>(BaseMessage.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseMessage errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseMessage baseMessage) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseMessage);
				// Only the server-side counts are copied onto the stored BaseMessage. MsgCount and
				// MsgSystemCount keep their local values.
				BaseMessage baseMsg = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
				baseMsg.setAtCount(baseMessage.getAtCount());
				baseMsg.setAttenCount(baseMessage.getAttenCount());
				baseMsg.setLikesCount(baseMessage.getLikesCount());
				baseMsg.setReviewCount(baseMessage.getReviewCount());
				baseMsg.setSystemCount(baseMessage.getSystemCount());
				MyApplicationUtil.updateMyFeimangAccount(baseMsg);
				setNoticeDot();
			}
		});
	}

	@Override
	public void onNewMessage(EMMessage message) {
		try {
			BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
			List<EMConversation> listChats = EMChatManager.getInstance().getConversationsByType(
					EMConversation.EMConversationType.Chat);
			// Unread messages of conversation "1030" are added to MsgSystemCount and then reset,
			// so each one is counted only once across calls.
			EMConversation conversation_sys = EMChatManager.getInstance().getConversation("1030");
			int msgSysCount = conversation_sys.getUnreadMsgCount();
			if (msgSysCount > 0) {
				baseMessage.setMsgSystemCount(baseMessage.getMsgSystemCount() + msgSysCount);
				conversation_sys.resetUnreadMsgCount();
			}
			// The reset above runs before this sum, so "1030" adds nothing even if it is listed
			// among the Chat conversations.
			int sum = 0;
			for (EMConversation emConversation : listChats) {
				if (emConversation.getUnreadMsgCount() > 0) {
					sum += emConversation.getUnreadMsgCount();
				}
			}
			// MsgCount is replaced rather than added to, and only when the total is positive. A
			// total of zero leaves the previous count showing.
			if (sum > 0) {
				baseMessage.setMsgCount(sum);
			}
			MyApplicationUtil.updateMyFeimangAccount(baseMessage);
			setNoticeDot();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each badge shows its stored count and is hidden when that count is zero. Any exception is
	 * printed and leaves the remaining badges unchanged.
	 */
	private void setNoticeDot() {
		try {
			BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
			ReviewNotice.setText(Integer.toString(baseMessage.getReviewCount()));
			ReviewNotice.setVisibility(baseMessage.getReviewCount() == 0 ? View.GONE : View.VISIBLE);
			MsgNotice.setText(Integer.toString(baseMessage.getMsgCount()));
			MsgNotice.setVisibility(baseMessage.getMsgCount() == 0 ? View.GONE : View.VISIBLE);
			SysNotice.setText(Integer.toString(baseMessage.getTotalSystemCount()));
			SysNotice.setVisibility(baseMessage.getTotalSystemCount() == 0 ? View.GONE : View.VISIBLE);
			AtNotice.setText(Integer.toString(baseMessage.getAtCount()));
			AtNotice.setVisibility(baseMessage.getAtCount() == 0 ? View.GONE : View.VISIBLE);
			LikesNotice.setText(Integer.toString(baseMessage.getLikesCount()));
			LikesNotice.setVisibility(baseMessage.getLikesCount() == 0 ? View.GONE : View.VISIBLE);
			AteenNotice.setText(Integer.toString(baseMessage.getAttenCount()));
			AteenNotice.setVisibility(baseMessage.getAttenCount() == 0 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored counts are shown at once by setNoticeDot below, and the server counts replace
		// them when the request returns.
		GetMessageCount();
		setNoticeDot();
	}

	@Override
	public void onEMConnConflict() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.lyt_graphcomment:
			startActivity(new Intent(this, TakeBookNewMessage.class));
			break;
		case R.id.lyt_message:
			startActivity(new Intent(this, EMConversationActivity.class));
			break;
		case R.id.lyt_sysmessage:
			startActivity(new Intent(this, User_Message_System.class));
			break;
		case R.id.lyt_wakebookphotograph:
			startActivity(new Intent(this, User_WakeBookPhotograph.class));
			break;
		case R.id.lyt_getlikes:
			startActivity(new Intent(this, User_Message_GetLikes.class));
			break;
		case R.id.lyt_atteninfo:
			startActivity(new Intent(this, User_Message_AttenInfo.class));
			break;
		}
	}
}
