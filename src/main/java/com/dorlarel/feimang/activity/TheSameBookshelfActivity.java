/*
 * Shows a paged, pull-to-refresh list of bookshelves (Tags) for the Book passed in the intent
 * under "extra", and opens a chosen user's bookshelf. onCreate reads the account token and the
 * book, sets up the list, shows a progress dialog and requests the first page. Pulling down resets
 * the page to 0 and replaces the list; pulling up appends the next page unless the last page was
 * already reached. Tapping an item first fetches that user's study info by fromuid, then starts
 * CustomBookshelfActivity with a StudyBook and a Bookshelf copied from the tapped Tags. The page
 * counter, the last-page flag, msamebookshelfs and adapter are shared between the request,
 * response and refresh callbacks.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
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
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TheSameBookshelf;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.SameBookshelfs;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.Tags;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.List;

import org.apache.http.Header;

public class TheSameBookshelfActivity extends MyBaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**
	 * Starts empty so the adapter has a data set before the first response; a pull-from-start
	 * response replaces it, any other response appends its tags to it.
	 */
	private SameBookshelfs msamebookshelfs=new SameBookshelfs();
	
	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_TheSameBookshelf adapter;
	private String uid;
    private Book book;
    private StudyBook mStudyBook;
    private UserStudy mUserStudy;
    
	/**
	 * Zero-based page index; it only advances in onSuccess when a full page of COUNT tags arrives.
	 */
	private int page;
    private static final int COUNT = 5;
    /**
     * Set when a response holds fewer than COUNT tags (or none); onPullUpToRefresh then sends no
     * request, and only a full page loaded by a pull-from-start clears it again.
     */
    private boolean atLastPage;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thesamebookshelf);
		// initData must run first, because the request sent by loadResource reads uid and book.
		initData();
		initContentView();
		loadResource();
	}
	private void initData(){
		// The token is sent twice in the request, as "token" and as "Fromuid".
		uid=MyApplicationUtil.getMyFeimangAccount().getToken();
		book = (Book) getIntent().getSerializableExtra("extra");
	}
	private void initContentView(){
		findViewById(R.id.back).setOnClickListener(this);
		
		initListView();

	}
	private void loadResource()
	{
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getSameBookShelf();
	}

	private void initListView(){
		adapter=new BaseAdapter_TheSameBookshelf(this, msamebookshelfs);
		mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		// BOTH enables pulling from either end, which calls onPullDownToRefresh or
		// onPullUpToRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are cast to Tags here.
				Tags mtags=(Tags)parent.getItemAtPosition(position);
				JumpToDetail(mtags);
			}
			//跳转到用户的 书架详情
			private void JumpToDetail(final Tags bookshelf) {
				//根据bookshelf中的fromuid（用户id） 查询用户的信息
				String url=MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetUserStudy/"+bookshelf.getFromuid());
				MyHttpClient.get(TheSameBookshelfActivity.this, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<UserStudyEntity>(UserStudyEntity.class){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserStudyEntity errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData,
								errorResponse);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserStudyEntity studyEntity) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								studyEntity);
						mUserStudy=studyEntity.getUserStudy();
						//将获取的userstudy实体类的值，赋值给mstudybook
						mStudyBook=new StudyBook();
						mStudyBook.setUserID(mUserStudy.getUserID());
						mStudyBook.setUserHead(mUserStudy.getUserHead());
						mStudyBook.setNickName(mUserStudy.getNickName());
						Bookshelf mbooBookshelf=new Bookshelf();
						mbooBookshelf.setUTID(bookshelf.getUTID());
						mbooBookshelf.setFromuid(bookshelf.getFromuid());
						mbooBookshelf.setNickName(bookshelf.getNickName());
						mbooBookshelf.setTagName(bookshelf.getTagName());
						mbooBookshelf.setTagCount(bookshelf.getTagCount());
						mbooBookshelf.setAttenCount(bookshelf.getAttenCount());
						mbooBookshelf.setSeq(bookshelf.getSeq());
						mbooBookshelf.setBooks(bookshelf.getBooks());
						mbooBookshelf.setTagAttenCount(bookshelf.getAttenCount());
						
						
						// The user data goes in as "extra_second" and the bookshelf as "extra".
						Intent intent = new Intent(TheSameBookshelfActivity.this,CustomBookshelfActivity.class);
						intent.putExtra("extra_second",mStudyBook);
						intent.putExtra("extra", mbooBookshelf);
						startActivity(intent);
					}
				});
			}
		});
	}
	/** 获得书架列表
	 * @return void
	 */
	private void getSameBookShelf(){
		String url=MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/GetUserTagListbyBook_SecondEdition");
		RequestParams params = new RequestParams();
		params.put("token", uid);
		params.put("bookid", book.getBookID());
		params.put("Fromuid", uid);
		// The row range comes from the page, e.g. page 0 asks for rows 1 to 5 and page 2 for rows
		// 11 to 15.
		params.put("BeginRow",getBeginRow());
		params.put("EndRow", getEndRow());
		MyHttpClient.get(this, url, null, params, getResponseHandler_GetBookShelf());
	}
	private MySimpleJsonHttpResponseHandler<SameBookshelfs> getResponseHandler_GetBookShelf(){
		return new MySimpleJsonHttpResponseHandler<SameBookshelfs>(this, SameBookshelfs.class){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					SameBookshelfs errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);	
				// The dialog is dismissed and the refresh indicator stopped on failure as well as
				// success, so the list is not left in a refreshing state.
				MyProgressDialogUtil.dismissDialog();
				mPullRefreshListView.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, SameBookshelfs samebookshelfs) {
				super.onSuccess(statusCode, headers, rawJsonResponse, samebookshelfs);
				MyProgressDialogUtil.dismissDialog();
				mPullRefreshListView.onRefreshComplete();
				List<Tags> tags=samebookshelfs.getTags();
					// For example 3 tags with COUNT 5 marks the last page and leaves the page
					// unchanged, so a later pull-up sends nothing.
					if(tags == null || tags.size() < COUNT){
						setAtLastPage(true);
					}
					else{
						// A full page moves to the next range, e.g. after the first load a pull-up
						// asks for rows 6 to 10.
						setPage(getPage()+1);
						// Only a reload from the start can clear the last-page flag, since it
						// begins the list again.
						if(mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
							setAtLastPage(false);
					    }
				        }
				setAllUserBooksView(samebookshelfs);
			}
		};
	}
	
	/**显示书架列表，下拉时替换，上拉时追加
	 * @param bookshelfs
	 * @return void
	 */
	private void setAllUserBooksView(SameBookshelfs bookshelfs){
		// A pull from the start swaps in the new data with a fresh adapter; any other mode appends
		// the new tags to the list already shown and refreshes the same adapter.
		if(mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			msamebookshelfs=bookshelfs;
			adapter=new BaseAdapter_TheSameBookshelf(this, msamebookshelfs);
			mPullRefreshListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			if(bookshelfs.getTags() != null){
				msamebookshelfs.getTags().addAll(bookshelfs.getTags());
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Back to page 0, so the request asks for rows 1 to 5 and the response replaces the list.
		setPage(0);
		getSameBookShelf();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		if (isAtLastPage())
		{
			// With no request to wait for, the refresh indicator is stopped from the task's
			// onPostExecute, which runs after this callback has returned.
			new OnRefreshCompleteTask().execute();
		}
		else
		{
			getSameBookShelf();
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
		case R.id.back:
			this.onBackPressed();
			break;
		}
	}
    /**
     * 异步请求刷新结束
     */
    private class OnRefreshCompleteTask extends AsyncTask<Void,Void,String[]>
    {

        /**
         * Does no work; the task exists only so onPostExecute can end the refresh on the main
         * thread.
         */
        @Override
        protected String[] doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            mPullRefreshListView.onRefreshComplete();
        }

    }
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
    public int getBeginRow(){
    	// First row of the current page, 1-based: page 1 gives 1*5+1 = 6.
    	return getPage()*COUNT+1;
    }
    public int getEndRow(){
    	// Last row of the current page: page 1 gives 1*5+5 = 10.
    	return getPage()*COUNT+COUNT;
    }
	public boolean isAtLastPage() {
		return atLastPage;
	}
	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
