/*
 * Shows a paged list of study books similar to one passed in under "studyBook", with pull-down to
 * reload and pull-up to load more. getLikeStudy requests 1-based, inclusive row ranges of COUNT
 * rows derived from page. On success the page advances only when a full page arrives, and a short
 * page marks the end so later pull-ups make no request. The first page clears the list and puts
 * the passed-in book at its head. loadState and completeLoadData dismiss the progress dialog and
 * end the refresh once the tracked request is done.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_StudyBook;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SimilarActivity extends MyBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int COUNT = 10;
	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_StudyBook similarStudyAdapter;

	/**
	 * Maps request path to finished. It gets its one entry in loadData and is cleared after the
	 * first completion.
	 */
	private HashMap<String, Boolean> loadState = new HashMap<String, Boolean>();
	private StudyBook studyBookdiyi;

	/*
	 * 分页
	 */

	private int page;

	private boolean atLastPage;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getBeginRow() {
		// For example, page 0 gives rows 1–10 and page 2 gives rows 21–30.
		return page * COUNT + 1;
	}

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_similar);
		initContentView();
		loadData();
	}

	private void initContentView() {
		similarStudyAdapter = new BaseAdapter_StudyBook(this, 2);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_similar);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(similarStudyAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(
						SimilarActivity.this, (StudyBook) parent
								.getItemAtPosition(position));
			}
		});

		findViewById(R.id.guider_jumper).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	/*
	 * 请求数据
	 */
	private void loadData() {

		Intent intent = getIntent();
		studyBookdiyi = (StudyBook) intent.getSerializableExtra("studyBook");
		Log.e("studyBook", "studyBook" + studyBookdiyi);

		MyProgressDialogUtil.showProgressDialog(this, null, null);
		loadState.put("/api/FM_FindConfig/GetLikeStudy", false);
		getLikeStudy();
	}

	private void getLikeStudy() {

		final String REL_URL = "/api/FM_FindConfig/GetLikeStudy";
		String url = MyHttpClient.getAbsoluteUrlWithSign(REL_URL);

		RequestParams params = new RequestParams();
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());

		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	/*
	 * 获取数据
	 */
	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>>(
				new TypeToken<ArrayList<StudyBook>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<StudyBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The request is marked done before completeLoadData checks the map.
				loadState.put("/api/FM_FindConfig/GetLikeStudy", true);
				completeLoadData();

				try {
					// 本次请求的是否为第一页
					boolean firstPage = getPage() == 0;
					// A response shorter than COUNT, or null, marks the last page. For example, 4
					// rows means no further pull-up requests. A full 10 rows advances page, so the
					// next pull-up asks for rows 11–20.
					if (response == null || response.size() < COUNT) {
						setAtLastPage(true);
					} else {
						setPage(getPage() + 1);
						// Only a pull-down, which restarted at page 0, clears the last-page flag.
						if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							setAtLastPage(false);
						}
					}
					if (response != null && !response.isEmpty()) {
						// The first page rebuilds the list with the passed-in book in front.
						if (firstPage) {
							similarStudyAdapter.getArrayList().clear();
							similarStudyAdapter.getArrayList().add(
									studyBookdiyi);
						}
						similarStudyAdapter.getArrayList().addAll(response);
						similarStudyAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// A failure leaves page unchanged, so the next pull retries the same rows.
				mPullRefreshListView.onRefreshComplete();
				completeLoadData();
			}
		};
	}

	private void completeLoadData() {
		if (MyApplicationUtil.getActivityLoadState(loadState)) {
			MyProgressDialogUtil.dismissDialog();
			loadState.clear();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting at page 0 makes the response rebuild the list from scratch.
		setPage(0);
		getLikeStudy();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page no request is sent. The refresh indicator is still ended, from the
		// task's onPostExecute on the UI thread rather than inside this callback.
		if (isAtLastPage()) {
			new OnRefreshCompleteTask().execute();
			return;
		}
		getLikeStudy();
	}

	/**
	 * The background step does nothing. The task exists only to run onRefreshComplete later on the
	 * UI thread.
	 */
	private class OnRefreshCompleteTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
		}

	}
}
