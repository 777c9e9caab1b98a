/*
 * Shows a pull-to-refresh list of book photos posted by all users, fetched from the server page by
 * page. A pull-down, or a resume with the refresh flag set, resets page to 0 and replaces the
 * list; a pull-up appends the next page unless the last page was reached. page, atLastPage and the
 * datetime snapshot are shared between the request builder and the response handler, which
 * advances page after each result that has a list. The account token is sent as both selfuserid
 * and token.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_AttentionPeopleTakeBooks;
import com.dorlarel.feimang.bean.TakeBooksAllPeople;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 *所有人模块
 */
public class AllPeopleActivity extends MyBaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private PullToRefreshListView attentionListView;
	private BaseAdapter_AttentionPeopleTakeBooks adapter;
	private TakeBooksAllPeople takebooks = new TakeBooksAllPeople();
	/**
	 * Page size: page n covers rows n*5+1 to n*5+5, so page 0 asks for rows 1 to 5 and page 2 for
	 * rows 11 to 15.
	 */
	private static final int COUNT = 5;
	/**
	 * Taken in seconds when the activity is constructed and taken again on each pull-down, so the
	 * following page requests send the timestamp of their refresh.
	 */
	Long tsLong=System.currentTimeMillis()/1000;
	String datetime=tsLong.toString();
	private int page;//将页面数目设为全局变量，通过get和set方法，设置和返回页面数字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpeople);
		Log.i("AllPeopleActivity", "onCreate");
		loadData();
		loadResource();
		initContentView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("AllPeopleActivity","onStart");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("AllPeopleActivity","onRestart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("AllPeopleActivity","onResume");
		// Another screen can set this flag to force a reload from page 0 on return; it is cleared
		// right after the request is sent, so it fires once.
		if (RefreshCollection.isRefreshAllPeopleActivity()) {
			setPage(0);
			getAllTakeBooksList();
			RefreshCollection.setRefreshAllPeopleActivity(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("AllPeopleActivity","onPause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("AllPeopleActivity","onStop");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("AllPeopleActivity","onDestroy");
	}
	private void initContentView() {
		adapter = new BaseAdapter_AttentionPeopleTakeBooks(this, takebooks);
		attentionListView  = (PullToRefreshListView) findViewById(R.id.attentionListView);
		attentionListView.setShowIndicator(false);
		attentionListView.setMode(PullToRefreshBase.Mode.BOTH);
		attentionListView.setOnRefreshListener(this);
		attentionListView.setAdapter(adapter);
		attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	private String uid;
	private void loadData() {
		// uid holds the account token, not a user id, and getAllTakeBooksList sends it under both
		// parameter names.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}
	private void loadResource() {
		// 显示等待框
		MyProgressDialogUtil.showProgressDialog(getParent(),null,null);
		getAllTakeBooksList();
	}
	private void getAllTakeBooksList() {
		String url = MyHttpClient.getAbsoluteUrl("/api/BookPhotograph/GetBookPhotographList");
		RequestParams params = new RequestParams();
		params.put("BeginRow", getBeginRow());
		params.put("EndRow", getEndRow());
		params.put("datetime", datetime);
		params.put("selfuserid", uid);
		params.put("token", uid);
		MyHttpClient.get(this, url, null, params, getResponseHandler_GetAllTakeBookList());
	}
	private MySimpleJsonHttpResponseHandler<TakeBooksAllPeople> getResponseHandler_GetAllTakeBookList() {
		return new MySimpleJsonHttpResponseHandler<TakeBooksAllPeople>(this,TakeBooksAllPeople.class) {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,TakeBooksAllPeople errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,errorResponse);
				// Closes the refresh indicator on failure too, so the list does not stay in its
				// refreshing state.
				attentionListView.onRefreshComplete();//刷新完成
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, TakeBooksAllPeople takebooksall) {
				super.onSuccess(statusCode, headers, rawJsonResponse, takebooksall);
				attentionListView.onRefreshComplete();//刷新完成
				// dismiss dialog
				MyProgressDialogUtil.dismissDialog();
				List<TakeBooksAllPeople> takeBooksList = new ArrayList<TakeBooksAllPeople>();
				// A null photo list marks the end of the data, and later pull-ups then finish at
				// once without a request. A page with a list advances page so the next pull-up
				// asks for the following rows. A pull-down result also clears the end flag,
				// because it starts over from page 0.
				if (takebooksall.getBookPhtotoList() == null) {
					setAtLastPage(true);
				} else {
					setPage(getPage() + 1);//页面数目加1
					if (attentionListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
						setAtLastPage(false);
					}
				}
				setAllUserBooksView(takebooksall);
			}
		};
	}
	private void setAllUserBooksView(TakeBooksAllPeople takebooksall) {
		// A pull-down result replaces the list and binds a new adapter; any other mode appends the
		// page to the current list.
		if (attentionListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			takebooks =takebooksall;
			adapter = new BaseAdapter_AttentionPeopleTakeBooks(this, takebooks);
			attentionListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// 最后一页时服务器返回的列表为空，无需追加
			if (takebooksall.getBookPhtotoList() != null) {
				takebooks.getBookPhtotoList().addAll(takebooksall.getBookPhtotoList());
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		tsLong=System.currentTimeMillis()/1000;
		datetime=tsLong.toString();
		setPage(0);
		getAllTakeBooksList();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page no request is made, but the indicator still has to close;
		// OnRefreshCompleteTask does that in onPostExecute, after this callback has returned.
		if (isAtLastPage()) {
			new OnRefreshCompleteTask().execute();
			return;
		}
		getAllTakeBooksList();
	}
	/**
	 * Does no background work; it only delays onRefreshComplete to a later pass on the main
	 * thread, after the current refresh callback finishes.
	 */
	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			attentionListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.i("franer", getParent().toString());
		// Back is handled by the hosting parent activity instead of by this one.
		getParent().onBackPressed();
	}
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * First row of the current page, counted from 1; page 1 gives 6.
	 */
	public int getBeginRow(){
		return page*COUNT+1;
	}
	
	/**
	 * Last row of the current page, inclusive; page 1 gives 10.
	 */
	public int getEndRow(){
		return page*COUNT+COUNT;
	}
	private boolean atLastPage;
	
	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
