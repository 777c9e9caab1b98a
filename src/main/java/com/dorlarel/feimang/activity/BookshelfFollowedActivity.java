/*
 * Shows a paged list of the bookshelves a user follows, fetched twenty rows at a time over HTTP:
 * the signed-in account's list when no UserStudy extra is passed, otherwise that user's list.
 * onCreate reads the token and extra, wires the pull-to-refresh list, then sends the first
 * request. Pull-down resets page to 0 and refetches; pull-up fetches the next page unless the
 * previous response held fewer than COUNT items. The response handler advances page after each
 * non-empty result, then either replaces or appends adapter rows. Tapping a row opens one of two
 * bookshelf screens, chosen by the item's attention flag.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookshelfFollowed;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

//this class is used to display a list of whose bookshelf followed by me or somebody else
public class BookshelfFollowedActivity extends MyBaseActivity implements OnClickListener, OnRefreshListener2<ListView> {
	/**
	 * Rows requested per page; a response shorter than this marks the last page.
	 */
	private static final int COUNT = 20;
	private PullToRefreshListView mListView;
	private BaseAdapter_BookshelfFollowed mAdapter;
	/**
	 * Account token, sent as Shelfuid on every request and also as userid when no other user was
	 * passed.
	 */
	private String mUid;
	/**
	 * Guide panel, made visible only when page 0 comes back empty; tapping it opens the main tab
	 * screen on the book-friend tab.
	 */
	private LinearLayout guider2;
	private int page; //access page
	private UserStudy mUserStudy;//user whose followed bookshelves are shown
	private boolean atLastPage;//is at the bottom of listview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelffollowed);
		// initData must run first because initListView reads mUserStudy for the title, and
		// loadResource comes last because the response handler uses mListView and guider2.
		initData();
		initListView();
		loadResource();
	}

	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getFollowBookshelfs();
	}

	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mUserStudy = (UserStudy) getIntent().getSerializableExtra("extra");
	}

	private void initListView() {
		guider2 = (LinearLayout) findViewById(R.id.guider2);
		mAdapter = new BaseAdapter_BookshelfFollowed(BookshelfFollowedActivity.this);

		//is there extra user or this is myself followed
		if (mUserStudy != null) {
			((TextView) findViewById(R.id.title)).setText(String.format("%s的关注书架", mUserStudy.getNickName()));
		}

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttentionBookshelf abshelf = (AttentionBookshelf) parent.getItemAtPosition(position);
				Bookshelf bookshelf = new Bookshelf(abshelf);
				// Flag "0" opens CustomBookshelfActivity; any other value opens
				// RecommendBookshelfActivity, both given the same converted Bookshelf.
				if(abshelf.getAttenFlg().equals("0"))
				{
					Intent intent = new Intent(BookshelfFollowedActivity.this, CustomBookshelfActivity.class);
					intent.putExtra("extra", bookshelf);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(BookshelfFollowedActivity.this, RecommendBookshelfActivity.class);
					intent.putExtra("extra", bookshelf);
					startActivity(intent);
				}
			}
		});
	}

	private void getFollowBookshelfs() {
		// The userid is the passed user's id or, if none, the own token. Example: page 0 asks for
		// rows 1 to 20, and page 2 asks for rows 41 to 60.
		String url = String
				.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/GetAttenUserTagList_SecondEdition?userid=%1$s&BeginRow=%2$d&EndRow=%3$d&Shelfuid=%4$s"),
						mUserStudy == null ? mUid : mUserStudy.getUserID(),
						getBeginRow(),
						getEndRow(),
						mUid);
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<AttentionBookshelf>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<AttentionBookshelf>>(this,
				new TypeToken<ArrayList<AttentionBookshelf>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] header, Throwable e, String content,
								  ArrayList<AttentionBookshelf> errorResponse) {
				super.onFailure(statusCode, header, e, content, errorResponse);
				// Ends the pull animation on error; page and list stay as they were, so the same
				// page is requested again on the next pull.
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content,
								  ArrayList<AttentionBookshelf> attentionBookshelf) {
				super.onSuccess(statusCode, headers, content, attentionBookshelf);
				// Only an empty first page shows the guide; an empty later page hides it.
				if (getPage() == 0 && attentionBookshelf.size() == 0) {
					guider2.setVisibility(View.VISIBLE);
					guider2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BookshelfFollowedActivity.this, MainTabActivity.class);
							intent.putExtra("extra", MainTabActivity.mIndex_BookFriend);
							startActivity(intent);
						}
					});
				} else {
					guider2.setVisibility(View.INVISIBLE);
				}
				try{
					mListView.onRefreshComplete();
					// Example: 20 items leave pull-up free to fetch more, while 7 items make the
					// next pull-up skip the request.
					if (attentionBookshelf.size()<COUNT) {
						setAtLastPage(true);
					}else {
						setAtLastPage(false);
					}
					// An empty result leaves page and list untouched, so the shown rows stay as
					// they were.
					if (!attentionBookshelf.isEmpty()) {
						// This must run before setFollowedBookshelvesView(), which treats page 1
						// as the first page and replaces the list instead of appending.
						setPage(getPage() + 1);
						setFollowedBookshelvesView(attentionBookshelf);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	private void setFollowedBookshelvesView(ArrayList<AttentionBookshelf> attentionBookshelf) {
		// Page 1 here means the first page just arrived, from the initial load or a pull-down, so
		// old rows are dropped; later pages append.
		if (getPage() == 1) {
			mAdapter.getArrayList().clear();
		}
		mAdapter.getArrayList().addAll(attentionBookshelf);
		mAdapter.notifyDataSetChanged();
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
		// Resetting to 0 makes the next success raise page to 1, which clears the list before
		// filling it.
		setPage(0);
		getFollowBookshelfs();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page no request is sent, but the refresh still has to be completed or the
		// footer keeps spinning.
		if (isAtLastPage()) {
			new OnRefreshCompleteTask().execute();
		}else {
			getFollowBookshelfs();
		}
	}

	/**
	 * Does no background work; it only lets onRefreshComplete run from onPostExecute after the
	 * pull-up callback has returned.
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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are 1-based and inclusive: page 1 gives 21 to 40.
	 */
	public int getBeginRow() {
		return page*COUNT+1;
	}

	public int getEndRow() {
		return page*COUNT+COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
