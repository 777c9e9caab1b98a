/*
 * Shows points-shop goods in a grid with two tabs, each with its own adapter that keeps the rows
 * already loaded, and opens a product page for a tapped item. initView selects the Book tab and
 * its adapter, and onCreate then loads that tab's first window. Tab clicks swap the grid's
 * adapter, and the Favorite tab is loaded the first time it is shown empty. When a scroll comes to
 * rest, the next window of the selected tab is requested; getData works out the row range from the
 * rows that tab already holds and appends the reply to that tab's adapter.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Points_Adpater;
import com.dorlarel.feimang.bean.Integration;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.view.TextViewRoll;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Points_Shop extends MyBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private View mBook, mFavorite;
    private PullToRefreshGridView mListView;
    /**
     * adapter is the object item clicks read from; initView and onClick set it together with the
     * grid's adapter so a tap resolves against the tab on screen.
     */
    private User_Points_Adpater adapter_book, adapter_favorite, adapter;
    TextViewRoll RollInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        ShowData();
    }

    private void initView() {
        setContentView(R.layout.user_points_shop);
        mBook = findViewById(R.id.Book);
        mFavorite = findViewById(R.id.Favorite);
        // The Book tab starts selected, so the ShowData call in onCreate fetches GoodsType 1
        // first.
        mBook.setSelected(true);
        mFavorite.setSelected(false);
        mListView = (PullToRefreshGridView) findViewById(R.id.GridView);
        mListView.setOnScrollListener(this);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter_book = new User_Points_Adpater(this);
        adapter_favorite = new User_Points_Adpater(this);

        adapter = adapter_book;
        mListView.setAdapter(adapter_book);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from adapter rather than a fixed tab, so the tapped item comes from
                // whichever tab is showing.
                Integration info = adapter.getItem(position);
                Toast.makeText(User_Points_Shop.this, info.getGoodsName() + Integer.toString(position), Toast.LENGTH_SHORT).show();
                Intent ProAction = new Intent();
                ProAction.setClass(User_Points_Shop.this, User_Points_ProductInfo.class);
                // The whole Integration item goes into the Intent as the extra, so its type has to
                // be one that an Intent extra accepts.
                ProAction.putExtra("extra", info);
                startActivity(ProAction);
            }
        });
    }

    /**
     * The two checks are independent, but initView and onClick always leave exactly one tab
     * selected, so each call sends one request.
     */
    private void ShowData() {
        if (mBook.isSelected()) {
            getData(1);
        }
        if (mFavorite.isSelected()) {
            getData(2);
        }
    }

    private void getData(Integer mType) {
        // Only one window per tab is requested at a time, so the next window is computed from
        // the goods the previous reply added.
        if (mType == 1 ? loadingBook : loadingFavorite) {
            return;
        }
        if (mType == 1) {
            loadingBook = true;
        } else {
            loadingFavorite = true;
        }
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetBP_GoodsList?GoodsType=%1$s&BeginRow=%2$d&EndRow=%3$d");
        int mStart = 0;
        int mEnd = 0;
        if (mType == 1) {
            // Example: with 9 goods already in the Book tab the window is rows 10 to 18, one COUNT
            // of 9 starting just past the loaded rows.
            mStart = adapter_book.getArrayList().size() + 1;
            mEnd = adapter_book.getArrayList().size() + COUNT;
        } else {
            mStart = adapter_favorite.getArrayList().size() + 1;
            mEnd = adapter_favorite.getArrayList().size() + COUNT;
        }
        // The tab number fills GoodsType and the two bounds fill the row range, e.g.
        // GoodsType=1&BeginRow=10&EndRow=18.
        url = String.format(url, mType, mStart, mEnd);
        MyHttpClient.get(this, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Integration>>(
                new TypeToken<ArrayList<Integration>>() {
                }.getType()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<Integration> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // mType is the tab the request was made for, not the tab selected now, so a reply
                // that arrives after a tab switch still lands in its own adapter.
                if (mType == 1) {
                    adapter_book.addArrayList(response);
                    adapter_book.notifyDataSetChanged();
                    loadingBook = false;
                } else {
                    adapter_favorite.addArrayList(response);
                    adapter_favorite.notifyDataSetChanged();
                    loadingFavorite = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<Integration> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // The flag is also cleared on failure, so a failed request does not leave the tab
                // unable to load again.
                if (mType == 1) {
                    loadingBook = false;
                } else {
                    loadingFavorite = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.lyt_GetPoints:
                startActivity(new Intent(this, User_Points_Action.class));
                break;
            case R.id.lyt_OrderList:
                startActivity(new Intent(this, User_Points_OrderList.class));
                break;
            case R.id.Favorite:
                this.mBook.setSelected(false);
                this.mFavorite.setSelected(true);
                // adapter is switched before the size check, so item clicks read the Favorite list
                // in both branches.
                adapter = adapter_favorite;
                if (adapter_favorite.getArrayList().size() > 0) {
                    adapter = adapter_favorite;
                    mListView.setAdapter(adapter_favorite);
                    adapter_favorite.notifyDataSetChanged();
                } else {
                    // First visit to this tab: attach the empty adapter, then ShowData sees
                    // Favorite selected and requests GoodsType 2.
                    mListView.setAdapter(adapter_favorite);
                    ShowData();
                }
                break;
            case R.id.Book:
                this.mBook.setSelected(true);
                this.mFavorite.setSelected(false);
                adapter = adapter_book;
                // The Book tab is not refetched here; its rows came from onCreate and from later
                // scrolls.
                mListView.setAdapter(adapter_book);
                adapter_book.notifyDataSetChanged();
                break;
        }
    }

    /**
     * COUNT is the number of goods asked for in each window.
     */
    private final int COUNT = 9;
    private boolean atLastPage = false;
    /**
     * Each tab has its own in-flight flag, so a running Book request does not block a Favorite
     * request.
     */
    private boolean loadingBook = false;
    private boolean loadingFavorite = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == null) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } else if (!atLastPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ShowData();
        } else {
            // Any other scroll state only ends the pull-to-refresh indicator.
            mListView.onRefreshComplete();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
