/*
 * Runs a paged keyword search for books against the server and shows the results in a
 * pull-to-refresh list. The list's adapter holds the rows and also the paging state, which is a
 * page counter and an at-last-page flag. The search button resets the page to -1 and sends a
 * request, and reaching the last row requests the next page. The response handler clears the list
 * while the page is still -1, appends any non-empty result and advances the page. Tapping a row
 * passes its Book to the inherited take-book action sheet.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.PrepareTakeBookTaken;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchBookAllnet;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

//获取全网图书
@Deprecated
public class SearchBookAllNetActivity extends PrepareTakeBookTaken implements View.OnClickListener {
	private EditText searchEditText;
	public PullToRefreshListView mPullRefreshBooksList;
	/**
	 * Holds the result rows and also the page counter and last-page flag, which searchBook and the
	 * response handler both read and write.
	 */
	private BaseAdapter_SearchBookAllnet SearchBookAdapter;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("franer", "SearchBookAllNetActivity.onActivityResult");
		Log.i("franer", "requestCode:"+requestCode);
		Log.i("franer", "resultCode:"+resultCode);
		
		// A result with any other request code, or one that is not RESULT_OK, leaves the screen
		// open.
		if (resultCode == RESULT_OK)
			switch (requestCode)
			{
				case 534156:
					//扫描添加读书贴，该Activity结束
					BookTakesFragment.hasNewBookTake = true;//读书贴列表数据已更新
					SearchBookAllNetActivity.this.finish();
					break;
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchbookallnet);
		initView();
	}
	
	@Override
	protected void onRestart() {
    	// This is checked every time the screen comes back to the front, so a flag set by another
    	// screen closes this one on return.
    	super.onRestart();
    	//判断是否关闭Activity(选择读书贴分类)
        if (RefreshCollection.isCloseSelectActivity())
        	this.finish();
    }
	
	private void initView() {
		searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.setOnClickListener(this);
		findViewById(R.id.searchButton).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		initBooksListView();
	}
	
	@SuppressWarnings("deprecation")
	private void initBooksListView() {
		// The pull-to-refresh list sits inside the booksList container, so it is looked up within
		// that view instead of the whole layout.
		mPullRefreshBooksList = (PullToRefreshListView) findViewById(R.id.booksList).findViewById(R.id.listView);
        mPullRefreshBooksList.setOnLastItemVisibleListener(getOnBooksListLastItemVisibleListener());
        SearchBookAdapter = new BaseAdapter_SearchBookAllnet(this);
        mPullRefreshBooksList.setShowIndicator(false);
		// With pull gestures disabled, a refresh only starts from code, here from the last-item
		// listener.
		mPullRefreshBooksList.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshBooksList.setOnRefreshListener(getOnBooksListRefreshListener());
		mPullRefreshBooksList.setOnLastItemVisibleListener(getOnBooksListLastItemVisibleListener());
		mPullRefreshBooksList.setAdapter(SearchBookAdapter);
		
		mPullRefreshBooksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				showActionSheetDialog_TakeBook((Book) parent.getItemAtPosition(position));
			}
		}); 
	}
	
	/**
	 * Loads the next page when the last row becomes visible. The last-page flag is set before the
	 * request, so further last-row events while it is pending start nothing. onSuccess or
	 * onFailure then sets the flag to its real value. If the refresh listener runs because of
	 * setRefreshing, it sees the flag and only ends the refresh instead of searching a second
	 * time.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener getOnBooksListLastItemVisibleListener() {
        return new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mPullRefreshBooksList.isRefreshing() && !SearchBookAdapter.isAtLastPage()) {
                	SearchBookAdapter.setAtLastPage(true);
                	mPullRefreshBooksList.setRefreshing(true);
                	searchBook();
                }
            }
        };
    }
	
	/**
	 * Searches again unless the adapter is flagged as being at the last page, in which case it
	 * only ends the refresh indicator.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getOnBooksListRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (SearchBookAdapter.isAtLastPage()) {
                	new OnBooksListRefreshCompleteTask().execute();
                } else {
                	searchBook();
                }
            }
        };
    }
	
    /**
     * Does no background work. It only moves onRefreshComplete into onPostExecute, so the
     * indicator is ended on the UI thread after the current refresh callback has returned.
     */
    private class OnBooksListRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	mPullRefreshBooksList.onRefreshComplete();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton://搜索
			// 新的搜索从第一页开始, 并清掉上次的结果
			SearchBookAdapter.setPage(-1);
			searchBook();
			break;
			
		case R.id.back:
			onBackPressed();
			break;
		}
	}
	
	private void searchBook() {
    	String keyword = searchEditText.getText().toString().trim();
    	if (!TextUtils.isEmpty(keyword)) {
    		String encodedKeyword;
    		try {
    			// URL-encodes the keyword, so "a b" becomes "a+b". The raw keyword is only the
    			// fallback.
    			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			encodedKeyword = keyword;
    		}
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/ESSearchBook?keyword=%1$s&page=%2$d");
    		// Puts the keyword into %1$s and the adapter's next page number into %2$d of the
    		// signed URL.
    		String finalUrl = String.format(url, encodedKeyword, SearchBookAdapter.getNextPage());
    		
    		MyProgressDialogUtil.showProgressDialog(this, null, null);//显示进度条
    		MyHttpClient.get(this, finalUrl, null, null, getResponseHandler());
    	}
    }
	
	protected MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler<SearchBook>(this, SearchBook.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchBook errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Clearing the flag lets a later scroll to the bottom request the same page again,
                // because a failure does not advance the page.
                SearchBookAdapter.setAtLastPage(false);
                mPullRefreshBooksList.onRefreshComplete();
            }
            
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchBook searchBook) {
                super.onSuccess(statusCode, headers, rawJsonResponse, searchBook);
                try {
                	mPullRefreshBooksList.onRefreshComplete();
                	// An empty page marks the end of the results, so the last-item listener stops
                	// requesting.
                	if (searchBook.getMiniBookEntity().isEmpty()) {
            			SearchBookAdapter.setAtLastPage(true);
            		}else {
            			SearchBookAdapter.setAtLastPage(false);
            		}
                	// Page -1 means a new search started from the button, so the old rows are
                	// dropped even when this response is empty.
                	if (SearchBookAdapter.getPage() == -1) {
                		SearchBookAdapter.getArrayList().clear();
                		SearchBookAdapter.notifyDataSetChanged();
                	}
            		// Only a non-empty page advances the counter. A first page moves it from -1 to
            		// 0, while an empty first page leaves it at -1.
            		if (!searchBook.getMiniBookEntity().isEmpty()) {
            			SearchBookAdapter.setPage(SearchBookAdapter.getPage() + 1);
                		SearchBookAdapter.getArrayList().addAll(searchBook.getMiniBookEntity());
                		SearchBookAdapter.notifyDataSetChanged();
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
    }

}
