/*
 * Lists book-photo messages addressed to the current user, five rows per request, in a
 * pull-to-refresh list, and lets the user clear them all. Row numbers come from the adapter list
 * size, so pull-down empties the list before requesting and pull-up just asks for the next five.
 * The guide view shows when the first page comes back empty or after a clear, and hides otherwise.
 * Tapping a message opens either the photo detail or the second-level comment screen, depending on
 * which of its two IDs is "0".
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBookNewMessage;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class TakeBookNewMessage extends MyBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Placeholders: recipient uid, first row and last row.
	 */
	private static final String HTTP_GET_BP_MESSAGE_LIST = "/api/FM_BookPhotograph/GetBookPhotoMessageList?Touid=%1$s&BeginRow=%2$d&EndRow=%3$d";
	/**
	 * Filled with the current user's token as Fromuid.
	 */
	private static final String HTTP_GET_BP_DELETE_LIST = "/api/FM_BookPhotograph/DeleteBookPhotoMessage?Fromuid=%1$s";

	/**
	 * Incremented per successful list response and reset to 0 by pull-down and clear; the
	 * empty-first-page check reads it.
	 */
	private int page;
	/**
	 * Rows per request. getEndRow and the short-page check below both use it.
	 */
	private final int COUNT = 5;
	private String uid;
	private BaseAdapter_TakeBookNewMessage adapter;
	private PullToRefreshListView mListView;
	private boolean atLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		// The token is loaded before getData because it fills the Touid slot.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("评论");
		findViewById(R.id.guider).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.guider_jumper))
				.setText("您可以通过发布书拍、评论别人的书拍、回复TA人的评论与书友进行互动~");
		//显示“清空”按钮
		findViewById(R.id.blockedPeople).setVisibility(View.VISIBLE);
		findViewById(R.id.blockedPeople).setOnClickListener(this);
		((TextView) findViewById(R.id.blockedPeople)).setText("清空");

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.bottomline_gray));//分割线
		adapter = new BaseAdapter_TakeBookNewMessage(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
									View paramView, int position, long l) {
				Intent intent = new Intent();
				// The list position is one ahead of the adapter index, so position - 1 selects the
				// tapped message.
				BookPhotoMessage data = adapter
						.getItem(position - 1);
				//书拍ID不为空，则评论ID为空时，是书拍为主体的反馈，点击进入书拍详情
				if (!data.getPhotoRewID().equals("0")&& data.getRewSecondID().equals("0")) {
					intent.setClass(TakeBookNewMessage.this,
							TakeBookDetailActivity.class);
					intent.putExtra("isFromNewMessage", true);
					intent.putExtra("extra_thrid", data);
					startActivity(intent);
				} 
				//书拍ID为空，则评论ID不为空时，是指向的评论为主体的反馈，点击跳到其二级评论
				if (data.getPhotoRewID().equals("0") && !data.getRewSecondID().equals("0") ) {
					intent.setClass(TakeBookNewMessage.this,
							TakeBookDetailCommentActivity.class);
					intent.putExtra("isFromNewMessage", true);
					intent.putExtra("extra_thrid", data);
					startActivity(intent);
				}
			}

		});
	}

	private void getData() {
		String urlTemplate =  MyHttpClient.getAbsoluteUrlWithSign(HTTP_GET_BP_MESSAGE_LIST);
		// Example: with 10 messages loaded the request asks for rows 11 to 15.
		String url = String.format(urlTemplate, uid, getBeginRow(), getEndRow());
		Log.e("aaaaaaaaaaaaaaaaaaaaa", getBeginRow()+"ddddddddddddddddd"+getEndRow());
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookPhotoMessage>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<BookPhotoMessage>>(
				new TypeToken<ArrayList<BookPhotoMessage>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<BookPhotoMessage> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);

				// A response of fewer than five rows marks the last page.
				if (response.size() < COUNT) {
					setAtLastPage(true);
				}
				// The guide shows only for an empty first page; any non-empty response, or an
				// empty later page, hides it.
				if (response.isEmpty() && page == 0) {
					Log.e("aaaaaaaaaaaaaaaaaaaaa", "ddddddddddddddddd");
					findViewById(R.id.guider).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.guider).setVisibility(View.GONE);
				}
				page++;
				adapter.getArrayList().addAll(response);
				adapter.notifyDataSetChanged();
				
				mListView.onRefreshComplete();//完成刷新
			}
		};
	}

	private void getDeleteMessageAll() {
		String urlTemplate =  MyHttpClient.getAbsoluteUrlWithSign(HTTP_GET_BP_DELETE_LIST);
		// One call removes the messages; success clears the local list rather than fetching again.
		String url = String.format(urlTemplate, uid);
		MyHttpClient.get(this, url, null, null, getResponseHandler_del());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<BaseJson> getResponseHandler_del() {
		return new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(
				BaseJson.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// After this the list is empty and page is 0, so the next request starts at row 1.
				Toast.makeText(TakeBookNewMessage.this, "清除成功",
						Toast.LENGTH_SHORT).show();
				findViewById(R.id.guider).setVisibility(View.VISIBLE);
				adapter.getArrayList().clear();
				setPage(0);
				adapter.notifyDataSetChanged();
			}
		};
	}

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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//初始化
			adapter.getArrayList().clear();
			// The list is cleared before getData so getBeginRow returns 1 and the request covers
			// rows 1 to 5.
			adapter.notifyDataSetChanged();
			setPage(0);
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fetches the next five rows after those already loaded.
		getData();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Row numbers are 1-based: after size items the next row is size + 1.
	 */
	public int getBeginRow() {//（从1开始，参数大于0）
		return adapter.getArrayList().size() + 1;
	}

	/**
	 * End row of the next block: with 3 loaded, the request covers rows 4 to 8.
	 */
	public int getEndRow() {
		return adapter.getArrayList().size() + COUNT;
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
		case R.id.blockedPeople:
			// The clear button is the blockedPeople view relabelled in initView.
			getDeleteMessageAll();
			break;
		default:
			break;
		}
	}
}
