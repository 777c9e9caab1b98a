/*
 * Shows a pull-to-refresh list of book photographs from the people the signed-in user follows,
 * five rows per request. The token read in loadData is sent as the user, token and followed-user
 * parameters of each request. page, atLastPage and datetime hold the paging state between
 * requests. Pulling down resets to page 0 with a fresh timestamp, and its response replaces the
 * data set and adapter. Pulling up requests the next page and appends it, or only ends the refresh
 * once atLastPage is set, and the response handler is what advances page and sets the flag.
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
import com.dorlarel.feimang.bean.BookPhtotoList;
import com.dorlarel.feimang.bean.TakeBooksAllPeople;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.Header;

public class AtttentionPeopleActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private BaseAdapter_AttentionPeopleTakeBooks adapter;

    /**
     * Account token from loadData; it must be read before loadResource sends the first request,
     * which is why onCreate calls loadData first.
     */
    private String uid;
    private PullToRefreshListView attentionListView;
    /**
     * Data set shown by adapter: replaced by a new object after a pull-down and grown in place
     * after a pull-up.
     */
    private TakeBooksAllPeople takebooks = new TakeBooksAllPeople();
    /**
     * Rows per page; getBeginRow and getEndRow derive the requested 1-based inclusive range from
     * it.
     */
    private static final int COUNT = 5;

    //获取系统当前的时间戳
    Long tsLong = System.currentTimeMillis() / 1000;
    /**
     * Unix time in seconds, taken when the activity is built and again on each pull-down, so the
     * following page requests send the time of their refresh.
     */
    String datetime = tsLong.toString();

    /**
     * Set once a response has no photo list; while it is true, pull-up sends no request. Only a
     * successful pull-down response that has a list clears it.
     */
    private boolean atLastPage;
    /**
     * Number of pages received since the last reset; 0 before the first successful response.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allpeople);
        Log.i("AtttentionPeopleActivity", "onCreate");
        loadData();
        // The request is sent before initContentView builds the list, and the response handler
        // calls attentionListView, so the view must be set by the time a response is handled.
        loadResource();
        initContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("AtttentionPeopleActivity", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("AtttentionPeopleActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("AtttentionPeopleActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("AtttentionPeopleActivity", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("AtttentionPeopleActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("AtttentionPeopleActivity", "onDestroy");
    }

    private void initContentView() {
        adapter = new BaseAdapter_AttentionPeopleTakeBooks(this, takebooks);
        attentionListView = (PullToRefreshListView) findViewById(R.id.attentionListView);

        attentionListView.setShowIndicator(false);
        // BOTH enables pull-down (reload from the top) and pull-up (next page); both arrive at
        // this activity's OnRefreshListener2 methods.
        attentionListView.setMode(PullToRefreshBase.Mode.BOTH);
        attentionListView.setOnRefreshListener(this);

        attentionListView.setAdapter(adapter);

        attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookPhtotoList bookPhtotoListInfo = (BookPhtotoList) parent.getItemAtPosition(position);
            }
        });
    }

    private void loadData() {
        uid = MyApplicationUtil.getMyFeimangAccount().getToken();
    }

    private void loadResource() {
        // The dialog is attached to the parent activity because this activity runs embedded in
        // another one.
        MyProgressDialogUtil.showProgressDialog(getParent(), null, null);
        getAllTakeBooksList();
    }

    private void getAllTakeBooksList() {
        String url = MyHttpClient.getAbsoluteUrl("/api/BookPhotograph/GetBookPhotographList");
        RequestParams params = new RequestParams();
        // With COUNT 5, page 0 asks for rows 1 to 5 and page 2 asks for rows 11 to 15.
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        // The same datetime is sent for every page after a pull-down, so later pages are requested
        // against the time of that refresh.
        params.put("datetime", datetime);
        params.put("selfuserid", uid);
        params.put("token", uid);
        params.put("attenuserids", uid);
        MyHttpClient.get(this, url, null, params, getResponseHandler_GetAllTakeBookList());
    }

    private MySimpleJsonHttpResponseHandler<TakeBooksAllPeople> getResponseHandler_GetAllTakeBookList() {
        return new MySimpleJsonHttpResponseHandler<TakeBooksAllPeople>(this, TakeBooksAllPeople.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TakeBooksAllPeople errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // On failure only the pull animation ends; page and the last-page flag are left as
                // they were, so the next pull-up asks for the same rows again.
                attentionListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, TakeBooksAllPeople takebooksall) {
                super.onSuccess(statusCode, headers, rawJsonResponse, takebooksall);
                attentionListView.onRefreshComplete();
                MyProgressDialogUtil.dismissDialog();
                ArrayList<TakeBooksAllPeople> list = new ArrayList<TakeBooksAllPeople>();
                // A null photo list is taken as the end of the data: page is not advanced and
                // later pull-ups send no request.
                if (takebooksall.getBookPhtotoList() == null) {
                    setAtLastPage(true);
                } else {

                    setPage(getPage() + 1);
                    // After a pull-down the end flag is cleared, so paging works again after a
                    // reset; a pull-up response leaves the flag as it was.
                    if (attentionListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        setAtLastPage(false);
                    }
                }
                //设置 用户关注的人 图书视图
                setAllUserBooksView(takebooksall);
            }
        };
    }

    private void setAllUserBooksView(TakeBooksAllPeople takebooksall) {
        // Chooses by the list's current mode. PULL_FROM_START means a reload, so the response
        // becomes the new data set with a new adapter; any other mode appends the page's photos to
        // the existing list.
        if (attentionListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            takebooks = takebooksall;
            adapter = new BaseAdapter_AttentionPeopleTakeBooks(AtttentionPeopleActivity.this, takebooks);
            attentionListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            //将返回的上拉刷新加载的数据 放入takebooks 的BookPhtotoList列表中同时通知adapter做处理
            if (takebooksall.getBookPhtotoList() != null) {
                // Appends to the list inside takebooks, the object the current adapter was built
                // with, so notifyDataSetChanged shows the new rows.
                takebooks.getBookPhtotoList().addAll(takebooksall.getBookPhtotoList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("franer", getParent().toString());
        getParent().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new timestamp and page 0 are set before the request, so it fetches rows 1 to 5 as of
        // now; the success handler then moves page to 1.
        tsLong = System.currentTimeMillis() / 1000;
        datetime = tsLong.toString();
        setPage(0);
        getAllTakeBooksList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isAtLastPage()) {
            // No request is sent here. The empty background task only serves to call
            // onRefreshComplete from onPostExecute on the UI thread, after this callback has
            // returned.
            new OnRefreshCompleteTask().execute();
        } else {
            getAllTakeBooksList();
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

    /**
     * Page 0 gives rows 1 to 5 and page 1 gives rows 6 to 10: COUNT rows, both ends inclusive.
     */
    public int getEndRow() {
        return page * COUNT + COUNT;
    }

    public boolean isAtLastPage() {
        return atLastPage;
    }

    public void setAtLastPage(boolean atLastPage) {
        this.atLastPage = atLastPage;
    }

    /**
     * Does no background work; onPostExecute ends the pull-up animation when there is nothing more
     * to load.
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
}
