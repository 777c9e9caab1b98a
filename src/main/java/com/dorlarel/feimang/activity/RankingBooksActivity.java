/*
 * Lists the books of one ranking in a pull-to-refresh list and pages them in from the server. The
 * ranking comes from the launching intent, supplies the title and is handed to the adapter.
 * Pulling down clears the adapter and reloads from the first row. Pulling up requests the rows
 * after those already shown, and each reply is appended. onCreate calls the pull-down handler
 * directly, so the first page loads without a gesture.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_RankingBook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.RankingBook;
import com.dorlarel.feimang.network.MyHttpClient;

import java.util.ArrayList;

import org.apache.http.Header;

public class RankingBooksActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private BaseAdapter_RankingBook mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Read from the "extra" serializable of the intent. initView and getData both dereference it,
     * so the intent must carry it.
     */
    private RankingBook mRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
        this.initView();
        this.onPullDownToRefresh(mListView);
    }

    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mRanking = (RankingBook) intent.getSerializableExtra("extra");
        }
    }

    private void initView() {
        this.setContentView(R.layout.activity_recommendationstudy);

        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(mRanking.getRankingName());
        mListView = (PullToRefreshListView) this.findViewById(R.id.listView);
        // BOTH enables pulling down and pulling up, which route to the two OnRefreshListener2
        // callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉下拉模式。
        mAdapter = new BaseAdapter_RankingBook(this, mRanking);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setShowIndicator(false);
        mListView.getRefreshableView().setDividerHeight(0);
        this.findViewById(R.id.guider).setVisibility(View.GONE);
    }

    private void getData() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_UserBook/GetFeiMangActionList?RankingID=%1$d&BeginRow=%2$d&EndRow=%3$d");
        // The row window is 1-based and inclusive, counted from the adapter's current size: with 0
        // items it asks for rows 1 to 18, and after 18 items it asks for rows 19 to 36.
        url = String.format(url, mRanking.getRankingID(), mAdapter.getCount() + 1, mAdapter.getCount() + 18);

        MyHttpClient.get(this, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Book>>(new TypeToken<ArrayList<Book>>() {
        }.getType()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<Book> errorResponse) {
                // The refresh indicator is ended on failure as well, or the list would stay in its
                // refreshing state.
                mListView.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<Book> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                mListView.onRefreshComplete();
                // An empty page adds nothing, so pulling up past the last book only ends the
                // refresh.
                if (response.size() > 0) {
                    mAdapter.addArrayList(response);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing the list before getData resets the count to 0, so the request starts again at
        // row 1.
        mAdapter.getArrayList().clear();
        mAdapter.notifyDataSetChanged();
        this.getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.getData();
    }

}
