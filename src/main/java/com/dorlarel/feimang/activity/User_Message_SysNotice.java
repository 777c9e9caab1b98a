/*
 * Shows the account's system messages in a pull-to-refresh list, five per request, and opens a
 * detail screen for messages whose type is "1". The page and atLastPage fields set the row range
 * of each request and decide when pull-up loading stops. A successful response advances page and
 * flags a short page as the last. A pull down resets both fields and reloads from row 1, and a
 * failure only closes the refresh indicator.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_MessageSystem_Adpater;
import com.dorlarel.feimang.bean.MessageSystem;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class User_Message_SysNotice extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	private User_MessageSystem_Adpater adapter;
	private PullToRefreshListView mListView;
	/**
	 * Page size, and also the short-page threshold that ends paging.
	 */
	private final int COUNT = 5;
	private int page;
	private boolean atLastPage = false;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("系统消息");
		findViewById(R.id.guider).setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(Mode.BOTH);
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.bottomline_gray));
		adapter = new User_MessageSystem_Adpater(this);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position is shifted by one for the list's refresh header row, which comes
				// before the adapter's items.
				MessageSystem data=adapter.getItem(position-1);
				// Only type "1" messages open a detail screen, which receives the whole
				// MessageSystem; taps on other types do nothing.
				if (data.getMessageType().equals("1")) {
					Intent intent=new Intent(User_Message_SysNotice.this,User_Message_SystemDetail.class);
					intent.putExtra("extra", data);
					startActivity(intent);					
				}
			}
		});

	}

	private void getData() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetSystemMessage?Userid=%1$s&BeginRow=%2$d&EndRow=%3$d&MessageStatus=2");
		// MessageStatus stays fixed at 2 in the URL, and only the user and the row range change.
		// For example, page 1 gives rows 6 to 10.
		url = String.format(url, uid, getBeginRow(), getEndRow());
		MyHttpClient.get(User_Message_SysNotice.this, url, null, null,
				getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageSystem>> getResponseHandler() {

		// The anonymous TypeToken subclass keeps the generic list type at runtime so the JSON
		// array can be parsed into MessageSystem items.
		Type listType = new TypeToken<ArrayList<MessageSystem>>() {
		}.getType();

		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageSystem>>(
				listType) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<MessageSystem> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The refresh indicator is closed before the rows are processed; the rows appended
				// below do not depend on this order.
				mListView.onRefreshComplete();
				MyLog.d("rawJsonResponse", rawJsonResponse);

				// A page shorter than 5 items, an empty one included, ends paging, so later
				// pull-ups make no request.
				if (response.size() < COUNT) {
					setAtLastPage(true);
				}
				// Advanced only on success, so a failed request repeats the same rows the next
				// time.
				page++;
				adapter.getArrayList().addAll(response);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<MessageSystem> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the list and resetting page and atLastPage before getData makes the reload
		// start at row 1 and replace the old rows.
		adapter.getArrayList().clear();
		adapter.notifyDataSetChanged();
		setPage(0);
		setAtLastPage(false);
		getData();

	}

	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		if (isAtLastPage()) {
			// No request is made at the last page. The empty task still closes the footer, from
			// onPostExecute on the UI thread, after this callback has returned.
			new OnRefreshCompleteTask().execute();
		} else {
			getData();
		}

	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		// The first row is 1-based: page 0 gives 1 and page 3 gives 16.
		return page * COUNT + 1;
	}

	public int getEndRow() {
		// The last row is inclusive: page 3 gives 20.
		return (getPage() + 1) * COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
