/*
 * Shows a book's digest images in a pull-to-refresh grid under a header describing the book,
 * fetched from the server one page at a time. onCreate reads the Book from the intent, builds the
 * grid and header, then shows a progress dialog and requests the first page. Each successful
 * response advances mPage, replaces the list on page one or appends otherwise, and sets atLastPage
 * once the loaded count equals the server's total. Pulling down resets mPage to 0 and refetches,
 * and pulling up fetches the next page unless atLastPage is set. Tapping an image opens
 * ImageViewsShowActivity with every loaded URL.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.handmark.pulltorefresh.library.internal.HeaderGridView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_FeimangFanshu;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookDigestImageUrls;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 更多书的预览
 */
public class MoreBookPreViewActivity extends MyBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<HeaderGridView> {
    /**
     * Rows per page, used by getBeginRow and getEndRow: page 0 asks for rows 1 to 18, page 1 for
     * rows 19 to 36.
     */
    private static final int COUNT = 18;
    private BaseAdapter_FeimangFanshu mAdapter;
    private PullToRefreshHeaderGridView mGridView;
    /**
     * Number of pages already loaded; it only grows in onSuccess, so a failed request leaves it
     * unchanged and the next pull asks for the same rows again.
     */
    private int mPage;
    private Book mBook;
    private boolean atLastPage;
    private TextView mSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feimangfanshu);
        // getData must run first, because both the header in initGridView and the request in
        // loadData read mBook.
        getData();
        initGridView();
        loadData();
    }

    private void loadData() {
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        getBookImagesUrls();
    }

    private void getData() {
        // The Book is expected under the "extra" key.
        mBook = (Book)getIntent().getSerializableExtra("extra");
    }

    private void initGridView() {
        // 封装适配器
        mAdapter = new BaseAdapter_FeimangFanshu(this);
        // 初始化View(pull2Refresh)GridView
        mGridView = (PullToRefreshHeaderGridView)findViewById(R.id.gridview);
        // 设置列宽
        mGridView.getRefreshableView().setColumnWidth(mAdapter.columnWidth);
        mGridView.setShowIndicator(false);

        // 设置可以下拉刷新上拉加载
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.setOnRefreshListener(this);

        // 加上头部视图
        View headerView = BookPartDetailActivity.initHeaderView(this, mBook);
        // The subtitle starts at a count of zero and is rewritten with the server's total count on
        // every successful response.
        mSubTitle=(TextView)headerView.findViewById(R.id.subtitle);
        mSubTitle.setText("书拍图片(0)");
        // The header is added as not selectable, but it still takes up grid positions, so
        // onItemClick has to offset the position.
        mGridView.getRefreshableView().addHeaderView(headerView, null, false);
        // 设置GridView的适配器绑定
        mGridView.setAdapter(mAdapter);
        // 设置点击监听器
        mGridView.setOnItemClickListener(this);
    }

    /**
     * 分页获取书拍图片
     */
    private void getBookImagesUrls() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Userbook/NewGetBookDigestImages");

        RequestParams params = new RequestParams();
        params.put("bookid", mBook.getBookID());
        // BeginRow and EndRow form an inclusive, 1-based row range derived from mPage and COUNT.
        params.put("BeginRow", getBeginRow());
        params.put("EndRow", getEndRow());
        params.put("top", 0);
        MyHttpClient.get(this, url, null, params, getResponseHandler_GetBookImages());
    }

    private MySimpleJsonHttpResponseHandler<BookDigestImageUrls> getResponseHandler_GetBookImages() {
        return new MySimpleJsonHttpResponseHandler<BookDigestImageUrls>(this,
                BookDigestImageUrls.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, BookDigestImageUrls errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                mGridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  BookDigestImageUrls imageUrls) {
                super.onSuccess(statusCode, headers, rawJsonResponse, imageUrls);
                try {
                    //更新subtitle
                    mSubTitle.setText(String.format("书拍图片(%s)", imageUrls.getImageCount()));
                    // mPage is incremented before the check, so the first response after a
                    // pull-down reset gives mPage == 1 and clears the old images before the new
                    // ones are added.
                    mPage++;
                    if (mPage == 1)
                        mAdapter.getArrayList().clear();
                    //GridView
                    mAdapter.getArrayList().addAll(imageUrls.getImages());
                    mAdapter.notifyDataSetChanged();
                    // 如果刷新到了最后一页，设置最后一页的Flag
                    atLastPage=imageUrls.getImageCount().equals(String.valueOf(mAdapter.getCount()));
                    mGridView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    @Override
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 忽略掉headerview
        if (position >= mGridView.getRefreshableView().getHeaderViewCount()) {

            Intent intent = new Intent(this, ImageViewsShowActivity.class);
            intent.putStringArrayListExtra("extra", getPreViewData());
            // Subtracts 3 from the grid position to get the starting index into the URL list built
            // by getPreViewData.
            intent.putExtra("extra_second", position - 3);
            startActivity(intent);
        }
    }

    /**
     * Collects the URLs in adapter order, so an index into this list matches the order of the
     * items in the grid.
     */
    private ArrayList<String> getPreViewData() {
        ArrayList<String> resault = new ArrayList<>();
        ArrayList<BookDigestImageUrls.ImageUrl> data = mAdapter.getArrayList();
        for (BookDigestImageUrls.ImageUrl bookImageUrl : data) {
            resault.add(bookImageUrl.getImageUrl());
        }
        return resault;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // The list is only cleared when the response arrives, so the old images stay visible until
        // the first page comes back.
        mPage = 0;
        getBookImagesUrls();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // At the last page no request is made, and the refresh animation is just stopped.
        if (atLastPage)
            mGridView.onRefreshComplete();
        else
            getBookImagesUrls();
    }

    public int getBeginRow() {
        return mPage * COUNT + 1;
    }

    public int getEndRow() {
        return mPage * COUNT + COUNT;
    }

}
