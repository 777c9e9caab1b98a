/*
 * Shows a paged, pull-to-refresh list of the accounts a user follows. The list belongs to the
 * signed-in user, or to another user when a StudyBook is passed as the launch extra. Pages of 20
 * are fetched by row range, and the response handler advances page, sets atLastPage, filters out
 * the signed-in account and fills the adapter. An empty first page shows a guide view that opens
 * the main tab screen on its book-friend tab. Tapping a row opens that user's study page.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchStudyWithPage;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

public class AttentionActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Page size, and also the short-page threshold that marks the end of the list.
	 */
	private static final int COUNT = 20;
	
	/**
	 * Pages already loaded; both the guide check and the replace-on-first-page rule read it.
	 */
	private int page;
	private boolean atLastPage;
	
	private PullToRefreshListView mListView;
	private BaseAdapter_SearchStudyWithPage mAdapter;
	
	private String uid;
	private StudyBook others;
	private String params_user;
	private LinearLayout guider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		initData();
		initContentView();
		loadResource();
	}
	
	private void initData() {
		others = (StudyBook) this.getIntent().getSerializableExtra("extra");
		uid = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity()
				.getUserStudy().getUserID();
		// With no extra, the list shown is the user's own; otherwise it is the passed user's.
		params_user = others == null ? uid : others.getUserID();
	}
	
	private void loadResource(){
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getAttentionList();
	}

	/**
	 * Its background step does nothing, and onPostExecute runs later on the UI thread. This stops
	 * the refresh spinner after the pull-up callback has returned rather than inside it.
	 */
	private class OnRefreshCompleteTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.  
			mListView.onRefreshComplete();
		}
	}

	private void initContentView(){
		findViewById(R.id.back).setOnClickListener(this);
		guider = (LinearLayout) findViewById(R.id.guider);
		
		TextView title = (TextView) this.findViewById(R.id.title);
		// When viewing another user, their nickname and a possessive suffix go before the title;
		// the user's own list gets no prefix.
		String s = others == null ? "" : others.getNickName() + "的";
		title.setText(s + "关注");
		initListView();
	}
	
	private void initListView() {
		mAdapter = new BaseAdapter_SearchStudyWithPage(this);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setDividerHeight(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("aaaaaaaaaaaaaaaaaaaaaaa", "11111111111111111111111111111111111");
				// Passes both the signed-in user's ID and the tapped entry, so the helper can
				// choose which screen to open.
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(AttentionActivity.this, uid, (StudyBook)parent.getItemAtPosition(position));
			}
		});
	}
	
	private void getAttentionList() {
		// The token placeholder receives params_user and the userid placeholder receives the
		// signed-in user's ID; on page 1 the request asks for rows 21 to 40.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewGetAttentionList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s"),params_user,
				getBeginRow(), getEndRow(),uid);

		MyHttpClient.get(this, url, null, null,getResponseHandler());
	}

	protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this,
				new TypeToken<ArrayList<StudyBook>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);
				
				// Checked before page is advanced, so the guide only appears when the very first
				// page comes back empty, including after a pull-down.
				if(getPage() == 0 && studyBooks.size() == 0){
					guider.setVisibility(View.VISIBLE);
					guider.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttentionActivity.this, MainTabActivity.class);
							intent.putExtra("extra", MainTabActivity.mIndex_BookFriend);
							startActivity(intent);
							
						}
					});
				}
				else{
					// INVISIBLE hides the guide but keeps its layout space.
					guider.setVisibility(View.INVISIBLE);
				}

				
				try {
					mListView.onRefreshComplete();
					
					// Uses the count from before the signed-in account is filtered out, so a full
					// page of 20 still allows another pull-up.
					if(studyBooks.size() < COUNT)
						setAtLastPage(true);
					else
						setAtLastPage(false);
					
					if (!studyBooks.isEmpty()) {
						setPage(getPage() + 1);
						setRecommendationStudyView(studyBooks);
					} else if (getPage() == 0) {
						mAdapter.getArrayList().clear();
						mAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	private void setRecommendationStudyView(ArrayList<StudyBook> studyBooks) {
		try {
			// Drops any entry whose user ID equals the account token; an exception stops the
			// filtering, but the page is still added below.
			Iterator<StudyBook> iterator = studyBooks.iterator();
			while (iterator.hasNext()) {
				StudyBook studyBook = iterator.next();
				if(studyBook.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken()))
					iterator.remove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// page is 1 here only for the first page, which replaces the list instead of appending to
		// it.
		if (getPage() == 1)
			mAdapter.getArrayList().clear();

		mAdapter.getArrayList().addAll(studyBooks);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset so the next request starts again at row 1.
		setPage(0);
		getAttentionList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isAtLastPage()){
			// Nothing is left to load, so this only stops the spinner.
			new OnRefreshCompleteTask().execute();
		}else{
			getAttentionList();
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
}
