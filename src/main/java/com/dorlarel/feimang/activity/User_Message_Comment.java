/*
 * Shows the signed-in account's book-photo comment messages in a pull-to-refresh list, loaded five
 * rows per request. onCreate fetches the first page. A pull down clears the list and reloads from
 * row 1, and a pull up fetches the next page until a short page marks the end. The page and
 * atLastPage fields are shared by the request builder and the response handler, which advances the
 * page only after a successful load. A click on the blockedPeople view sends the
 * DeleteBookPhotoMessage request for the account and shows a toast on success.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Message_CommentAdapter;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class User_Message_Comment extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	private User_Message_CommentAdapter adapter;
	private String uid;
	private PullToRefreshListView mListView;
	/**
	 * Page size, and also the threshold below which a response is treated as the last page.
	 */
	private final int COUNT = 5;
	/**
	 * Zero-based index of the next page to request. It only grows on success, so a failed request
	 * is retried with the same rows.
	 */
	private int page;
	private boolean atLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		// The account token is the value sent as the Touid and Fromuid query parameters.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("评论");
		findViewById(R.id.guider).setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		mListView.setMode(Mode.BOTH);
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.bottomline_gray));
		adapter = new User_Message_CommentAdapter(this);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	private void getData() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotoMessageList?Touid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		// Fills the placeholders left in the signed URL. With page 0 this asks for rows 1 to 5,
		// and with page 2 for rows 11 to 15.
		url = String.format(url, uid, getBeginRow(), getEndRow());
		MyHttpClient.get(User_Message_Comment.this, url, null, null,
				getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookPhotoMessage>> getResponseHandler() {

		// The anonymous TypeToken subclass keeps the generic ArrayList<BookPhotoMessage> type at
		// runtime, so the handler can parse the JSON array into that list.
		Type listType = new TypeToken<ArrayList<BookPhotoMessage>>() {
		}.getType();

		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookPhotoMessage>>(
				listType) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<BookPhotoMessage> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);

				// A page with fewer than COUNT items, including an empty one, ends paging. For
				// example, 3 items for rows 6 to 10 sets atLastPage, and later pull-ups then skip
				// the server.
				if (response.size() < COUNT) {
					setAtLastPage(true);
				}
				// Advanced before the rows are appended, so the next getData asks for the
				// following block of rows.
				page++;
				adapter.getArrayList().addAll(response);

				adapter.notifyDataSetChanged();
				// Hides the refresh header or footer that triggered this load.
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<BookPhotoMessage> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// Only the refresh indicator is reset; page and list keep their values.
				mListView.onRefreshComplete();
			}
		};
	}
	
	private MySimpleJsonHttpResponseHandler_Refresh<BaseJson> getResponseHandler_del() {

		return new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				Toast.makeText(User_Message_Comment.this, "清除成功", Toast.LENGTH_SHORT).show();			
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list and resetting page and atLastPage before getData makes the request
		// start again at row 1, so the results replace the old rows instead of being added to
		// them.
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
			// At the last page no request is made, but the footer still has to close. The empty
			// AsyncTask calls onRefreshComplete from onPostExecute on the UI thread after this
			// callback has returned.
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
		// The first row is 1-based: page 1 gives 6.
		return page * COUNT + 1;
	}

	public int getEndRow() {
		// The last row is inclusive: page 1 gives 10.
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
        // Starts the delete request. Its handler only shows a toast and leaves the list as it is.
        case R.id.blockedPeople:
            getDeleteMessageAll();
            break;

		default:
			break;
		}
	}
	
	private void getDeleteMessageAll() {
        String url = MyHttpClient
                .getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DeleteBookPhotoMessage?Fromuid=%1$s");
        url = String.format(url, uid);
        MyHttpClient.get(User_Message_Comment.this, url, null, null,
                getResponseHandler_del());	    
	}

}
