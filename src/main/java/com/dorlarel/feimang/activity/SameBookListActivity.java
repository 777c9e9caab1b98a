/*
 * Shows a pull-to-refresh grid of books from a SameBookList request, for the user ID of a
 * StudyBook passed as a serialized "extra". Books are fetched in pages of COUNT rows. onCreate
 * builds the grid and requests the first page. The success handler sets the title from the total
 * count in the response, appends that page's books and advances the page counter. Pull-down resets
 * to page 0, pull-up fetches the next rows unless the last response was short, and tapping a cell
 * opens BookDetailActivity with that Book.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_sameBook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SameBooks;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 相同藏书列表
 *
 */
public class SameBookListActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    private BaseAdapter_sameBook mAdapter;
    private StudyBook studyBook;
    private PullToRefreshGridView mGridView;
    private static final int COUNT = 20;
    /**
     * Count of pages loaded: page * COUNT + 1 is the first row of the next request, and a value of
     * 1 right after a success means the grid must be cleared first.
     */
    private int page;
    private boolean atLastPage;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbook);
        initData();
        initGridView();
        loadResource();
    }

    private void initData() {
        studyBook = (StudyBook) getIntent().getSerializableExtra("extra");
    }

    private void loadResource() {
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        getSameBookList();
    }

    private void initGridView() {
        mAdapter = new BaseAdapter_sameBook(this);
        mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        mGridView.setShowIndicator(false);
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.setOnRefreshListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SameBookListActivity.this, BookDetailActivity.class);
                // The tapped item is cast to Book and passed under the "extra" key, the same key
                // this activity reads its own StudyBook from.
                intent.putExtra("extra", (Book)parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    private void getSameBookList() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/getSameBookList?userid=%1$s&friendid=%2$s&BeginRow=%3$d&EndRow=%4$d");
        // The template's four placeholders are filled in order, two strings and then two integers
        // for the row range, e.g. 21 and 40 when page is 1.
        url = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(), studyBook.getUserID(), getBeginRow(), getEndRow());
        MyHttpClient.get(SameBookListActivity.this, url, null, null, getResponseHandler());
    }

    protected MySimpleJsonHttpResponseHandler<SameBooks> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler<SameBooks>(this, SameBooks.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SameBooks errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Ends the pull animation and leaves the paging state as it was, so the next
                // attempt asks for the same rows.
                mGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SameBooks response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                try {
                    mGridView.onRefreshComplete();
                    // Fewer than COUNT books, e.g. 7, marks the last page; a full page of 20
                    // allows another pull-up.
                    setAtLastPage((response.getSameBookList().size() < COUNT) ? true : false);
                    TextView title = (TextView) findViewById(R.id.title);
                    // The title shows the response's total count and is updated on every
                    // successful response, including one with an empty page.
                    title.setText(String.format("共%s相同本藏书", response.getSameBookCount()));
                    if (!response.getSameBookList().isEmpty()) {
                        // Advanced before the view update, so that page 1 there signals a first
                        // block that replaces the grid.
                        setPage(getPage() + 1);
                        setFriendRecommandBooksView(response.getSameBookList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void setFriendRecommandBooksView(ArrayList<Book> books) {
        // The first block, after the initial load or a pull-down, replaces the grid contents;
        // later blocks are appended.
        if (getPage() == 1) mAdapter.getArrayList().clear();
        mAdapter.getArrayList().addAll(books);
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
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Page 0 makes the request start at row 1 and makes the success handler clear the grid.
        setPage(0);
        getSameBookList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        if (isAtLastPage()) {
            // At the end no request is sent, and the refresh is ended directly inside this
            // callback.
            mGridView.onRefreshComplete();
        } else {
            getSameBookList();
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Rows are 1-based and inclusive, so page 0 gives rows 1 to 20 and page 1 gives rows 21 to 40.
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
}
