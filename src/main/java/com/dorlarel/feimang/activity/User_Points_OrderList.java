/*
 * Shows the user's points exchange records in a pull-to-refresh list that loads five rows per
 * request. page counts the pages already loaded and sets the BeginRow and EndRow range of the next
 * request. Each successful response advances page, and a response for page 0 replaces the
 * adapter's list instead of appending to it. Pulling down resets page and the last-page flag.
 * Pulling up fetches the next page unless a short page has already marked the end.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Points_OrderList_Adpater;
import com.dorlarel.feimang.bean.IntegrationEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Points_OrderList  extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;
	private User_Points_OrderList_Adpater adapter;
	private int page; //当前页号
    private String uid;
    
    /**
     * Page size; a response shorter than this marks the last page.
     */
    private final int COUNT = 5;
    private boolean atLastPage = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
        // Account token used as fromuid in the request URL.
        uid =MyApplicationUtil.getMyFeimangAccount().getToken();
        initView();
        getData();

	}
	private void initView(){
		((TextView)(this.findViewById(R.id.title))).setText("兑换记录");
		this.findViewById(R.id.guider).setVisibility(View.GONE);
		mListView = (PullToRefreshListView) this
				.findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		// BOTH turns on pull-down refresh and pull-up loading.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.bottomline_gray));
		adapter = new User_Points_OrderList_Adpater(this);
		mListView.setAdapter(adapter);
	}
	private void getData(){
		String urlFormat = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetBP_GoodsOrderList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
		String url = String.format(urlFormat,uid,getBeginRow(),getEndRow());
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}
   
	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationEntity>> getResponseHandler(){
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationEntity>>(new TypeToken<ArrayList<IntegrationEntity>>() {}.getType()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, ArrayList<IntegrationEntity> response) {
				 super.onSuccess(statusCode, headers, rawJsonResponse, response);
				 mListView.onRefreshComplete();
				 // A short page, including an empty one, blocks further pull-up requests until a
				 // pull-down resets the flag.
				 if(response.size()<COUNT){
					 setAtLastPage(true);
				 }
				 if(page==0){
					 adapter.getArrayList().clear();//清除原有数据
				 }
				 // page advances only on success, so after a failed request the same row range is
				 // requested again.
				 page++;
				 adapter.getArrayList().addAll(response);
				 adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<IntegrationEntity> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// The spinner is stopped on failure too, so the list leaves its refreshing state.
				mListView.onRefreshComplete();
			}
			
		};
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The paging state is reset before the request, and the first page replaces the old data
		// when it arrives.
		setPage(0);
		setAtLastPage(false);
		getData();
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isAtLastPage()){
			// At the end no request is made; completion comes through an AsyncTask whose
			// onPostExecute runs on the UI thread after this callback has returned.
			new OnRefreshCompleteTask().execute();
      	  return;
        }else{
        	getData();
        }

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
	
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getBeginRow(){
		// Rows are 1-based and inclusive: page 0 asks for rows 1 to 5, and page 2 for rows 11 to
		// 15.
		return page*COUNT + 1;
	}
	public int getEndRow(){
		return page*COUNT + COUNT;
	}
	public boolean isAtLastPage() {
		return atLastPage;
	}
	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;//返回键
		default:
			break;
		}
	}
}
