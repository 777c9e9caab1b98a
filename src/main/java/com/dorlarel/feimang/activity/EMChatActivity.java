/*
 * Shows a one-to-one text chat with the user passed in the intent, using the EMChatManager
 * conversation for that user's ID as the message store. onCreate reads the user, builds the views
 * and adapter, and registers this activity for connection and new-message callbacks. It also
 * fetches the nickname and avatar from the server when either is missing. The list starts with
 * only the last stored message, and pulling down loads older ones from the local database. Sending
 * appends to both the conversation and the list, and incoming messages from this user are appended
 * as they arrive. Leaving through back subtracts this conversation's unread count from the
 * account's message count.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Interface.MyEMConnCallback;
import com.dorlarel.feimang.Interface.MyNewMessageCallback;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Chat;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class EMChatActivity extends MyBaseActivity implements View.OnClickListener, MyEMConnCallback, MyNewMessageCallback {
	protected static final String TAG = EMChatActivity.class.getSimpleName();
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private BaseAdapter_Chat chatAdapter;
	private EditText editText;
	/**
	 * Chat partner taken from the intent extra named extra; its user ID keys the conversation and
	 * is the recipient of sent messages.
	 */
	private HXUser hxUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Order matters: getData must set hxUser before initView reads it, and chatAdapter must
		// exist before init and updateHXUser touch it.
		getData();
		
		initView();
		
		init();
		
		updateHXUser();
	}
	
	private void updateHXUser(){
		try {
			// The server lookup runs only when the nickname or the avatar is empty; a user who
			// already has both skips it.
			if (TextUtils.isEmpty(hxUser.getNickName())||TextUtils.isEmpty(hxUser.getUserHead())) {
				String url_GetHXUser="/api/FM_UserStudy/GetHXUser?userids=%1$s";
				// The user ID is formatted into the %1$s placeholder after the URL has been
				// signed.
				String url=String.format(MyHttpClient.getAbsoluteUrlWithSign(url_GetHXUser), hxUser.getUserID());
				MyHttpClient.get(this, url, null, null, getResponseHandler_GetHXUser());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private MySimpleJsonHttpResponseHandler<ArrayList<HXUser>> getResponseHandler_GetHXUser(){
		return new MySimpleJsonHttpResponseHandler<ArrayList<HXUser>>(this,new TypeToken<ArrayList<HXUser>>() {}.getType()) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<HXUser> t) {
				super.onSuccess(statusCode, headers, rawJsonResponse, t);
				try {
					// Only the first element of the response is used; an empty or null list, or a
					// null ID, throws here and is caught, leaving the title and avatar unchanged.
					if (!TextUtils.isEmpty(t.get(0).getUserID().trim())) {
						hxUser.setNickName(t.get(0).getNickName());
						hxUser.setUserHead(t.get(0).getUserHead());
						chatAdapter.setUserHead(hxUser.getUserHead());
						TextView tView=(TextView)findViewById(R.id.title);
						tView.setText(hxUser.getNickName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private void init(){
		try {
			MyApplicationUtil.getMyApplication();
			// onDestroy clears both of these registrations, so they are paired with this one.
			MyApplication.EMChatConnectionListener.setCallback(this);
			MyApplicationUtil.getMyApplication().msgReceiver.setCallback(this);
			
			//显示与此人会话的最后一条消息
			EMConversation conversation = EMChatManager.getInstance().getConversation(hxUser.getUserID());
			// Only the conversation's last message is shown at start, and only when it has a body;
			// older messages come from pull to refresh.
			if (conversation.getMsgCount()>0&&conversation.getLastMessage().getBody()!=null) {
				chatAdapter.getArrayList().add(conversation.getLastMessage());
				chatAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			MyApplication.EMChatConnectionListener.clearCallback(this);
			MyApplicationUtil.getMyApplication().msgReceiver.clearCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void initView() {
		View view_back=findViewById(R.id.back);
		view_back.setOnClickListener(this);
		
		TextView tView=(TextView)findViewById(R.id.title);
		tView.setText(hxUser.getNickName());
		
		initListView();
		
		editText = (EditText)findViewById(R.id.EditText);
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void initListView() {
		//初始化chatAdapter
		chatAdapter=new BaseAdapter_Chat(this);
		chatAdapter.setUserHead(hxUser.getUserHead());
		chatAdapter.setUserID(hxUser.getUserID());
		//初始化ListView
		refreshListView=(PullToRefreshListView)findViewById(R.id.ListView);
		refreshListView.setShowIndicator(false);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(getOnRefreshListener());
		refreshListView.setAdapter(chatAdapter);
		listView = refreshListView.getRefreshableView();
	}

	private PullToRefreshBase.OnRefreshListener<ListView> getOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					EMConversation conversation = EMChatManager.getInstance().getConversation(hxUser.getUserID());
					// When more messages are stored than the adapter holds, up to 5 older than the
					// first shown message ID are loaded from the database and put at the top; e.g.
					// 12 stored and 1 shown loads 5, leaving 6 shown.
					if (conversation.getMsgCount()>chatAdapter.getCount()) {
						List<EMMessage> messages = conversation.loadMoreMsgFromDB(chatAdapter.getItem(0).getMsgId(), 5);
						chatAdapter.getArrayList().addAll(0, messages);
						chatAdapter.notifyDataSetChanged();
						//设置最前面
						listView.smoothScrollToPosition(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Completion always runs, even after an exception, and happens later from the
					// task's onPostExecute rather than inside this callback.
					new OnRefreshCompleteTask().execute();
				}
			}
		};
	}
	
	private void getData(){
		hxUser=(HXUser)getIntent().getSerializableExtra("extra");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.send:
			// Sending does nothing when chat is disabled; when chat is enabled but not logged in,
			// a toast is shown and the text stays in the box.
			if (MyApplicationUtil.isEMChatEnable()) {
				//判断是否登陆了环信
				if (!EMChat.getInstance().isLoggedIn()) {
					MyToast.show_SHORT(this, "EMChatActivity:环信没有注册");
					return;
				}
				String msg=editText.getText().toString();
				if (msg.length()>0) {
					packageDataAndSendMessage(msg);
					editText.setText(null);
				}
			}
			break;
		default:
			break;
		}
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// 获取此会话
    	EMConversation conversation = EMChatManager.getInstance().getConversation(hxUser.getUserID());
    	// 从自己账户的消息数里减去此会话的未读数
    	Log.i("conversation.getUnreadMsgCount()", Integer.toString(conversation.getUnreadMsgCount()));
    	BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
    	// The unread count is read here, before resetUnreadMsgCount at the end; e.g. an account
    	// count of 3 with 5 unread gives -2, which is clamped to 0 and saved.
    	int newMsgCount = baseMessage.getMsgCount() - conversation.getUnreadMsgCount();
    	if (newMsgCount < 0) {
    		newMsgCount = 0;
    	}
    	baseMessage.setMsgCount(newMsgCount);
    	MyApplicationUtil.updateMyFeimangAccount(baseMessage);
    	// 设置此会话没有未读消息
    	conversation.resetUnreadMsgCount();
    }

    /**
     * 打包数据并发送消息
     * @param text 要发送的消息
     */
	private void packageDataAndSendMessage(String text) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(hxUser.getUserID());
		EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(text.trim()); // 创建一个文本消息体
		emMessage.addBody(txtBody); // 将消息体添加到消息中
		emMessage.setReceipt(hxUser.getUserID()); // 设置收件人
		
		// The message enters the conversation before sending, so it stays stored even if
		// sendMessage below throws, in which case it is not added to the list.
		conversation.addMessage(emMessage); // 把消息添加到会话中
		
        try {
    		EMChatManager.getInstance().sendMessage(emMessage, getSendMessageEMCallBack()); // 添加发送消息的监听
        	chatAdapter.getArrayList().add(emMessage);
        	chatAdapter.notifyDataSetChanged();
        	listView.smoothScrollToPosition(listView.getCount()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each callback posts to the UI thread through runOnUiThread before touching the adapter;
	 * refreshing the list lets rows redraw with the message's new state, and onError also reports
	 * the current connection status.
	 */
	private EMCallBack getSendMessageEMCallBack(){
		return new EMCallBack() {
			@Override
			public void onError(int code, String error) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								chatAdapter.notifyDataSetChanged();
								MyApplicationUtil.getMyApplication();
								sendMessageError(MyApplication.EMChatConnectionListener.getStatus());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onProgress(int progress, String status) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								chatAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								chatAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * There are three cases by status text: the first literal gives a generic send-failure toast,
	 * and the other-device-login status opens the conflict dialog only while the activity is
	 * visible. Any other status is shown as the toast text itself.
	 */
	private void sendMessageError(String status){
		try {
			if (status.equals("已连接到服务器")) {
				Toast.makeText(EMChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}else if (status.equals("显示帐号在其他设备登陆")) {//如果是此种请情况，则应该重新登录环信
				if (isActivityVisible()) {
					showConflictDialog();
				}
			}else{
				Toast.makeText(EMChatActivity.this, status, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEMConnConflict() {
		try {
			// The visibility check runs on the calling thread; only the dialog is posted to the UI
			// thread, and nothing is shown when the activity is hidden.
			if (isActivityVisible()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConflictDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登陆环信
	 */
	private void loginEMChat(){
		// The account token serves as the user name, and the result is handled by
		// getLoginEMCallBack.
		EMChatManager.getInstance().login(MyApplicationUtil.getMyFeimangAccount().getToken(), "123456", getLoginEMCallBack());
	}
	
	private EMCallBack getLoginEMCallBack(){
		return new EMCallBack() {
			@Override
			public void onSuccess() {
				// On success, initEMChat loads all conversations and then marks the SDK
				// initialized, on the UI thread, before the success toast; progress updates are
				// ignored.
				EMChatActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initEMChat();
						Toast.makeText(EMChatActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void onProgress(int progress, String status) {
				
			}
			@Override
			public void onError(int code, String message) {
				EMChatActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EMChatActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}
	/**
	 * 初始化环信
	 */
	private void initEMChat(){
		EMChatManager.getInstance().loadAllConversations();
		EMChat.getInstance().setAppInited();
	}
	private void showConflictDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("下线通知");
			builder.setMessage("同一帐号已在其他设备登录");
			builder.setNegativeButton("取消", null);
			// The positive button logs out the old session before logging in again, and the
			// negative button only closes the dialog. setCancelable(false) means a back press
			// cannot dismiss it.
			builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//废弃原来的连接
					EMChatManager.getInstance().logout();
					//重新登陆
					loginEMChat();
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNewMessage(EMMessage message) {
		try {
			//如果是对方发送过来的消息，更新界面
			if (hxUser.getUserID().equals(message.getFrom())) {
				chatAdapter.getArrayList().add(message);
				chatAdapter.notifyDataSetChanged();
				//设置最后面
				listView.smoothScrollToPosition(listView.getCount()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Its background step returns null at once; its only effect is onPostExecute calling
	 * onRefreshComplete on the UI thread.
	 */
	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			refreshListView.onRefreshComplete();
		}
	}

}
