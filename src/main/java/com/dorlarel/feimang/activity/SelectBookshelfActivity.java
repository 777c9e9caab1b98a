/*
 * Lets the user pick a different bookshelf tag. It reads the current Bookshelf from the "extra"
 * intent extra and requests the user's tags using the account token. It then drops any tag named
 * like the current shelf and lists the rest. Tapping a tag returns it in the "extra" extra with
 * RESULT_OK and finishes the screen. initData must run before initContentView, which reads the
 * shelf's tag name for the header.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookshelfManagement;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

//选择所属书架
public class SelectBookshelfActivity extends MyBaseActivity implements View.OnClickListener {
	public static final int RequestCode = 78001;
	private Bookshelf bookshelf;//书架对象
	private BaseAdapter_BookshelfManagement mAdapter;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbookshelf);
        initData();
        initContentView();
        // The request is sent after the adapter exists, because the success handler adds rows to
        // it.
        getUserTags();
    }
    
    private void initData() {
    	//上一个Activity传来的Intent数据
    	bookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
	}
    
    private void initContentView() {
    	findViewById(R.id.back).setOnClickListener(this);
    	((TextView)findViewById(R.id.CurrentTagName)).setText(bookshelf.getTagName());
    	initListView();
    }
    
    private void initListView() {
    	mAdapter = new BaseAdapter_BookshelfManagement(this);
    	//书架管理：设置书架标签不可拖动、不可选择
		mAdapter.setDragableAndSelectable(false, false);
		ListView mListView = (ListView)findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Intent intent = new Intent();
				BookTag bookTag = (BookTag) parent.getItemAtPosition(position);
				intent.putExtra("extra", bookTag);
				setResult(RESULT_OK, intent);
				SelectBookshelfActivity.this.finish();
			}
		});
    }
    
    //获取用户标签集合
	private void getUserTags() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetUserTags?str=%1$s");
		// The account token fills %1$s and is inserted as it is, without URL encoding.
		String finalUrl = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken());
		
		MyHttpClient.get(this, finalUrl, null, null, getResponseHandler());
	}
	
	protected MySimpleJsonHttpResponseHandler<ArrayList<BookTag>> getResponseHandler() {
		// The progress dialog is shown when the handler is built, which happens just before
		// getUserTags sends the request.
		MyProgressDialogUtil.showProgressDialog(SelectBookshelfActivity.this, null, null);
		return new MySimpleJsonHttpResponseHandler<ArrayList<BookTag>>(this, new TypeToken<ArrayList<BookTag>>() { }.getType()) {
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<BookTag> tags) {
				super.onSuccess(statusCode, headers, rawJsonResponse, tags);
				//去除与当前书架名一样的标签
				for (int i = 0; i < tags.size(); i++)
					if (tags.get(i).getTagName().equals(bookshelf.getTagName()))
						tags.remove(i);
				
				try {
					// If nothing is left after filtering, no rows are added and the list stays
					// empty.
					if (!tags.isEmpty())
						setUserTagsView(tags);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
    }
	
	private void setUserTagsView(ArrayList<BookTag> tags) {
		// Appends instead of replacing, so rows from an earlier call would remain. Here it runs at
		// most once per screen, because getUserTags is only called from onCreate.
		mAdapter.getArrayList().addAll(tags);
		mAdapter.notifyDataSetChanged();
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                SelectBookshelfActivity.this.onBackPressed();
                break;
        }
	}
}
