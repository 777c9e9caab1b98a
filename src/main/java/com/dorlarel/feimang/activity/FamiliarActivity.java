/*
 * Shows a list of people for one user by chaining two requests: common friends with the user
 * passed in the "UserID" extra, then the signed-in account's known users. The first handler starts
 * the second whether it succeeds or fails. Both handlers fill the same adapter: each keeps its
 * full result in its own list and adds at most four rows to the main shown list. The adapter's
 * click callbacks open FamiliarKeNengActivity, passing the UserID only from the common-friends
 * entry. The shared loadState map marks the second request as pending, and completeLoadData
 * finishes the screen only when the helper reports that map done.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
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
import com.dorlarel.feimang.adapter.BaseAdapter_StudyBookeNengrs;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 关系密切的人
 */
public class FamiliarActivity extends MyBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * The adapter exposes three lists, and the handlers append to them: the main shown list
     * (getArrayList), the common-friends list and the known-users list.
     */
    private BaseAdapter_StudyBookeNengrs familiarStudyAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Zero-based page index that getBeginRow and getEndRow turn into request rows. Pull-down
     * resets it to 0.
     */
    private int page;

    /**
     * Rows per page, used for both bounds of the requested range.
     */
    private static final int COUNT = 10;

    /**
     * 是否达到最后页
     */
    private boolean atLastPage;

    // 加载状态，一个请求队列是否完成的判断
    private HashMap<String, Boolean> loadState = new HashMap<String, Boolean>();

    /**
     * The views and adapter must exist before loadData runs, because the response handlers write
     * into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familiar);
        initContentView();
        loadData();
    }

    private void initContentView() {
        familiarStudyAdapter = new BaseAdapter_StudyBookeNengrs(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_familiar);
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.setAdapter(familiarStudyAdapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's item is cast to StudyBook and handed to the helper, which
                // starts the next screen.
                MyApplicationUtil.startStudyBookActivityBasedOnLimit(
                        FamiliarActivity.this,
                        (StudyBook) parent.getItemAtPosition(position)
                );
            }
        });
    }

    /**
     * The key is set to false before any request starts so that completeLoadData waits for
     * GetKnowUser. The same path string is used as the key in the known-users handler and must
     * match exactly.
     */
    private void loadData() {
        loadState.put("/api/FM_FindConfig/GetKnowUser", false);
        getGongtongHaoyou();
    }


    private void getGongtongHaoyou() {
        // If the extra is absent this is null, and it is sent and forwarded unchanged.
        final String userid2 = getIntent().getStringExtra("UserID");
        Log.e("FamiliarActivity", "userid2========" + userid2);
        familiarStudyAdapter.setOnJMLiangClickListener(new BaseAdapter_StudyBookeNengrs.OnClickjjListener() {
            @Override
            public void onKeNengClick(int position) {
                // Without a UserID extra, FamiliarKeNengActivity loads the signed-in user's known
                // users.
                startActivity(new Intent(FamiliarActivity.this, FamiliarKeNengActivity.class));
            }

            @Override
            public void onGoneTongClick(int position) {
                Intent it=new Intent(FamiliarActivity.this, FamiliarKeNengActivity.class);
                // With the UserID extra, FamiliarKeNengActivity loads common friends with that
                // user instead.
                it.putExtra("UserID",userid2);
                startActivity(it);

            }
        });



        final String apiAddress = MyHttpClient.getAbsoluteUrlWithSign("/api/FindConfig/GetCommonFriends");
        RequestParams params = new RequestParams();
        // userid1 carries the account token, not an id.
        params.put("userid1", MyApplicationUtil.getMyFeimangAccount().getToken());
        params.put("userid2", userid2);
        // With page 0 this requests rows 1 to 10.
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
                Log.e("familiaractivity失败了", "familiaractivity失败了");

                // Failure still moves on to known users, so the second half of the screen loads
                // either way. The dialog is shown again for that request.
                MyProgressDialogUtil.showProgressDialog(FamiliarActivity.this, null, null);
                getKnowUser();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);

                // 成功则添加数据
                if (!studyBooks.isEmpty()) {
                    familiarStudyAdapter.getGongTongArrayList().addAll(studyBooks);
                    // Example: 7 results put all 7 into the common-friends list but only items 0
                    // to 3 into the main list; 3 results put all 3 into both.
                    if (studyBooks.size() > 4) {
                        familiarStudyAdapter.getArrayList().addAll(studyBooks.subList(0, 4));
                    } else {
                        familiarStudyAdapter.getArrayList().addAll(studyBooks);
                    }
                }

                MyProgressDialogUtil.showProgressDialog(FamiliarActivity.this, null, null);
                getKnowUser();
            }

        };
    }


    /**
     * Uses the same row range as the common-friends request, with the account token as "token".
     */
    private void getKnowUser() {
        final String apiAddress = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_FindConfig/GetKnowUser");
        RequestParams params = new RequestParams();
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        params.put("token", MyApplicationUtil.getMyFeimangAccount().getToken());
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
                // Marked done on failure too, so the dialog and refresh indicator are still
                // released.
                loadState.put("/api/FM_FindConfig/GetKnowUser", true);
                completeLoadData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
                super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);

                // 加载完成只负责判断activity加载状态
                loadState.put("/api/FM_FindConfig/GetKnowUser", true);
                // Runs before any rows are added, so the dialog closes whatever the content turns
                // out to be.
                completeLoadData();
                // 判断是否出现引导页
                if (getPage() == 0 && studyBooks.size() == 0) {
                    // The guide appears on page 0 when known users are empty, even if common
                    // friends returned rows. Its jumper closes the screen.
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
                // 成功则添加数据
                try {
                    if (!studyBooks.isEmpty()) {
                        // As in the common-friends handler, at most four rows go to the main list.
                        // One load shows at most 4 common-friend rows plus 4 known-user rows.
                        familiarStudyAdapter.getKnrsArrayList().addAll(studyBooks);
                        if (studyBooks.size() > 4) {
                            familiarStudyAdapter.getArrayList().addAll(studyBooks.subList(0, 4));
                        } else {
                            familiarStudyAdapter.getArrayList().addAll(studyBooks);
                        }
                        familiarStudyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // An exception stops the adding part way and is only printed.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The helper judges from loadState whether every tracked request is done. Only then is the
     * dialog dismissed, the map cleared and the pull indicator released.
     */
    private void completeLoadData() {
        if (MyApplicationUtil.getActivityLoadState(loadState)) {
            MyProgressDialogUtil.dismissDialog();
            loadState.clear();
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A public method taking a View, the form used for layout onClick attributes. Only the back id
     * is handled.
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
        // Resets to the first page and reloads only known users; common friends are not requested
        // again.
        setPage(0);
        getKnowUser();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isAtLastPage()) {
            // On the last page no request is made; the task only ends the refresh indicator.
            new OnRefreshCompleteTask().execute();
        } else {
            getKnowUser();
        }
    }

    /**
     * No background work. onPostExecute runs on the main thread after the pull callback has
     * returned, so onRefreshComplete is applied outside that callback.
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
        // 1-based inclusive start row: page 0 gives 1, page 2 gives 21.
        return this.page * COUNT + 1;
    }

    public int getEndRow() {
        // Inclusive end row: page 0 gives 10, page 2 gives 30, so each range holds COUNT rows.
        return this.page * COUNT + COUNT;
    }

    public boolean isAtLastPage() {
        return atLastPage;
    }

    public void setAtLastPage(boolean atLastPage) {
        this.atLastPage = atLastPage;
    }

}
