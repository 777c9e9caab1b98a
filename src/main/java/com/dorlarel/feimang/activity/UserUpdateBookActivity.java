/*
 * Lists the books the logged-in user has completed details for, loading 10 at a time through a
 * pull-to-refresh list. loadResource either reports that nothing more is left and ends the pull,
 * or shows a progress dialog and requests the rows for the current page. The response handler
 * clears the list when page 0 arrives, appends the books and moves the page on only after a full
 * batch. Pull-down resets paging; pull-up simply calls loadResource again. Tapping a row opens
 * ManualImportActivity for that book.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_UserUpdateBook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.PerfectBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.utils.Log;

import org.apache.http.Header;

public class UserUpdateBookActivity extends MyBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener{
    private PullToRefreshListView mListView;
    private BaseAdapter_UserUpdateBook mAdapter;
    /**
     * The account token, sent as the fromUID query parameter.
     */
    private String  uid;
    /**
     * Index of the next page to request; it is not advanced after a short batch.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Set when the last batch was shorter than pageSize; reset only by a pull-down.
     */
    private boolean AtLastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationstudy);
        initData();
        initView();
        loadResource();
    }

    private void initData() {
        uid = MyApplicationUtil.getMyFeimangAccount().getToken();
    }


    private void initView() {
        TextView txtTitle = (TextView) findViewById(R.id.title);
        txtTitle.setText("完善资料清单");
        TextView txtPrompt =  (TextView) findViewById(R.id.empty);
        // Text shown in the list's empty view when the user has no such books yet.
        txtPrompt.setText("您暂时没有完善过图书资料");
        initListView();
    }

    private void initListView() {
        mAdapter = new BaseAdapter_UserUpdateBook(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setShowIndicator(false);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                intent = new Intent(UserUpdateBookActivity.this, ManualImportActivity.class);
                // The Book is taken from the tapped row view's tag rather than from the adapter
                // position.
                intent.putExtra("extra_second",(Book) view.getTag());
                startActivity(intent);
            }
        });
    }

    private void loadResource() {
        // On the first call from onCreate this is false, so a request is always made then.
        if (AtLastPage)
        {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
            // Completed on a later pass of the main thread, after the pull callback has returned.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }
        else
        {
            MyProgressDialogUtil.showProgressDialog(this, null, "获取数据中...");
            // With page 0 this asks for rows 1 to 10.
            String aUrl = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/GetPerfectBookList?fromUID=%1$s&BeginRow=%2$d&EndRow=%3$d"),
                    uid,getBeginRow(),getEndRow());
            MyHttpClient.get(this, aUrl, null, null, getResponseHandler());
        }

    }

    protected MySimpleJsonHttpResponseHandler<PerfectBook> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler<PerfectBook>(this, PerfectBook.class)
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PerfectBook errorperfectBook) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorperfectBook);
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PerfectBook response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                mListView.onRefreshComplete();
                // Page 0 means a first load or a pull-down, so the returned books replace the list
                // instead of being appended.
                if(page == 0)
                {
                    mAdapter.getArrayList().clear();
                }
                // Fewer than pageSize books ends paging and page is not advanced; a full page of
                // 10 moves on to the next range. getBooks() must not be null.
                AtLastPage = response.getBooks().size() < pageSize;
                if(!AtLastPage)
                {
                    page += 1;
                }
                // With a short batch the page is not advanced, but these books are still appended
                // to the list.
                mAdapter.getArrayList().addAll(response.getBooks());
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    private int getBeginRow() {
        return page * pageSize + 1;
    }

    /**
     * The boxed Integer is accepted by the %3$d placeholder; page 1 gives 20.
     */
    private Object getEndRow() {
        return (page + 1) * pageSize;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        Log.i("franer", "Down");
        // Both values are reset so loadResource sends a fresh request for rows 1 to 10 even after
        // the last page was reached.
        page = 0;
        AtLastPage = false;
        loadResource();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        Log.i("franer", "Up");
        // At the last page this shows the "no more" toast and ends the pull without a request.
        loadResource();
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
}
