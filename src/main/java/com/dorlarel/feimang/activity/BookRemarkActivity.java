/*
 * Shows a paged, pull-to-refresh list of books for viewing or editing remarks. The first page of
 * books, the request URL and the request parameters all arrive in the launching Intent. getData
 * seeds the adapter and derives the page state from that first batch. getBook then requests
 * further pages of 18 rows from the server. Depending on the IsArrayList extra, either of two
 * response handlers parses the reply as a bare book list or as a Bookshelf wrapper. Page_Lock is
 * set while a page is being requested and cleared in every handler callback, so overlapping pull
 * gestures do not send duplicate requests.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RemarkBook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookRemarkActivity extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {

	private BaseAdapter_RemarkBook mAdapter;
	private PullToRefreshListView mListView;
	private ArrayList<Book> Books;
	private String Url;
	private RequestParams params;
	// 2个标志位
	private boolean AtLastPage = false;
	/**
	 * Selects RESULT_OK over RESULT_CANCELED when the user backs out, so the caller can tell
	 * whether to reload.
	 */
	private boolean isDataDirty = false;
	// 分页所用的参数
	private int Page;
	/**
	 * True from the moment getPage is read in getBook until a success or failure callback clears
	 * it; getBook sends nothing while it is set.
	 */
	private boolean Page_Lock;
	private boolean IsArrayList;
	public String textValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf_recommend);

		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("编辑/查看备注");
		findViewById(R.id.bottom).setVisibility(View.GONE);
		mAdapter = new BaseAdapter_RemarkBook(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setShowIndicator(false);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The "extra" list must be non-null, because its size is read right away; params must be
	 * non-null too, because getBook writes the row range into it.
	 */
	private void getData() {
		Intent intent = getIntent();
		Books = (ArrayList<Book>) intent.getSerializableExtra("extra");
		Url = intent.getStringExtra("extra_second");
		params = (RequestParams) intent.getSerializableExtra("extra_thrid");
		IsArrayList = intent.getBooleanExtra("IsArrayList", true);
		// The page index counts full pages already held: 36 books give Page 2 and AtLastPage false
		// (36 % 18 == 0), while 40 books give Page 2 and AtLastPage true, since a short batch
		// means the server has no more.
		Page = Books.size() / 18;
		AtLastPage = Books.size() % 18 == 0 ? false : true;
		notifyDataSetChanged(Books);

	}

	/**
	 * Appends to the adapter's existing list rather than replacing it; resetting on refresh relies
	 * on the success handlers clearing the list when Page is 0.
	 */
	void notifyDataSetChanged(ArrayList<Book> Books) {
		mAdapter.getArrayList().addAll(Books);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		// Restarting at page 0 makes the success handler clear the old rows before adding the
		// fresh first page.
		setPage(0);
		getBook();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (AtLastPage) {
			Toast.makeText(this, "没有更多图书...", Toast.LENGTH_SHORT).show();
			// Closes the pull-up indicator from onPostExecute, after this refresh callback has
			// returned, since no request will run to close it.
			new OnRefreshCompleteTask().execute();
		} else {
			getBook();
		}
	}

	// 重写Task类，AsyncTask3个泛型：参数类型、进度、返回值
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

	private void getBook() {
		if (!Page_Lock) {
			// Rows are 1-based and inclusive: page 2 requests rows 37 to 54.
			params.put("BeginRow", getPage() * 18 + 1);
			params.put("EndRow", (getPage() + 1) * 18);
			if (IsArrayList) {
				MyHttpClient.get(this, Url, null, params,
						getResponseHandler_IsArrayList());
			} else {
				MyHttpClient.get(this, Url, null, params,
						getResponseHandler_NotArrayList());
			}
		}
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler_IsArrayList() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(this,
				new TypeToken<ArrayList<Book>>() {
				}.getType()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<Book> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				Page_Lock = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<Book> o) {
				super.onSuccess(statusCode, headers, rawJsonResponse, o);
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();

				// A reply to a pull-down refresh (Page reset to 0) replaces the list instead of
				// appending to it.
				if (Page == 0) {
					mAdapter.getArrayList().clear();
				}

				// A full batch of 18 or more advances the page; a short or null batch marks the
				// end. A pull-down that returns a full page clears the end flag again.
				if (o != null && o.size() >= 18) {
					setPage(getPage() + 1);
					if (mListView.getCurrentMode() == Mode.PULL_FROM_START) { // 下拉刷新会取消最后一页标志
						AtLastPage = false;
					}
				} else {
					AtLastPage = true;
				}

				if (o != null) {
					notifyDataSetChanged(o);
				}
				Page_Lock = false;
			}
		};

	}

	private MySimpleJsonHttpResponseHandler<Bookshelf> getResponseHandler_NotArrayList() {
		return new MySimpleJsonHttpResponseHandler<Bookshelf>(this,
				Bookshelf.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Bookshelf errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				Page_Lock = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Bookshelf o) {
				super.onSuccess(statusCode, headers, rawJsonResponse, o);
				mListView.onRefreshComplete();
				MyProgressDialogUtil.dismissDialog();
				// If the Bookshelf or its list is null, the exception is printed and skipped, and
				// the lock below is still released.
				try {
					if (Page == 0) {
						mAdapter.getArrayList().clear();
					}

					// Unlike the list handler, this one advances the page for any non-empty batch,
					// even a short one, while still marking it as the last.
					if (o.getBookList().size() < 18) {
						AtLastPage = true;
					} else {
						AtLastPage = false;
					}
					if (!o.getBookList().isEmpty()) {
						setPage(Page + 1);
						notifyDataSetChanged(o.getBookList());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Page_Lock = false;
			}
		};

	}

	@Override
	public void onBackPressed() {
		// Going back through the back button (see onClick) sends this result; a bare finish would
		// skip it.
		setResult(isDataDirty ? RESULT_OK : RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();// 注意跟直接finish区别
			break;
		}
	}

	public BaseAdapter_RemarkBook getAdapter() {
		return mAdapter;
	}

	private void setPage(int Page) {
		this.Page = Page;
	}

	// 取页码时同时加锁
	private int getPage() {
		// Reading the page also takes the lock, so building a request claims it without a separate
		// step.
		Page_Lock = true;
		return Page;
	}

}
