/*
 * Lists people in pages of ten from one of two sources, chosen by the "UserID" extra. A present,
 * non-empty extra selects common friends with that user; otherwise the signed-in account's known
 * users are listed. onCreate and both pull directions go through loadData, which shows the
 * progress dialog and re-reads the extra, so paging stays on the source chosen at launch. Each
 * handler closes the dialog and refresh indicator, advances page only after a full page, and sets
 * atLastPage after a short or null one. A page-0 result replaces the adapter's list; later pages
 * append to it. The known-users handler also shows a guide when its first page is empty.
 */
package com.dorlarel.feimang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_StudyBook;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 关系密切的人
 */
public class FamiliarKeNengActivity extends MyBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private BaseAdapter_StudyBook familiarStudyAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Zero-based page index. The handlers advance it after a full page, and pull-down resets it to
     * 0.
     */
    private int page;

    /**
     * Page size, and also the threshold: fewer rows than this means the last page.
     */
    private static final int COUNT = 10;

    /**
     * 是否达到最后页
     */
    private boolean atLastPage;

    /**
     * Views must exist before loadData, since the handlers write to the adapter and the list view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familiar);
        initContentView();
        loadData();
    }

    private void initContentView() {
        familiarStudyAdapter = new BaseAdapter_StudyBook(this, 3);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_familiar);
        mPullRefreshListView.setShowIndicator(false);
        // BOTH enables pulling from either end. Registering this activity routes those pulls to
        // onPullDownToRefresh and onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setAdapter(familiarStudyAdapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApplicationUtil.startStudyBookActivityBasedOnLimit(
                        FamiliarKeNengActivity.this,
                        (StudyBook) parent.getItemAtPosition(position)
                );
            }
        });
    }

    /**
     * Called on create and on every pull, so each page comes from the same source as the first.
     */
    private void loadData() {
        String isGongTong = getIntent().getStringExtra("UserID");
        Log.e("FamiliarKeNengActivity", "isGongTong======" + isGongTong);
        // Shown for every load, including pulls; completeLoadData in each handler dismisses it.
        MyProgressDialogUtil.showProgressDialog(this, null, null);

        // An absent or empty extra selects known users.
        if (isGongTong == null || isGongTong.isEmpty()) {
            getKnowUser();
        } else {
            getGongtongHaoyou();
        }
    }




    private void getGongtongHaoyou() {
        final String userid2 = getIntent().getStringExtra("UserID");
        final String apiAddress = MyHttpClient.getAbsoluteUrlWithSign("/api/FindConfig/GetCommonFriends");
        RequestParams params = new RequestParams();
        params.put("userid1", MyApplicationUtil.getMyFeimangAccount().getToken());
        params.put("userid2", userid2);
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        MyHttpClient.get(this, apiAddress, null, params, getResponseHandler());
    }

    protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>>(
                new TypeToken<ArrayList<StudyBook>>() {
                }.getType()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<StudyBook> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Failure leaves page and list untouched, so the next pull requests the same rows
                // again.
                completeLoadData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);
                // Ends the dialog and refresh before the data is inspected, so this happens for
                // every successful response.
                completeLoadData();
                try {
                    // 本次请求的是否为第一页
                    boolean firstPage = getPage() == 0;
                    // 判断是否还有下一页
                    if (studyBooks == null || studyBooks.size() < COUNT) {
                        // Example: on page 1, a response of 6 rows sets atLastPage and page stays
                        // 1. Pull-up then only ends the indicator.
                        setAtLastPage(true);
                    } else {
                        // Example: a full page of 10 rows on page 0 moves page to 1, so the next
                        // request asks for rows 11 to 20.
                        setPage(getPage() + 1);
                        // Pull-down is the only way to clear the flag: a full page loaded by
                        // pulling from the start resets it to false.
                        if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            setAtLastPage(false);
                    }
                    // With a null list this call throws, and the catch prints the exception and
                    // leaves the adapter unchanged.
                    if (!studyBooks.isEmpty()) {
                        // firstPage was read before setPage advanced the page. This lets a page-0
                        // response replace the old rows instead of appending to them.
                        if (firstPage) {
                            familiarStudyAdapter.getArrayList().clear();
                        }
                        familiarStudyAdapter.getArrayList().addAll(studyBooks);
                        // The view is refreshed only when rows were actually added.
                        familiarStudyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private void getKnowUser() {
        final String apiAddress = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_FindConfig/GetKnowUser");
        RequestParams params = new RequestParams();
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
        // Same row range and token parameter as FamiliarActivity's known-users request.
        MyHttpClient.get(this, apiAddress, null, params, getResponseHandler1());
    }

    protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>> getResponseHandler1() {
        return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>>(
                new TypeToken<ArrayList<StudyBook>>() {
                }.getType()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, ArrayList<StudyBook> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Failure keeps page and list, so the next pull retries the same rows.
                completeLoadData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);

                completeLoadData();
                // 判断是否出现引导页
                if (getPage() == 0 && (studyBooks == null || studyBooks.size() == 0)) {
                    // Checked before paging updates page: page 0 with a null or empty result shows
                    // the guide, and its jumper closes the screen.
                    findViewById(R.id.guider).setVisibility(View.VISIBLE);
                    findViewById(R.id.guider_jumper).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else {
                    // Any non-empty result or a later page hides the guide.
                    findViewById(R.id.guider).setVisibility(View.GONE);
                }

                try {
                    // 本次请求的是否为第一页
                    boolean firstPage = getPage() == 0;
                    // 判断是否还有下一页
                    if (studyBooks == null || studyBooks.size() < COUNT) {
                        // Same paging rule as the common-friends handler: a short or null page
                        // marks the end.
                        setAtLastPage(true);
                    } else {
                        // A full page advances page; a full page from pull-down also clears
                        // atLastPage.
                        setPage(getPage() + 1);
                        if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            setAtLastPage(false);
                    }
                    if (!studyBooks.isEmpty()) {
                        if (firstPage) {
                            // The first page replaces earlier rows; later pages append.
                            familiarStudyAdapter.getArrayList().clear();
                        }
                        familiarStudyAdapter.getArrayList().addAll(studyBooks);
                        familiarStudyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs unconditionally, unlike FamiliarActivity's version, because only one request is in
     * flight per load.
     */
    private void completeLoadData() {
        MyProgressDialogUtil.dismissDialog();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same click handling as FamiliarActivity: only the back id closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to rows 1 to 10. atLastPage is cleared by the handler only if this reload returns
        // a full page.
        setPage(0);
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // On the last page nothing is requested; the task just releases the pull indicator.
        if (isAtLastPage()) {
            new OnRefreshCompleteTask().execute();
        } else {
            loadData();
        }
    }

    /**
     * Empty background step. onPostExecute ends the refresh on the main thread after the pull
     * callback has returned.
     */
    private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getBeginRow() {
        // 1-based inclusive start row: page 0 gives 1, page 3 gives 31.
        return this.page * COUNT + 1;
    }

    public int getEndRow() {
        // Inclusive end row: page 0 gives 10, page 3 gives 40.
        return this.page * COUNT + COUNT;
    }

    public boolean isAtLastPage() {
        return atLastPage;
    }

    public void setAtLastPage(boolean atLastPage) {
        this.atLastPage = atLastPage;
    }

}
