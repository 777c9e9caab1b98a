/*
 * Lets the user choose a book to take, from a list fetched for the account token when the fragment
 * starts or from a paged keyword search, with both kinds of result shown through one adapter.
 * onStart fetches the first list only while the adapter holds no rows. The search button resets
 * the adapter's page to -1 and requests the next page; each successful response then either
 * advances the page and appends rows, or marks the last page. Both request builders show a
 * progress dialog as they build their handler. Tapping a row passes its Book to the host activity
 * when that host is a ChooseBookForTakeBookActivity.
 */
package com.dorlarel.feimang.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.ChooseBookForTakeBookActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchBook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The fragment is its own listener for the search button and the result list, wired up in init.
 */
public class SearchBookForTakeBookFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mEdit_SearchStr;
    private ListView mLV_Content;

    private BaseAdapter_SearchBook adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        v = inflater.inflate(R.layout.fragment_searchbookfortakebook, null);
        init(v);
        return v;
    }

    /**
     * The adapter is created here, in onCreateView, so it already exists when onStart checks its
     * count.
     */
    private void init(View v) {
        adapter = new BaseAdapter_SearchBook(getActivity());
        mEdit_SearchStr= (EditText) v.findViewById(R.id.edit_searchbook);
        mLV_Content= (ListView) v.findViewById(R.id.lv_searchedbook);
        mLV_Content.setAdapter(adapter);
        mLV_Content.setOnItemClickListener(this);

        v.findViewById(R.id.txt_search).setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();

        // This runs only while no rows are held, so starting the fragment again does not append
        // the same list twice.
        if (adapter==null || adapter.getCount() == 0)
            getCloserBooks();
    }
    private void getCloserBooks() {
        String uid = MyApplicationUtil.getMyFeimangAccount().getToken();
        String url= MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/GetBookPhotoColList");
        RequestParams params = new RequestParams();
        // The same account token is sent as both Fromuid and token.
        params.put("Fromuid", uid);
        params.put("token", uid);

        MyHttpClient.get(getActivity(), url, null, params,getResponseHandler_CloserBooks());

    }
    protected MySimpleJsonHttpResponseHandler<ArrayList<Book>> getResponseHandler_CloserBooks(){
        // The dialog opens as the handler is built, just before the request is sent. onSuccess
        // below dismisses it, while onFailure only defers to the base handler.
        MyProgressDialogUtil.showProgressDialog(getActivity(), null, "正在获取您近期书拍的图书信息");
        return new MySimpleJsonHttpResponseHandler<ArrayList<Book>>(getActivity(), new TypeToken<ArrayList<Book>>() {}.getType()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String response, ArrayList<Book> errorResponse) {
                super.onFailure(statusCode, headers, throwable, response, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, ArrayList<Book> books) {
                super.onSuccess(statusCode, headers, response, books);
                MyProgressDialogUtil.dismissDialog();
                // Rows are appended, not replaced, so rows already in the adapter stay.
                adapter.getArrayList().addAll(books);
                adapter.notifyDataSetChanged();
            }
        };
    }


    private void searchBook(String searchStr) {
        if (TextUtils.isEmpty(searchStr)) {
            Toast.makeText(getActivity(), "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (adapter.isAtLastPage()) {
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
            return;
        }

        // The placeholders are filled after signing. The keyword is URI-encoded so that spaces or
        // non-ASCII text stay intact in the query.
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/ESSearchBook?keyword=%1$s&page=%2$d");
        url = String.format(url, Uri.encode(searchStr), adapter.getNextPage());
        MyHttpClient.get(getActivity(), url, null, null, getResponseHandler());
    }

    protected MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler() {
        MyProgressDialogUtil.showProgressDialog(getActivity(), null, "查询中，请稍后...");
        return new MySimpleJsonHttpResponseHandler<SearchBook>(getActivity(), SearchBook.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response, SearchBook searchBook) {
                super.onSuccess(statusCode, headers, response, searchBook);
                // -1 marks a fresh search
                if(adapter.getPage() == -1){
                    adapter.setAtLastPage(false);
                    // Clearing here rather than on the click keeps the old results visible until
                    // the first page of the new search arrives.
                    adapter.getArrayList().clear();
                }

                // If the page has books, the adapter's page becomes getNextPage() and the rows are
                // appended. For example, after a reset the page moves from -1 to whatever
                // getNextPage() returned for the request. If the page is empty, only the last-page
                // flag is set and the page is left unchanged.
                if (!searchBook.getMiniBookEntity().isEmpty()) {
                    adapter.setPage(adapter.getNextPage());
                    adapter.getArrayList().addAll(searchBook.getMiniBookEntity());
                }
                else{
                    adapter.setAtLastPage(true);
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_search:
                // Setting the page to -1 makes the success handler treat the reply as a fresh
                // search and clear the old rows.
                adapter.setPage(-1);
                adapter.setAtLastPage(false);
                String searchStr = mEdit_SearchStr.getText().toString();
                searchBook(searchStr);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(getActivity() instanceof ChooseBookForTakeBookActivity) {
            // The cast expects the adapter to return a Book for the tapped row.
            Book book = (Book) parent.getItemAtPosition(position);
            ((ChooseBookForTakeBookActivity)getActivity()).showActionSheetDialog_TakeBook(book);
        }else{
            // With any other host, the tap only logs an error and nothing is shown.
            Log.e("franer", "The Activity SearchBookForTakeBookFragment attached is not takebookable!");
        }
    }

}
