/*
 * Lists the book assessments written by the signed-in user, five per request, in a list that
 * refreshes by pulling down and pages by pulling up. getData asks for a row window derived from
 * page. The handler takes the comment list out of the BookCommentList reply, appends it, advances
 * page, and flags the last page when a reply comes back short. Pulling down empties the adapter
 * and resets page and atLastPage before reloading, and pulling up stops without a request once the
 * last page is known.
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
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_StudyAssess_Adpater;
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import org.apache.http.Header;

public class User_StudyAssess extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mListView;
    private User_StudyAssess_Adpater adapter;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationstudy);
        // uid holds the account token, which is sent as Fromuid in every request.
        uid = MyApplicationUtil.getMyFeimangAccount().getToken();
        initView();
        getData();
    }

    private void initView() {
        MyLog.d("title", "我的评价的图书");
        ((TextView) findViewById(R.id.title)).setText("我评价的图书");
        findViewById(R.id.guider).setVisibility(View.GONE);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDividerHeight(0);

        // initView runs only from onCreate here, so pull-down refresh clears this adapter's rows
        // rather than replacing the adapter.
        adapter = new User_StudyAssess_Adpater(this);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void getData() {
        String baseUrl = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d");
        // BookID is always formatted as 0 and Fromuid as the token; with page at 1 the window is
        // rows 6 to 10.
        String url = String.format(baseUrl, 0, uid, getBeginRow(), getEndRow());
        MyHttpClient.get(this, url, null, null, getResponseHandler());
    }

    private MySimpleJsonHttpResponseHandler_Refresh<BookCommentList> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler_Refresh<BookCommentList>(BookCommentList.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BookCommentList response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                mListView.onRefreshComplete();
                MyLog.d("rawJsonResponse", rawJsonResponse);
                // Both the short-page check and the appended rows use the list inside the wrapper,
                // so the count is in comments; a reply holding 3 comments ends paging.
                if (response.getCommentaryList().size() < COUNT) {
                    setAtLastPage(true);
                }
                // page advances on every success, so the next window begins just past the comments
                // already shown.
                page++;
                adapter.getArrayList().addAll(response.getCommentaryList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData,
                    BookCommentList errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // On failure page stays the same, so the next pull-up repeats the same window.
                mListView.onRefreshComplete();
            }
        };
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapter.getArrayList().clear();
        adapter.notifyDataSetChanged();
        // The counters are reset before getData because getData reads page to build the window.
        setPage(0);
        setAtLastPage(false);
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isAtLastPage()) {
            // Once the last page is known no request is sent; the task only closes the pull-up
            // indicator.
            new OnRefreshCompleteTask().execute();
        } else {
            getData();
        }
    }

    private int page = 0;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private final int COUNT = 5;

    public int getBeginRow() {
        // Rows count from 1: page 0 covers rows 1 to 5, and page 3 covers rows 16 to 20.
        return page * COUNT + 1;
    }

    public int getEndRow() {
        return page * COUNT + COUNT;
    }

    private boolean atLastPage = false;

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
        }
    }

    /**
     * Has an empty background step, so onPostExecute ends the refresh on the UI thread after the
     * pull callback has returned.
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
}
