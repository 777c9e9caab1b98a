/*
 * Shows a paged list of users who hold the Book passed in the "extra" intent field, with
 * pull-to-refresh enabled at both ends. The page field counts pages already loaded and sets the
 * row range of each request at 20 rows per page. Pulling down resets to page 0 and reloads, while
 * pulling up fetches the next range unless the last response was short. Each response removes
 * entries whose UserID equals the account token, then replaces the list on the first page or
 * appends to it. Tapping a row publishes its AttentionState view through MyApplication.tempView
 * and opens StudyBookActivity_v2; onDestroy clears that shared reference.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RecommendationStudy;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookStudys;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * 有这本书的人界面
 * 
 */
public class SameBookUserActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private BaseAdapter_RecommendationStudy RecommendationStudyAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private Book book;
	/**
	 * Rows requested per page, and also the threshold: a response shorter than this marks the last
	 * page.
	 */
	private static final int COUNT = 20;
	/**
	 * Number of pages loaded so far; 0 before the first response.
	 */
	private int page;
	private boolean atLastPage;
	/**
	 * The tapped row's AttentionState view, held so onDestroy can tell whether
	 * MyApplication.tempView still points at it.
	 */
	private View attentionStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		initData();
		initContentView();
		loadResource();
	}

	private void initData() {
		book = (Book) getIntent().getSerializableExtra("extra");
	}

	private void loadResource() {
		// The progress dialog is shown only for the first load; pull refreshes rely on the pull
		// indicator.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getSameBookUser();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("有这本书的人");
		initListView();
	}

	private void initListView() {
		RecommendationStudyAdapter = new BaseAdapter_RecommendationStudy(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(SameBookUserActivity.this);
		mPullRefreshListView.setAdapter(RecommendationStudyAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyApplication.tempView = attentionStateView = view.findViewById(R.id.AttentionState);
				Intent intent = new Intent(SameBookUserActivity.this, StudyBookActivity_v2.class);
				intent.putExtra("extra", (StudyBook) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	private void getSameBookUser() {
		String url = MyHttpClient.getAbsoluteUrl("/api/UserBook/GetSameBookUser");
		RequestParams params = new RequestParams();
		params.put("bookid", book.getBookID());
		// For example, page 0 requests rows 1 to 20 and page 2 requests rows 41 to 60.
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
		MyHttpClient.get(this, url, null, params, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<BookStudys> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<BookStudys>(this, BookStudys.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BookStudys errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Ends the pull animation; page is unchanged, so the next pull asks for the same
				// range again.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BookStudys bookStudys) {
				super.onSuccess(statusCode, headers, rawJsonData, bookStudys);
				try {
					mPullRefreshListView.onRefreshComplete();
					// Exactly 20 rows leave atLastPage false, so a later pull up may fetch an
					// empty page, which changes neither page nor the list.
					if (bookStudys.getBookStudys().size() < COUNT) {
						setAtLastPage(true);
					} else {
						setAtLastPage(false);
					}
					if (!bookStudys.getBookStudys().isEmpty()) {
						// Incremented before the view update, so getPage() equals 1 there for the
						// first page of both the initial load and a pull-down reload.
						setPage(getPage() + 1);
						setRecommendationStudyView(bookStudys.getBookStudys());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void setRecommendationStudyView(ArrayList<StudyBook> studyBooks) {
		for (Iterator<StudyBook> iterator = studyBooks.iterator();iterator.hasNext();) {
			StudyBook studyBook = iterator.next();
			try {
				// An entry whose UserID equals the account token is dropped; if the comparison
				// throws, for example on a null UserID, the entry stays.
				if (studyBook.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken())) {
					iterator.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Filtering runs first, so a page may add fewer rows than were fetched.
		if (getPage() == 1) {
			RecommendationStudyAdapter.getArrayList().clear();
		}
		RecommendationStudyAdapter.getArrayList().addAll(studyBooks);
		RecommendationStudyAdapter.notifyDataSetChanged();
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

	@Override
	protected void onDestroy() {
		// Clears the shared static only if it still holds this activity's view, leaving any value
		// set by another screen in place.
		if (MyApplication.tempView == attentionStateView) {
			MyApplication.tempView = null;
		}
		attentionStateView = null;
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Back to page 0, so the request asks for rows 1 to 20 and its response clears the list.
		setPage(0);
		getSameBookUser();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// The empty task calls onRefreshComplete in onPostExecute on the UI thread, after this
			// callback has returned, ending the pull with no request.
			new OnRefreshCompleteTask().execute();
		} else {
			getSameBookUser();
		}
	}

	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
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
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
