/*
 * Shows a single, unpaged list of suggested books for the current account, asking the server for
 * top=9, and opens the detail screen for a tapped book. Both the change button and a pull from the
 * top re-run the same request; the change button also shows the progress dialog first. Each
 * non-empty reply replaces the whole list, while an empty reply or a failure keeps what is already
 * shown.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Newbook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.GuessLikeBooks;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.Header;

public class GuessLikeActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_Newbook NewbookAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guesslike);
		initContentView();
		loadResource();
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getGuessLikeBooks();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("猜你喜欢");
        findViewById(R.id.change).setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		NewbookAdapter = new BaseAdapter_Newbook(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ListView);
		mPullRefreshListView.setShowIndicator(false);
		// Only pull-down is enabled, matching the single OnRefreshListener; with no pages there is
		// nothing to load on pull-up.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(NewbookAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GuessLikeActivity.this, BookDetailActivity.class);
				intent.putExtra("extra", (Book) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	private void getGuessLikeBooks() {
		String url = MyHttpClient.getAbsoluteUrl("/api/FindConfig/GetGuessLikeBooks2?token=%1$s&top=%2$d");
		// The token fills %1$s and the fixed count 9 fills %2$d.
		String format = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(), 9);
		MyHttpClient.get(this, format, null, null, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<GuessLikeBooks> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<GuessLikeBooks>(this, GuessLikeBooks.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, GuessLikeBooks errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, GuessLikeBooks likeBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, likeBooks);
                // Logs the full raw JSON reply under the tag guesslike on every success.
                Log.i("guesslike",rawJsonResponse);
				try {
					// Called before the empty check, so the indicator closes even when the list
					// does not change.
					mPullRefreshListView.onRefreshComplete();
					if (likeBooks.getBooks().isEmpty())
						return;
					setGuessLikeBooksView(likeBooks.getBooks());
				} catch (Exception e) {
					// A reply without a books list ends up here, after the indicator has already
					// closed.
					e.printStackTrace();
				}
			}
		};
	}

	private void setGuessLikeBooksView(ArrayList<Book> books) {
		// Unlike the paged lists, every load replaces all the rows, because each request returns a
		// whole new set rather than a next window.
		NewbookAdapter.getArrayList().clear();
		NewbookAdapter.getArrayList().addAll(books);
		NewbookAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
            case R.id.change:
                // Goes through loadResource rather than getGuessLikeBooks, so a manual change also
                // shows the progress dialog.
                loadResource();
                break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getGuessLikeBooks();
	}
}
