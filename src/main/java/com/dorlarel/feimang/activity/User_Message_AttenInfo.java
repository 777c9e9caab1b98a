/*
 * Shows activity messages from the accounts the user follows in a pull-to-refresh list, five rows
 * per request. onCreate reads the account token, builds the list and calls getData. A pull-down
 * empties the list, resets page and atLastPage and fetches again; a pull-up fetches the next
 * window unless atLastPage is set. The response handler appends rows, advances page after every
 * success, flags the last page on a short result and shows or hides the guide panel. Tapping a row
 * opens the photo detail screen for that message's photo.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Message_GetAttenInfo_Adpater;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.MessageAttonInfo;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Message_AttenInfo extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private String uid;
	private int page = 0;
	private final int COUNT = 5;// 每一页显示的数目
	/**
	 * Set when a response returns fewer than COUNT rows. Only onPullUpToRefresh reads it; getData
	 * itself never checks it.
	 */
	private boolean atLastPage = false;
	private PullToRefreshListView mListView;
	private User_Message_GetAttenInfo_Adpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getData();
	}

	private void initView() {
		MyLog.d("title", "我的关注");
		((TextView)findViewById(R.id.title)).setText("我的关注");
		// The guide panel stays visible until the first response shows there are messages.
		findViewById(R.id.guider).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.guider_jumper)).setText("您可以通过发布书拍、评论别人的书拍、回复TA人的评论与书友进行互动~");
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.bottomline_gray));
		adapter = new User_Message_GetAttenInfo_Adpater(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted to turn the list position into an adapter index, which assumes
				// one header row sits ahead of the items.
				MessageAttonInfo data = adapter.getItem(position - 1);
				// Only the photo id goes into an otherwise empty BookPhotoMessage, which is passed
				// as extra_thrid with isFromNewMessage set to true.
				BookPhotoMessage bpr = new BookPhotoMessage();
				bpr.setPhotoReview(new BookPhtotoReview());
				bpr.getPhotoReview().setPhotoID(data.getPhotoID());
				MyLog.d("photoID", "data.getPotoID():" + data.getPhotoID() + "bqr:" + bpr.getPhotoReview().getPhotoID());
				Intent intent = new Intent();
				intent.setClass(User_Message_AttenInfo.this, TakeBookDetailActivity.class);
				intent.putExtra("isFromNewMessage", true);
				intent.putExtra("extra_thrid", bpr);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		String str = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_AttenInfo/GetAttenInfoMessageList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		String url = String.format(str, uid, getBeginRow(), getEndRow());
		// Requests the current page without checking atLastPage, so each caller decides whether to
		// load.
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageAttonInfo>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageAttonInfo>>((new TypeToken<ArrayList<MessageAttonInfo>>() {
		}).getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<MessageAttonInfo> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				MyLog.d("rawJsonResponse", rawJsonResponse);
				// The guide stays visible only when the very first page comes back empty; any
				// later page, even an empty one, hides it.
				if (response.isEmpty() && page == 0) {
					findViewById(R.id.guider).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.guider).setVisibility(View.GONE);
				}
				// 如果此次请求得到的结果小于要求一页请求的数目 那么说明已经到达最后一页了
				if (response.size() < COUNT)
					setAtLastPage(true);
				// page advances after every success, even a short one; once atLastPage is set,
				// pull-up stops fetching until a pull-down resets page to 0.
				page++;
				adapter.getArrayList().addAll(response);
				adapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<MessageAttonInfo> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied at once, before new data arrives, so a failed reload leaves it
		// blank.
		adapter.getArrayList().clear();
		adapter.notifyDataSetChanged();
		setPage(0);
		setAtLastPage(false);
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// There is nothing more to load, so the task only closes the indicator, from
			// onPostExecute on the main thread after this callback has returned.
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
		// Rows are 1-based and inclusive: page 0 gives rows 1 to 5, and page 2 gives rows 11 to
		// 15.
		return 1 + page * COUNT;
	}

	public int getEndRow() {
		// This equals getBeginRow() + COUNT - 1; for page 1 that is 6 + 4 = 10.
		return 1 + page * COUNT + COUNT - 1;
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
		}
	}

	/**
	 * doInBackground does no work; the task exists only to run onRefreshComplete later on the main
	 * thread.
	 */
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
}
