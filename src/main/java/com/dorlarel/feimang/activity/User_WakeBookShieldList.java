/*
 * Lists UserStudy entries from a paged GET of COUNT rows per request in a pull-to-refresh list.
 * onCreate fetches the first page. Pulling down empties the adapter, resets page and atLastPage
 * and fetches again, while pulling up fetches the next page unless atLastPage is set. The success
 * handler appends rows, advances page and marks the last page, and tapping a row hands the entry
 * to MyApplicationUtil.startStudyBookActivityBasedOnLimit.
 */
package com.dorlarel.feimang.activity;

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
import com.dorlarel.feimang.adapter.User_WakeBookShieldList_Adpater;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_WakeBookShieldList extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Rows per request; a reply shorter than this ends paging.
	 */
	private final int COUNT = 5;
	private String uid;
	private User_WakeBookShieldList_Adpater adapter;
	private PullToRefreshListView mListView;
	/**
	 * Zero-based index of the next page, starting at 0 as an int field.
	 */
	private int page;
	/**
	 * Only the success handler sets this true, and only a pull down clears it.
	 */
	private boolean atLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		// The account token is sent as the Formuid value.
		this.uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		this.initView();
		this.getData();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// title
		MyLog.d("title", "我的关注");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("访客名单");
		// guide
		findViewById(R.id.guider).setVisibility(View.GONE);
		// 初始化ListView部分
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDividerHeight(0);
		adapter = new User_WakeBookShieldList_Adpater(this);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserStudy data = adapter.getItem(position - 1);// remove header
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(User_WakeBookShieldList.this, data);
			}
		});
	}

	/**
	 * get data from server
	 */
	private void getData() {
		String s = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetFm_AtUserScreeningList?Formuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		String url = String.format(s, this.uid, this.getBeginRow(),
				this.getEndRow());
		MyHttpClient.get(this, url, null, null, this.getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<UserStudy>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<UserStudy>>(
				new TypeToken<ArrayList<UserStudy>>() {
				}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<UserStudy> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				MyLog.d("rawJsonResponse", rawJsonResponse);
				// Example with COUNT 5: page 0 asks for rows 1 to 5. Five rows move page to 1, so
				// the next pull up asks for rows 6 to 10. Three rows then set atLastPage, and page
				// still advances on that short reply.
				if (response.size() < COUNT) {
					User_WakeBookShieldList.this.setAtLastPage(true);
				}
				page++;
				adapter.getArrayList().addAll(response);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<UserStudy> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// page is left unchanged, so the next pull asks for the same rows.
				mListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing and redrawing before the request removes stale rows at once. Page 0 and the
		// cleared flag make getData ask for rows 1 to COUNT.
		adapter.getArrayList().clear();
		adapter.notifyDataSetChanged();
		User_WakeBookShieldList.this.setPage(0);
		setAtLastPage(false);
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// The task ends the refresh from onPostExecute, which runs on the UI thread after this
			// callback has returned rather than inside it.
			new OnRefreshCompleteTask().execute();
		} else {
			this.getData();
		}
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		return page * COUNT + 1;
	}

	public int getEndRow() {
		// Same as (page + 1) * COUNT, the inclusive last row of the window.
		return page * COUNT + COUNT;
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
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Does no background work; it only calls onRefreshComplete later on the UI thread.
	 */
	private class OnRefreshCompleteTask extends
			AsyncTask<Void, Void, String[]> {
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
