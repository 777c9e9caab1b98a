/*
 * Shows a pageable list of users who follow either a user's recommend shelf or a tagged bookshelf,
 * fetched 20 rows at a time. A boolean intent extra picks the source, which decides both the title
 * and which ids go into the request URL. getAttentionList builds the row range from the shared
 * page counter, and the response handler advances that counter, sets atLastPage from the batch
 * size and fills the adapter, clearing it when the first page arrives. Pulling down resets the
 * counter to reload from the start; pulling up asks for the next batch unless the last one was
 * short.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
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
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_StudyBook;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.NewBookRecInfo;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserStudyAttenBookshelfActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Set only when the screen was not opened from a recommendation.
     */
    private Bookshelf mBookshelf;
    private BaseAdapter_StudyBook FansStudyAdapter;
    private PullToRefreshListView mListView;
    /**
     * Set only when the screen was opened from a recommendation.
     */
    private NewBookRecInfo mRecommend;
    private boolean isFromRecommend;
    private String uid;
    /**
     * Number of pages already loaded; the next request asks for the rows of this page index.
     */
    private int page = 0;
    private final static int COUNT = 20;
    /**
     * True once a batch came back with fewer than COUNT rows, which stops further pull-up
     * requests.
     */
    private boolean atLastPage = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationstudy);
        initData();
        initContentView();
        loadResource();
    }

    private void initData() {
        Intent intent = getIntent();
        // This boolean decides which type is read from "extra_second" and which branch the title
        // and URL take.
        isFromRecommend = intent.getBooleanExtra("extra",false);
        if(isFromRecommend){
            mRecommend = (NewBookRecInfo) intent.getSerializableExtra("extra_second");
        }else {
            mBookshelf = (Bookshelf) intent.getSerializableExtra("extra_second");
        }
        // The account token is sent as the UserID query parameter.
        uid =  MyApplicationUtil.getMyFeimangAccount().getToken();
    }

    private void loadResource() {
        MyProgressDialogUtil.showProgressDialog(this,null,null);
        getAttentionList();
    }

    private void initContentView() {
        TextView title = (TextView) findViewById(R.id.title);
        // The title names either the recommending user's shelf or the bookshelf's tag name in
        // corner brackets.
        title.setText(String.format("关注%s的用户",isFromRecommend ? mRecommend.getUserStudy().getNickName() + "推荐书架":"「"+mBookshelf.getTagName()+"」"));

        findViewById(R.id.guider_jumper).setVisibility(View.GONE);
        initListView();
    }

    private void initListView() {
        FansStudyAdapter = new BaseAdapter_StudyBook(this, 23);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setShowIndicator(false);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.getRefreshableView().setDividerHeight(1);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(FansStudyAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each list item is a StudyBook and is handed over to open that user's study
                // screen.
                MyApplicationUtil.startStudyBookActivityBasedOnLimit(UserStudyAttenBookshelfActivity.this,
                        (StudyBook) adapterView.getItemAtPosition(i));
            }
        });
    }

    private void getAttentionList() {
        String aUrl = null;
        if(isFromRecommend){
            // For a recommend shelf the tag id is "0" and the followed user's id is given; the
            // shelf branch below does the reverse.
            aUrl = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetAttenTagUserList?UTID=%1$s&AttenUserID=%2$s&UserID=%3$s&BeginRow=%4$d&EndRow=%5$d"),
                    "0",String.valueOf(mRecommend.getUserStudy().getUserID()),uid,getBeginRow(),getEndRow());
        }else {
            aUrl = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetAttenTagUserList?UTID=%1$s&AttenUserID=%2$s&UserID=%3$s&BeginRow=%4$d&EndRow=%5$d"),
                    mBookshelf.getUTID(),"0",uid,getBeginRow(),getEndRow());
        }
        // Pull-to-refresh requests come straight here, so only the first load from loadResource
        // shows a progress dialog.
        MyHttpClient.get(this, aUrl, null, null, getResponseHandler());
    }

    protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
        return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this, new TypeToken<ArrayList<StudyBook>>(){}.getType()){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<StudyBook> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Ends the pull animation on failure too, otherwise the list would stay in its
                // refreshing state.
                mListView.onRefreshComplete();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                int size = 0;
                if(getPage() == 0){
                    size = response.size();
                }
                try{
                    mListView.onRefreshComplete();
                    // A full batch of 20 keeps paging open; a batch of 7 marks the last page.
                    if(response.size() < COUNT){
                        setAtLastPage(true);
                    }else{
                        setAtLastPage(false);
                    }
                    // An empty batch leaves the page counter and the adapter unchanged, so the old
                    // rows stay on screen.
                    if(!response.isEmpty()){
                        // The counter is advanced before setStudyView, which therefore sees 1
                        // after the first page was loaded.
                        setPage(getPage() + 1);
                        setStudyView(response);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        };
    }

    private void setStudyView(ArrayList<StudyBook> response) {
        // A page value of 1 here means page 0 was just fetched, i.e. a first load or a pull-down,
        // so the old rows are dropped.
        if(getPage() == 1){
            FansStudyAdapter.getArrayList().clear();
        }
        FansStudyAdapter.getArrayList().addAll(response);
        FansStudyAdapter.notifyDataSetChanged();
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Restarting at page 0 makes the next request ask for rows 1 to 20 and lets the response
        // replace the list.
        setPage(0);
        getAttentionList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // When the last page was already reached no request is made, but the pull animation must
        // still be ended.
        if(!isAtLastPage()){
            getAttentionList();
        }else{
            new OnRefreshCompleteTask().execute();
        }
    }
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getBeginRow(){
        // Rows are 1-based and inclusive: page 0 gives rows 1 to 20, page 2 gives rows 41 to 60.
        return getPage() * COUNT + 1;
    }
    public int getEndRow (){
        return getPage() * COUNT + COUNT;
    }
    /**
     * Does no work in the background; its only use is that onPostExecute runs on the main thread
     * after the pull callback has returned, where onRefreshComplete is then called.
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

    public boolean isAtLastPage() {
        return atLastPage;
    }

    public void setAtLastPage(boolean atLastPage) {
        this.atLastPage = atLastPage;
    }
}
