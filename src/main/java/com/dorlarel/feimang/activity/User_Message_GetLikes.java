/*
 * Shows the likes received by the signed-in account in a pull-to-refresh list, fifteen rows per
 * request, and opens the liked book photo or comment when an item is tapped. getData builds the
 * paged URL from page and COUNT, starts the request and shows a progress dialog that both response
 * callbacks dismiss. A successful response appends its rows, advances page and sets atLastPage
 * when the page is short. A pull down resets both fields and reloads, and a pull up loads more
 * unless the last page was reached. A hint view stays visible only when the first load returns
 * nothing.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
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
import com.dorlarel.feimang.adapter.User_Message_GetLikes_Adpater;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.bean.MessageLikes;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class User_Message_GetLikes extends MyBaseActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	private User_Message_GetLikes_Adpater adapter;
	private String uid;
	private PullToRefreshListView mListView;
	/**
	 * Rows per request, and the short-page threshold that ends paging.
	 */
	private final int COUNT = 15;
	private int page;
	private boolean atLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("赞");
		// The hint is visible from the start; the first successful response decides whether it
		// stays.
		findViewById(R.id.guider).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.guider_jumper)).setText("您可以通过发布书拍、评论来获取书友的点赞，被点赞有积分哦~");
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(Mode.BOTH);
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.bottomline_gray));
		adapter = new User_Message_GetLikes_Adpater(this);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position is shifted by one for the header row that the pull-to-refresh list
				// places ahead of the adapter's items, so the first item arrives as position 1.
				MessageLikes mMessageLikes = adapter
						.getItem(position - 1);
				// photoID==0 且 photoRewID==0：书拍已删除
				if (mMessageLikes.getPhotoID().equals("0")
						&& mMessageLikes.getPhotoRewID().equals("0")) {
					Toast.makeText(User_Message_GetLikes.this, "书拍已经删除", Toast.LENGTH_SHORT).show();
					return;
				}
				// photoID!=0  实拍
				if (!mMessageLikes.getPhotoID().equals("0")&&mMessageLikes.getPhotoRewID().equals("0")) {				
	                // Reached when only photoID is not "0". Opens the photo detail with the photo
	                // and a BookPhotoMessage built from this like. If both IDs are not "0", no
	                // branch matches and the tap does nothing.
	                intent.setClass(User_Message_GetLikes.this, TakeBookDetailActivity.class);
	                intent.putExtra("isFromNewMessage", true);
	                intent.putExtra("extra_second", mMessageLikes.getPhoto());
	                BookPhotoMessage mBookPhotoMessage=new BookPhotoMessage(mMessageLikes);
	                intent.putExtra("extra_thrid", mBookPhotoMessage);
	                startActivity(intent);
				}
				
				
				// photoID  = 0  实拍评论
				if (mMessageLikes.getPhotoID().equals("0")&&!mMessageLikes.getPhotoRewID().equals("0")) {
					
	                // Reached when only photoRewID is not "0". Opens the comment detail with the
	                // liked review.
	                intent.setClass(User_Message_GetLikes.this,TakeBookDetailCommentActivity.class);
	                intent.putExtra("isFromNewMessage", false);	           		           
	                
	                intent.putExtra("extra_second", mMessageLikes.getReview());
	                startActivity(intent);
				}
				
			}
		});

	}

	private void getData() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetLikeMessageList?touid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		// With page 0 and COUNT 15 this asks for rows 1 to 15; page 1 asks for rows 16 to 30.
		url = String.format(url, uid, getBeginRow(), getEndRow());
		MyHttpClient.get(User_Message_GetLikes.this, url, null, null,
				getResponseHandler());
		// Shown on every load, pull refreshes included, but not when a pull up at the last page
		// skips getData.
		MyProgressDialogUtil.showProgressDialog(this, null, null);
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageLikes>> getResponseHandler() {

		Type listType = new TypeToken<ArrayList<MessageLikes>>() {
		}.getType();

		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<MessageLikes>>(
				listType) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<MessageLikes> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				MyProgressDialogUtil.dismissDialog();
				// page is still 0 here only for the first load after onCreate or a pull down. An
				// empty result at that point shows the hint, and any other response hides it.
				if (response.isEmpty() && page == 0) {
					findViewById(R.id.guider).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.guider).setVisibility(View.GONE);
				}
				// Fewer than 15 rows, for example 7, marks the last page, so later pull-ups skip
				// the request.
				if (response.size() < COUNT) {
					setAtLastPage(true);
				}
				// Advanced only on success, so a failed page is requested again on the next pull
				// up.
				page++;
				adapter.getArrayList().addAll(response);

				adapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The dialog is dismissed here as well as in onSuccess, so it closes whether or
				// not the request succeeds.
				MyProgressDialogUtil.dismissDialog();
				mListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Emptying the list and resetting paging before getData makes the reload replace the old
		// rows, starting from row 1.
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
			// No request is made at the last page. The empty task closes the footer from
			// onPostExecute on the UI thread after this callback returns.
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
		// The first row is 1-based: page 2 gives 31.
		return page * COUNT + 1;
	}

	public int getEndRow() {
		// The last row is inclusive: page 2 gives 45.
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
		default:
			break;
		}
	}

}
