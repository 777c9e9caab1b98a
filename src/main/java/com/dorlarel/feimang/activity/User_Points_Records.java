/*
 * Shows the user's points history as a paged pull-to-refresh list of 15 rows per page. getData
 * asks for the row range computed from page; a successful response is appended to the adapter,
 * advances page, and marks the last page when fewer than 15 rows arrive. Pulling down clears the
 * list and starts again from page 0; pulling up fetches the next range, or only closes the refresh
 * indicator once the last page is reached.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Points_Record_Adpater;
import com.dorlarel.feimang.bean.IntegrationDetail;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Points_Records extends MyBaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;

	/**
	 * Number of pages already loaded; zero-based, so it is also the index of the next page to
	 * fetch.
	 */
	private int page;
	private final int COUNT = 15;

	private String uid;

	private User_Points_Record_Adpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();

		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("积分详情");
		findViewById(R.id.guider).setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.bottomline_gray));

		adapter = new User_Points_Record_Adpater(this);
		mListView.setAdapter(adapter);
	}

	/** 获取积分明细列表数据接口 */
	private void getData() {
		// BeginRow and EndRow are 1-based and inclusive, filled by %2$d and %3$d.
		String format = MyHttpClient
				.getAbsoluteUrlWithSign("/api/BP_Integral/GetBP_IntegralDetailsList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		String url = String.format(format, uid, getBeginRow(), getEndRow());

		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationDetail>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationDetail>>(
				new TypeToken<ArrayList<IntegrationDetail>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<IntegrationDetail> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				// A short page ends paging; when the total is an exact multiple of 15, one further
				// request returning zero rows is needed to reach this state.
				if (response.size() < COUNT) {
					setAtLastPage(true);
				}
				// Incremented on every success, even for the last short page.
				++page;
				adapter.getArrayList().addAll(response);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<IntegrationDetail> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// page is not advanced on failure, so the next pull-up asks for the same rows
				// again.
				mListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first prevents the first page from being appended after the old rows.
		adapter.getArrayList().clear();
		adapter.notifyDataSetChanged();
		setPage(0);
		setAtLastPage(false);
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// No request is sent, but the indicator still has to be closed.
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
		// E.g. page 2 gives rows 31 to 45.
		return page * COUNT + 1;
	}

	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	/**
	 * Set by a short response and reset only by a pull-down.
	 */
	private boolean atLastPage = false;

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

	/**
	 * onPostExecute runs on the UI thread after an empty background step, so the indicator is
	 * closed on a later pass rather than inside the refresh callback.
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
