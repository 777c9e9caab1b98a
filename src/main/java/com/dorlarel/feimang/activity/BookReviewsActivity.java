/*
 * Lists the reviews of the Book passed in, twenty per request, in a pull-to-refresh list. page and
 * atLastPage carry the paging state between requests. Pull-down resets page to 0 and requests
 * again, and pull-up fetches the next page unless the last one has already arrived. The response
 * handler advances page and sets the flag, and setBookReviewView uses the advanced page number to
 * decide whether to replace or append the adapter's list. Tapping a review opens
 * BookReviewsInfoActivity with that review.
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
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookReviews;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReview;
import com.dorlarel.feimang.bean.BookReviews;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookReviewsActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Rows per request; also the size below which a response counts as the last page.
	 */
	private static final int COUNT = 20;
	private BaseAdapter_BookReviews BookReviewsAdapter;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * True once a response held fewer than COUNT reviews; while it is set, pull-up only ends the
	 * refresh.
	 */
	private boolean atLastPage;
	/**
	 * Pages received since the last reset; 0 before the first response.
	 */
	private int page;
	private Book book;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		initData();
		initContentView();
		loadResource();
	}
	
	private void initData(){
		// The request uses this book's ID and ISBN, so initData has to run before loadResource.
		book =(Book) getIntent().getSerializableExtra("extra");
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getBookReview();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("书评");
		initListView();
	}

	private void initListView() {
		
		BookReviewsAdapter = new BaseAdapter_BookReviews(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(BookReviewsAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookReviewsActivity.this, BookReviewsInfoActivity.class);
				BookReview bookreview = (BookReview) parent.getItemAtPosition(position);
				intent.putExtra("extra", bookreview);
				startActivity(intent);
			}
		});
	}

	private void getBookReview() {
		String url=MyHttpClient.getAbsoluteUrl("/api/BookReview/GetBookReview");
        RequestParams params=new RequestParams();
        params.put("bookid",book.getBookID());
        params.put("isbn",book.getISBN());
        // With COUNT 20, page 0 requests rows 1 to 20 and page 1 requests rows 21 to 40.
        params.put("BeginRow",getBeginRow());
        params.put("EndRow",getEndRow());
        params.put("top",0);
        MyHttpClient.get(this,url,null,params,getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<BookReviews> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<BookReviews>(BookReviewsActivity.this, BookReviews.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BookReviews errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// On failure only the pull animation ends; page and the flag are unchanged, so the
				// next attempt asks for the same rows.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BookReviews reviews) {
				super.onSuccess(statusCode, headers, rawJsonResponse, reviews);
				try {
					// Called first so the pull animation ends even if a later step throws; any
					// exception below is printed and swallowed.
					mPullRefreshListView.onRefreshComplete();
					// For example, 20 reviews keep paging open and 7 mark the last page. A full
					// final page leaves the flag clear until a later pull-up returns a short or
					// empty list.
					if (reviews.getBookReviews().size() < COUNT) {
						setAtLastPage(true);
					} else {
						setAtLastPage(false);
					}
					// An empty response neither advances the page nor touches the list, so after a
					// pull-down that returns nothing the old reviews stay on screen.
					if(!reviews.getBookReviews().isEmpty()){
						setPage(getPage() + 1);
						setBookReviewView(reviews.getBookReviews());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

    private void setBookReviewView(ArrayList<BookReview> reviews) {
        // page is 1 only for the first page since a reset (0, then incremented), so that response
        // replaces the list; pages 2, 3 and so on are appended.
        if (getPage() == 1) {
			BookReviewsAdapter.getArrayList().clear();
        }
        BookReviewsAdapter.getArrayList().addAll(reviews);
        BookReviewsAdapter.notifyDataSetChanged();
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page 0 makes the next response count as the first page, so it clears the list before
		// adding.
		setPage(0);
		getBookReview();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isAtLastPage()) {
			// No request is sent; the empty task ends the refresh from onPostExecute on the UI
			// thread.
			new OnRefreshCompleteTask().execute();
		} else {
			getBookReview();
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
