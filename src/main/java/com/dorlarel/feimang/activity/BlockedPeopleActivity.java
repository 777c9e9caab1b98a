/*
 * Shows the signed-in user's screened-friend list in a plain ListView, fetched in a single request
 * for rows 1 to 10000 rather than page by page. onCreate builds the adapter, stores the account
 * token, then sends the request. A non-empty response is appended to the adapter's list. A
 * swipe-menu creator with one red-orange item is also built here, and the back view closes the
 * screen.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.ActivityDestroyActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BlockedPeople;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BlockedPeopleActivity extends ActivityDestroyActivity implements View.OnClickListener {
	
	/**
	 * Page size used by getBeginRow and getEndRow.
	 */
	private static final int COUNT = 20;
	
	private int page;
	private boolean atLastPage;
	private BaseAdapter_BlockedPeople blockedPeopleadapter;
	/**
	 * Account token, sent as the token query parameter.
	 */
	private String mUid;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blockedpeople);
		initContentView();
		// Must run before getBlockPeople, which sends mUid; the adapter from initContentView must
		// also exist before the response arrives.
		loaData();
		getBlockPeople();
	}
	
	private void loaData(){
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}
	
	private void initContentView() {
		
		findViewById(R.id.back).setOnClickListener(this);
		initListView();
		
	}
	
	private void initListView(){
		blockedPeopleadapter = new BaseAdapter_BlockedPeople(this);
		ListView mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(blockedPeopleadapter);
	}
	
	private void getBlockPeople(){
		
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ScreeningFriend/GetScreeningFriendsList");
		RequestParams params = new RequestParams();
		// Sent as query parameters; the wide row range fetches the whole list in one call.
		params.put("token", mUid);
		params.put("BeginRow", 1);
		params.put("EndRow", 10000);
		MyHttpClient.get(this, url, null,params, getResponseHandler());
		
	}
	
	protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
		// The progress dialog appears when the handler is built, which is just before the request
		// is sent.
		MyProgressDialogUtil.showProgressDialog(this, null, null);

		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this,
				new TypeToken<ArrayList<StudyBook>>() {
				}.getType()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<StudyBook> blockpeople) {
				super.onSuccess(statusCode, headers, rawJsonResponse, blockpeople);
				try {
					
					// An empty list leaves the adapter as it was.
					if (!blockpeople.isEmpty()) {
						setUserBlockView(blockpeople);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Appends rather than replaces, so each successful response adds to the rows already shown.
	 */
	private void setUserBlockView(ArrayList<StudyBook> blockpeople) {
		blockedPeopleadapter.getArrayList().addAll(blockpeople);
		blockedPeopleadapter.notifyDataSetChanged();
	}
	
	private SwipeMenuCreator getSwipeMenuCreator(){
		
		// Each row's menu gets one item with a red-orange background, a width of 90 dp and a white
		// title at size 18.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        BlockedPeopleActivity.this);

                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(MyApplicationUtil.dp2px(90));
                // set item title
                openItem.setTitle("取消屏蔽");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
		
        return creator;
        
	}
	
	/**
	 * Message dialog with a single button; the button has no listener and only dismisses the
	 * dialog.
	 */
	public void showAlertDialog(String message,String negativebutton){
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setNegativeButton(negativebutton, null)
        .create().show();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;

		default:
			break;
		}
		
	}
	
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are 1-based and inclusive: page 0 gives rows 1 to 20, and page 3 gives rows 61 to 80.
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
