/*
 * Shows a paged, pull-to-refresh list of study books for one recommendation tag, which arrives in
 * the launching Intent as a serialized ConfigRecStudy under "extra". onCreate reads the current
 * user ID and that config, builds the list, shows a progress dialog and requests the first block
 * of rows. Each successful response appends books to the adapter and advances the page counter.
 * Pulling down resets the counter to 0 and reloads from row 1; pulling up requests the next COUNT
 * rows unless the last response was short. The page and atLastPage fields are the shared state
 * linking requests, response handlers and the row-range getters.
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
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_StudyBook;
import com.dorlarel.feimang.bean.ConfigRecStudy;
import com.dorlarel.feimang.bean.RecommendationStudy;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 特殊读书计划列表
 *
 */
public class RecommendationStudyActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private String mUid;
    private ConfigRecStudy configRecStudy;
    private PullToRefreshListView mListView;
    private BaseAdapter_StudyBook mAdapter;
    private static final int COUNT = 20;
    /**
     * Number of pages loaded so far: it picks the next row range to request, and a value of 1
     * right after a successful load means the first block has just arrived.
     */
    private int page;
    /**
     * Set when the latest response held fewer than COUNT items; it stops pull-up from issuing
     * another request.
     */
    private boolean atLastPage;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationstudy);
        // initData must run before initContentView, because the title text is read from
        // configRecStudy.
        initData();
        initContentView();
        loadResource();
    }

    private void initData() {
        mUid = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserID();
        configRecStudy = (ConfigRecStudy) getIntent().getSerializableExtra("extra");
    }

    private void loadResource() {
        MyProgressDialogUtil.showProgressDialog(RecommendationStudyActivity.this, null, null);
        getRecommendationStudy();
    }

    private void initContentView() {
        // 返回按钮
        findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(configRecStudy.getTagName());
        // ListView
        initListView();
    }

    private void initListView() {
        mAdapter = new BaseAdapter_StudyBook(this, 24);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        // BOTH enables pull-down reload and pull-up paging, which are routed to
        // onPullDownToRefresh and onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
    }

    private void getRecommendationStudy() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition");
        RequestParams params = new RequestParams();
        params.put("Userid", mUid);
        params.put("token", "API_TOKEN_PLACEHOLDER");
        params.put("STNID", configRecStudy.getSTNID());
        // With page 0 the range is rows 1 to 20; with page 2 it is rows 41 to 60.
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        // The reply is handled by getResponseHandler1, which parses it as a list of StudyBook.
        MyHttpClient.get(RecommendationStudyActivity.this, url, null, params, getResponseHandler1());
    }

    protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler1() {
        return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this, new TypeToken<ArrayList<StudyBook>>() {}.getType()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<StudyBook> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Ends the pull animation on failure too, so the list does not stay in its
                // refreshing state; page and atLastPage are unchanged, so the next attempt asks
                // for the same rows.
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBook) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyBook);
                try {
                    mListView.onRefreshComplete();
                    // A short page, e.g. 13 books against COUNT 20, marks the end; exactly 20
                    // leaves more to fetch, even if the next response turns out empty.
                    if (studyBook.size() < COUNT) {
                        setAtLastPage(true);
                    } else {
                        setAtLastPage(false);
                    }
                    // An empty response leaves page and adapter untouched, so the old items stay
                    // visible after a pull-down that returns nothing.
                    if (!studyBook.isEmpty()) {
                        // Incremented before setRecommendationStudyView, so that page 1 there
                        // means this is the first block.
                        setPage(getPage() + 1);
                        setRecommendationStudyView(studyBook);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Parses a list of RecommendationStudy and shows the books of its first element; the last-page
     * check counts the outer list, while paging and display use the inner books.
     */
    protected MySimpleJsonHttpResponseHandler<ArrayList<RecommendationStudy>> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler<ArrayList<RecommendationStudy>>(this, new TypeToken<ArrayList<RecommendationStudy>>() {}.getType()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<RecommendationStudy> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<RecommendationStudy> studyLists) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyLists);
                try {
                    mListView.onRefreshComplete();
                    if (studyLists.size() < COUNT) {
                        setAtLastPage(true);
                    } else {
                        setAtLastPage(false);
                    }
                    // An empty outer list makes get(0) throw; the catch below prints it, after the
                    // refresh has already been completed.
                    ArrayList<StudyBook> studyBooks = studyLists.get(0).getStudyBooks();
                    if (!studyBooks.isEmpty()) {
                        setPage(getPage() + 1);
                        setRecommendationStudyView(studyBooks);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void setRecommendationStudyView(ArrayList<StudyBook> studyBooks) {
        // Page 1 means a fresh first block, from the initial load or a pull-down, so older items
        // are dropped before appending; later pages only append.
        if (getPage() == 1) mAdapter.getArrayList().clear();
        mAdapter.getArrayList().addAll(studyBooks);
        mAdapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to 0 makes the next request cover rows 1 to 20, and makes its success handler
        // clear the adapter.
        setPage(0);
        getRecommendationStudy();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isAtLastPage()) {
            // No request is sent at the end; the task's background step does nothing, and its
            // onPostExecute calls onRefreshComplete on the main thread after this callback has
            // returned.
            new OnRefreshCompleteTask().execute();
        } else {
            getRecommendationStudy();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Rows are 1-based and inclusive, running from page * COUNT + 1 through page * COUNT + COUNT.
     */
    public int getBeginRow() {
        return getPage() * COUNT + 1;
    }

    public int getEndRow() {
        return getPage() * COUNT + COUNT;
    }

    public boolean isAtLastPage() {
        return atLastPage;
    }

    public void setAtLastPage(boolean atLastPage) {
        this.atLastPage = atLastPage;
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

}
