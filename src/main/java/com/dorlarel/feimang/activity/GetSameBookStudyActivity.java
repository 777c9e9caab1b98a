/*
 * Lists, with paging and pull-to-refresh, the study entries of other users who recommend the book
 * passed in the intent, and opens an entry's detail screen on tap. initData reads the book from
 * the "extra" intent extra. It must run before loadResource because the request URL embeds the
 * book's ID. Each request asks for a 10-row window derived from page. The handler then sets
 * atLastPage, advances page and passes the rows to setRecommendationStudyView, which drops the
 * current user's own entry before it clears or appends to the adapter list. Pull-down resets page
 * to 0 and reloads; pull-up fetches the next window unless the last reply was short.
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
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RecommendationStudy;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class GetSameBookStudyActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private BaseAdapter_RecommendationStudy RecommendationStudyAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private int page;
	private boolean atLastPage;
	/**
	 * Rows per request, and the threshold below which a reply counts as the last page.
	 */
	private final static int COUNT = 10;
	private Book book;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		initData();
		initContentView();
		loadResource();
	}

	private void initData() {
		// Read before any request is built; a null book here would throw when getSameBookStudies
		// reads its ID.
		book = (Book) getIntent().getSerializableExtra("extra");
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getSameBookStudies();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("推荐这本书的人");
		initListView();
	}

	private void initListView() {
		RecommendationStudyAdapter = new BaseAdapter_RecommendationStudy(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(RecommendationStudyAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped row's AttentionState view in the static MyApplication.tempView
				// before the entry screen opens, so the reference stays reachable after this call.
				MyApplication.tempView = view.findViewById(R.id.AttentionState);
				Intent intent = new Intent(GetSameBookStudyActivity.this, StudyBookActivity_v2.class);
				intent.putExtra("extra", (StudyBook) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	private void getSameBookStudies() {
		// The positional placeholders take the token, the book ID, then the begin and end rows.
		// With page 2 the window is rows 21 to 30.
		String url = MyHttpClient.getAbsoluteUrl("/api/FindConfig/GetSameBookStudy?token=%1$s&bookid=%2$s&BeginRow=%3$d&EndRow=%4$d&top=0");
		String format = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(),book.getBookID(), getBeginRow(), getEndRow());
		MyHttpClient.get(this, format, null, null, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
		// The anonymous TypeToken subclass keeps the generic list type, so Gson parses the JSON
		// array into StudyBook items.
		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this, new TypeToken<ArrayList<StudyBook>>() {
		}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				try {
					mPullRefreshListView.onRefreshComplete();
					// The last-page check counts the rows the server sent, before the user's own
					// entry is filtered out. A full window of 10 therefore still counts as not
					// last.
					if (response.size() < COUNT) {
						setAtLastPage(true);
					} else {
						setAtLastPage(false);
					}
					if (response.isEmpty())
						return;

					setPage(getPage() + 1);
					setRecommendationStudyView(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void setRecommendationStudyView(ArrayList<StudyBook> studyBooks) {
        try {
            Iterator<StudyBook> iterator = studyBooks.iterator();
            while (iterator.hasNext()) {
                StudyBook studyBook = iterator.next();
                // Removes entries whose user ID equals the account token, which LoginActivity
                // stores as the user's ID. If this throws, for example on a null user ID, the
                // entries not yet checked stay in the list.
                if (studyBook.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken()))
                    iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// page 1 means this is the first window of a load, so the adapter is cleared before the
		// new entries are added.
		if (getPage() == 1)
			RecommendationStudyAdapter.getArrayList().clear();
		RecommendationStudyAdapter.getArrayList().addAll(studyBooks);
		RecommendationStudyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setPage(0);
		getSameBookStudies();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// onRefreshComplete is called from onPostExecute, which runs on the UI thread after
			// the empty background step. It therefore happens after this callback has returned,
			// not inside it.
			new OnRefreshCompleteTask().execute();
		} else
			getSameBookStudies();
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

}
