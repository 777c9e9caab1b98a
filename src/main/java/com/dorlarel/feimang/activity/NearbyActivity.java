/*
 * Lists nearby study rooms around the user's location in a pull-to-refresh list, COUNT rows at a
 * time, with the StudyBook passed in the intent pinned at the top of the first page. loadData
 * re-reads that extra, shows a progress dialog and calls getLikeStudy. getLikeStudy sends the
 * coordinates, a row range and the account token. The response handler dismisses the dialog and
 * stops the refresh animation. It then advances page when a full page arrived, and clears the list
 * and prepends the pinned item on the first page. Pulling down resets page to 0, and pulling up
 * loads the next page unless atLastPage is set. Tapping a row hands the item to
 * MyApplicationUtil.startStudyBookActivityBasedOnLimit.
 */
package com.dorlarel.feimang.activity;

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
 * 类型：附近书屋<br>
 * 用法：传入studyBook
 */
public class NearbyActivity extends MyBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Page size: page 0 asks for rows 1 to 10, page 1 for rows 11 to 20.
     */
    private static final int COUNT = 10;
    private BaseAdapter_StudyBook nearbyAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private int page;
    private boolean atLastPage;
    private StudyBook studyBookdiyi;//传来的studyBook

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        // initContentView must run before loadData so the adapter and list exist when the response
        // arrives.
        initContentView();
        loadData();
    }

    private void loadData() {
        // Read again on every load, including pull-to-refresh, rather than once in onCreate.
        studyBookdiyi = (StudyBook)getIntent().getSerializableExtra("studyBook");
        Log.e("studyBook","studyBook"+studyBookdiyi);
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        getLikeStudy();
    }

    /**
     * 设置附近书屋列表
     */
    private void initContentView() {
        // 设置适配器
        nearbyAdapter = new BaseAdapter_StudyBook(this, 1);
        // 设置控件
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.activity_nearby);
        mPullRefreshListView.setShowIndicator(false);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setAdapter(nearbyAdapter);

        // 设置监听
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Uses parent.getItemAtPosition rather than indexing the adapter's list, so the
                // ListView accounts for any header views when mapping the position.
                MyApplicationUtil.startStudyBookActivityBasedOnLimit(NearbyActivity.this, (StudyBook)parent
                        .getItemAtPosition(position));
            }
        });
    }

    private RequestParams getSearchCoordinateParams() {
        RequestParams param = new RequestParams();
        param.put("let", String.valueOf(MyApplicationUtil.getMyLocation().getLatitude()));
        param.put("lon", String.valueOf(MyApplicationUtil.getMyLocation().getLongitude()));
        param.put("BeginRow", getBeginRow());
        param.put("EndRow", getEndRow());
        // The userid parameter is filled with the account token.
        param.put("userid", MyApplicationUtil.getMyFeimangAccount().getToken());
        return param;
    }

    /**
     * 进入页面，获得数据，异步的
     */
    private void getLikeStudy() {
        try {
            // 请求附近的书吧
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Local/SearchCoordinate");
            MyHttpClient.get(this, url, null, getSearchCoordinateParams(),
                    getResponseHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<StudyBook>>(
                new TypeToken<ArrayList<StudyBook>>() {
                }.getType()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, ArrayList<StudyBook> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                MyProgressDialogUtil.dismissDialog();
                // 保证刷新动画停下来
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  ArrayList<StudyBook> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                MyProgressDialogUtil.dismissDialog();
                // 保证刷新动画停下来
                mPullRefreshListView.onRefreshComplete();
                try {
                    // 本次请求的是否为第一页
                    boolean firstPage = getPage() == 0;
                    // 设置标志位
                    if (response != null && response.size() >= COUNT) {
                        setPage(getPage() + 1);
                        // atLastPage is cleared only when the full page came from a pull-down;
                        // otherwise it keeps its previous value.
                        if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            setAtLastPage(false);
                    } else
                        setAtLastPage(true);
                    if (!response.isEmpty()) {
                        // 每次更新即清空
                        if (firstPage)
                            nearbyAdapter.getArrayList().clear();
                        // The pinned StudyBook is added right after the clear, so it is always the
                        // first row of a refreshed list.
                        if(firstPage)//在第一页加上diyi
                            nearbyAdapter.getArrayList().add(studyBookdiyi);
                        nearbyAdapter.getArrayList().addAll(response);
                        nearbyAdapter.notifyDataSetChanged();
                    } else if (firstPage) {
                        nearbyAdapter.getArrayList().clear();
                        nearbyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 初始化page，然后等待刷新接口触发
        setPage(0);
        // Calls loadData rather than getLikeStudy, so a pull-down also re-reads the intent extra
        // and shows the progress dialog.
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No request is sent at the last page; only the refresh animation is stopped.
        if (isAtLastPage()) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            // 触发刷新接口
            loadData();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Begin and end are inclusive, 1-based row numbers derived from page.
     */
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
