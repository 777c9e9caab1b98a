package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_ChatSystem;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：系统消息
 */
public class User_Message_System extends MyBaseActivity implements View.OnClickListener
		, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mListView;
	private View mHeaderView;
	/**
	 * Page size used by getBeginRow and getEndRow.
	 */
	private final int COUNT = 5;
	private int page;
	private boolean atLastPage = false;
	private BaseAdapter_ChatSystem adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);

		MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		// Only msgSystemCount is reset here; the systemCount badge that getData shows is left as
		// it is.
		unSetMsgSystemCount();
		getData();
	}

	private void initView() {
		TextView mTitle = ((TextView) findViewById(R.id.title));
		mTitle.setText("系统消息");

		findViewById(R.id.guider).setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		// Only pull-down is enabled, so onPullDownToRefresh is the refresh path this setup
		// triggers.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().setDividerHeight(0);

		adapter = new BaseAdapter_ChatSystem(this);

		mListView.setOnRefreshListener(this);

		mListView.setAdapter(adapter);

		mHeaderView = getLayoutInflater().inflate(R.layout.headview_message_system, null);
		mListView.getRefreshableView().addHeaderView(mHeaderView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("xm-" + getClass().getName(), Integer.toString(position));
				// Positions count the inner ListView's header views. Position 1 opens the notice
				// screen and position 0 does nothing.
				switch (position) {
					case 0:
						break;
					case 1:
						mHeaderView.findViewById(R.id.new_SysNotice).setVisibility(View.GONE);

						MyApplicationUtil.getMyFeimangAccount().getBaseMessage().setSystemCount(0);
						startActivity(new Intent(User_Message_System.this
								, User_Message_SysNotice.class));

						BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
						baseMessage.setSystemReadCount(baseMessage.getSystemCount());
						MyApplicationUtil.updateMyFeimangAccount(baseMessage);
						break;
				}
			}
		});


		// The conversation's last message is added only when it has a body. Any exception is
		// logged and leaves the list unchanged.
		final EMConversation conversation;
		try {
			conversation = EMChatManager.getInstance().getConversation("1030");
			if (conversation.getMsgCount() > 0) {
				if (conversation.getLastMessage().getBody() != null) {
					EMMessage em = conversation.getLastMessage();
					Log.e("conversation", "conversation" + em);
					em.getTo().equals("1030");
					adapter.getArrayList().add(conversation.getLastMessage());
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 获取数据 */
	private void getData() {
		TextView new_SysNotice = ((TextView) mHeaderView.findViewById(R.id.new_SysNotice));

		final BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
		new_SysNotice.setText(Integer.toString(baseMessage.getSystemCount()));
		// The badge is hidden while the unread count is 0.
		new_SysNotice.setVisibility(baseMessage.getSystemCount() == 0 ? View.GONE : View.VISIBLE);

		EMConversation conversation;
		conversation = EMChatManager.getInstance().getConversation("1030");
		Log.e("conversation1", "conversation");

		if (conversation.getMsgCount() > 0) {
			Log.e("conversation1", "conversation.getMsgCount() > 0");
			String key = conversation.getLastMessage().getMsgId();
			// Messages are loaded only when the conversation holds more than the adapter count
			// minus one.
			if (conversation.getMsgCount() > adapter.getCount() - 1) {
				try {
					// With more than one item in the list, loading starts from the last listed
					// message. Otherwise it starts from the conversation's last message.
					if (adapter.getArrayList().size() > 1) {
						key = adapter.getItem(adapter.getArrayList().size() - 1).getMsgId();
					}
					adapter.getItem(adapter.getArrayList().size() - 1).getMsgId();
					// Loads at most 50 messages from the local store, starting from the message
					// with id key.
					List<EMMessage> messages = conversation.loadMoreMsgFromDB(key, 50);
					List<EMMessage> ems = new ArrayList<EMMessage>();
					for (int i = 0; i < messages.size(); i++) {
						EMMessage em = messages.get(i);
						EMMessage.Direct direct = em.direct;
						// Only received messages are kept; sent ones are dropped.
						if (direct == EMMessage.Direct.RECEIVE) {
							ems.add(em);
						}
					}
					if (ems.size() > 0) {
						// The loaded batch goes at the head of the list, ahead of any item added
						// in initView.
						adapter.getArrayList().addAll(0, ems);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("xm-chat", "aaaaa");
				adapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
		}, 1000);


	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only the page is reset; nothing is reloaded. The list is redrawn and the spinner closed
		// after 3 s.
		setPage(0);
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i("xm-chat", "aaaaa");
				adapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
		}, 3000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mListView.onRefreshComplete();

		if (isAtLastPage()) {
			new OnRefreshCompleteTask().execute();
		} else {
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i("xm-chat", "aaaaa");
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}, 3000);
		}

	}


	private void unSetMsgSystemCount() {
		BaseMessage baseMessage = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
		baseMessage.setMsgSystemCount(0);
		MyApplicationUtil.updateMyFeimangAccount(baseMessage);
	}

	/**
	 * Does no background work. It closes the refresh indicator from onPostExecute on the UI
	 * thread.
	 */
	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 1-based first row of the page: page 0 gives 1, page 2 gives 11.
	 */
	public int getBeginRow() {
		return page * COUNT + 1;
	}

	/**
	 * Last row of the page, inclusive: page 0 gives 5, page 2 gives 15.
	 */
	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
		}

	}
}
