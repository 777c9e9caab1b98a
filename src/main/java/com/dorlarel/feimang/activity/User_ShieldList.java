/*
 * Lists the books and types the signed-in user has hidden, five rows per request, in a list that
 * refreshes from both ends. getData builds a row window from the page counter, and the response
 * handler appends the reply, advances page and marks the last page once a reply comes back short.
 * Pulling down clears the rows and counters and reloads from the start. Pulling up fetches the
 * next page, unless the last one is already in.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_ShieldList_Adpater;
import com.dorlarel.feimang.bean.ShieldBookNew;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_ShieldList extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListView;
    private User_ShieldList_Adpater adapter;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationstudy);
        // uid holds the account token, which is sent as fromuid in every request.
        uid = MyApplicationUtil.getMyFeimangAccount().getToken();
        initView();
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("屏蔽的图书和类型");
        findViewById(R.id.guider).setVisibility(View.GONE);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.getRefreshableView().setDividerHeight(0);
        // Reuses an existing adapter because onPullDownToRefresh calls initView again after
        // clearing it, so the list keeps the same adapter object.
        adapter = adapter == null ? new User_ShieldList_Adpater(this) : adapter;
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item one below the click position, so the first clickable row maps to
                // adapter item 0.
                ShieldBookNew bk = adapter.getItem(position - 1);
            }
        });
    }

    private void getData() {
        String baseUrl = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/GetUserShieldList?fromuid=%1$s&BeginRow=%2$d&EndRow=%3$d");
        // Example: with page at 2 the request asks for rows 11 to 15.
        String url = String.format(baseUrl, uid, getBeginRow(), getEndRow());
        MyHttpClient.get(this, url, null, null, getResponseHandler());
    }

    private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<ShieldBookNew>> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<ShieldBookNew>>(new TypeToken<ArrayList<ShieldBookNew>>() {
        }.getType()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<ShieldBookNew> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                mListView.onRefreshComplete();
                MyLog.d("rawJsonResponse", rawJsonResponse);
                // A reply shorter than COUNT ends paging. For example, 12 rows in all arrive as 5,
                // 5, then 2, and the 2 sets atLastPage. With exactly 10 rows, the third request
                // returns none and sets it.
                if (response.size() < COUNT) {
                    setAtLastPage(true);
                }
                // page advances on every success, even a short one, so the next window starts past
                // the rows already shown.
                page++;
                adapter.getArrayList().addAll(response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, String rawJsonData,
                    ArrayList<ShieldBookNew> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // On failure page stays the same, so the next pull-up asks for the same window
                // again.
                mListView.onRefreshComplete();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapter.getArrayList().clear();
        adapter.notifyDataSetChanged();
        // page and atLastPage return to their start values before getData, which reads page to
        // build the row window.
        setPage(0);
        setAtLastPage(false);
        initView();
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isAtLastPage()) {
            // At the last page no request is sent; the task only ends the pull-up indicator.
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

    /**
     * COUNT sets both the window size and the threshold for detecting the last page.
     */
    private final int COUNT = 5;

    public int getBeginRow() {
        // Rows are numbered from 1: page 0 is rows 1 to 5, and page 1 is rows 6 to 10.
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

    /**
     * Does nothing in the background and calls onRefreshComplete from onPostExecute, which
     * AsyncTask runs on the UI thread after the refresh callback has returned.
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
