/*
 * Lists everyone's photos of one book in a pull-to-refresh list and fetches them from the server
 * five rows at a time. loadData must run first, because loadResource puts the book's name in the
 * title and starts the first request. initContentView then creates the list view, which the
 * response handler uses when the reply arrives. Pulling down resets page, atLastPage and the
 * timestamp and replaces the shown data. Pulling up appends the next page unless atLastPage is
 * set. Only the success handler advances page and changes atLastPage.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_TheBookInfoTake;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPhtotoList;
import com.dorlarel.feimang.bean.TakeBooksAllPeople;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;

import java.util.List;

import org.apache.http.Header;

public class TheBookInfoTakeActivity extends MyBaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Rows per request; a reply with fewer than this many items marks the last page.
     */
    private static final int COUNT = 5;
    private Book book;
    private BaseAdapter_TheBookInfoTake adapter;
    private PullToRefreshListView attentionListView;
    private TakeBooksAllPeople takebooks=new TakeBooksAllPeople();
    private String uid;
    /**
     * Zero-based page index; it advances only after a full page arrives.
     */
    private int  page;
    /**
     * Taken in seconds when the activity is created and again on each pull-down, so the following
     * page requests send the time of their refresh.
     */
    Long tsLong = System.currentTimeMillis()/1000;
    String datetime = tsLong.toString();
	/**
	 * Set when a reply has no list or fewer than COUNT items; while set, pull-up sends no request.
	 */
	private boolean atLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thebookinfotake);
        loadData();
        loadResource();
        initContentView();
    }
    
    @Override
    protected void onRestart() {
    	// When another screen has set the flag, the first page is loaded again and the flag is
    	// cleared, so the reload happens only once.
    	if(RefreshCollection.isRefreshAllPeopleActivity()){
    		setPage(0);
		     getAllTakeBooksList();
             RefreshCollection.setRefreshAllPeopleActivity(false);
    	}
    	super.onRestart();
    }
    
	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
        adapter = new BaseAdapter_TheBookInfoTake(this, takebooks);
        attentionListView = (PullToRefreshListView)findViewById(R.id.attentionListView);
        attentionListView.setShowIndicator(false);
        attentionListView.setMode(PullToRefreshBase.Mode.BOTH);
        attentionListView.setOnRefreshListener(this);
        attentionListView.setAdapter(adapter);
        attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    
	
	/**
     * 导入bundle
     */
    private void loadData() {
    	// The account token is sent below as both "selfuserid" and "token".
    	uid=MyApplicationUtil.getMyFeimangAccount().getToken();
        book= (Book) getIntent().getSerializableExtra("extra");
    }
    
    private void loadResource() {
    	((TextView)findViewById(R.id.title)).setText("《"+book.getBookName()+"》的书拍");
         // Only onSuccess dismisses this dialog.
         MyProgressDialogUtil.showProgressDialog(this, null, null);
         getAllTakeBooksList();	
	}
	
	 
	/**
     * 获取所有人 上拍书
     */
    private void getAllTakeBooksList(){
         String url = MyHttpClient.getAbsoluteUrl("/api/BookPhotograph/GetBookPhotographList");
         RequestParams params=new RequestParams();
         // Row bounds are 1-based and inclusive: page 0 asks for rows 1–5, page 2 for rows 11–15.
         params.put("BeginRow", getBeginRow());
         params.put("EndRow", getEndRow());
         params.put("datetime", datetime);
         params.put("selfuserid", uid);
         params.put("token", uid);
         params.put("bookid", book.getBookID());
         MyHttpClient.get(this, url, null, params, getResponseHandler_GetAllTakeBookList());
         
    }
   
    private MySimpleJsonHttpResponseHandler<TakeBooksAllPeople> getResponseHandler_GetAllTakeBookList(){
         return new MySimpleJsonHttpResponseHandler<TakeBooksAllPeople>(TheBookInfoTakeActivity.this,TakeBooksAllPeople.class){
              @Override
              public void onFailure(int statusCode, Header[] headers, Throwable throwable,String rawJsonData, TakeBooksAllPeople errorResponse) {
                   super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                  // Ends the list's refresh indicator so the user can pull again after a failed
                  // request.
                  attentionListView.onRefreshComplete();
              }

            @Override
             public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, TakeBooksAllPeople takebooksall) {
                  super.onSuccess(statusCode, headers, rawJsonResponse, takebooksall);
                  attentionListView.onRefreshComplete();
                  MyProgressDialogUtil.dismissDialog();
                  List<BookPhtotoList> bookphtoslist=takebooksall.getBookPhtotoList();
                  if(bookphtoslist!=null){
			        	// A short page ends paging; a full page moves page on, so the next pull-up
			        	// asks for the following rows.
			        	if(bookphtoslist.size() < COUNT){
			        		setAtLastPage(true);
			        	}else{
    				    	setPage(getPage()+1);
    				    	// A full first page fetched by pull-down clears a last-page flag left
    				    	// over from earlier paging.
    				    	if(attentionListView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
   								 setAtLastPage(false);
   							}
			        	 }
                 }else{
                	 setAtLastPage(true);
                 }
                  setAllUserBooksView(takebooksall);
             }
         };
	}
    
    /**
     * 导入 上拍
     * @param takebooksall
     */
	private void setAllUserBooksView(TakeBooksAllPeople takebooksall) {
			// A pull-down replaces the data object and sets up a new adapter on it. Any other mode
			// appends the new items to the list already held, so earlier rows stay.
			if(attentionListView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){////刷新
				takebooks=takebooksall;
				adapter = new BaseAdapter_TheBookInfoTake(TheBookInfoTakeActivity.this,takebooks);
				attentionListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{////增加
				if(takebooksall.getBookPhtotoList()!=null){
					// Appends into takebooks' own list, which must already be non-null from an
					// earlier reply.
					takebooks.getBookPhtotoList().addAll(takebooksall.getBookPhtotoList());
				}
				adapter.notifyDataSetChanged();
			}
	}
	

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                 finish();
                 break;
            default:
                 break;
        }
    }
    
    
    @Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    // Taking a new timestamp in seconds makes this refresh and the pages after it send the
		    // current time.
		    tsLong = System.currentTimeMillis()/1000;
		    datetime = tsLong.toString();
		    setPage(0);
		    getAllTakeBooksList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isAtLastPage()){
			// Ending the refresh from onPostExecute makes it happen on the main thread after this
			// callback has returned, so the pull-up indicator closes even though no request is
			// sent.
			new OnRefreshCompleteTask().execute();////为了外置刷新
			return;
		}else{
			getAllTakeBooksList();
		}
		
	}
	
	// 在主线程结束刷新状态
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
	 ///////开始分页的接口
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	public int getBeginRow() {
		// With COUNT 5, page 1 gives 6 here and 10 from getEndRow.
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
