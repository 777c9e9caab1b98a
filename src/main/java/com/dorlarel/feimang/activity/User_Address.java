/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and hands one back to
 * the caller. onResume and pull-down both call getData, whose response handler replaces the
 * adapter's list, advances page and records the entry whose status is "1" in mUserAddress. Back
 * returns mUserAddress as the "extra" result. When the "extra_second" flag is true, tapping a row
 * instead returns that row and finishes. Edits from User_Address_new come back through
 * onActivityResult, which copies the edited fields into the list entry at index requestCode.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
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
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_AddressList_Adpater;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Address extends Activity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView mListView;
	private User_AddressList_Adpater adapter;
	private String uid;
	private int page;
	private final int COUNT=5;
	private boolean atLastPage=false;
	/**
	 * Set from the "extra_second" extra; when true, the list acts as a picker and a row tap ends
	 * the activity with that row.
	 */
	private boolean isOnItemClick=false;
	private UserAddress mUserAddress;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			mUserAddress=(UserAddress) data.getSerializableExtra("extra");
			// requestCode doubles as the index of the edited row in the adapter's list, so the
			// entry is patched in place and the list is redrawn without a reload.
			UserAddress useraddress=adapter.getArrayList().get(requestCode);
			useraddress.setAddress(mUserAddress.getAddress());
			useraddress.setArea(mUserAddress.getArea());
			useraddress.setConsigneeName(mUserAddress.getConsigneeName());
			useraddress.setConsigneePhone(mUserAddress.getConsigneePhone());
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address);
		
		uid=MyApplicationUtil.getMyFeimangAccount().getToken();
		findViewById(R.id.txt_newaddress).setOnClickListener(this);
		try {
			mUserAddress=(UserAddress) this.getIntent().getSerializableExtra("extra");
			// If "extra_second" is absent the cast yields null and unboxing it throws; the empty
			// catch then leaves isOnItemClick false, while mUserAddress keeps what the line above
			// read.
			isOnItemClick=(Boolean) this.getIntent().getSerializableExtra("extra_second");
		} catch (Exception e) {
		}
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.txt_newaddress:
			Intent intent=new Intent(User_Address.this, User_Address_new.class);
			// The current row count goes to the form as "extra_thrid"; the form gives a new
			// address status "1" only when this count is 0.
			intent.putExtra("extra_thrid", adapter.getArrayList().size());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Reuses the starting intent so the caller gets its own extras back along with
		// mUserAddress, which stays null if nothing set it.
		Intent intent=getIntent();
		intent.putExtra("extra", mUserAddress);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
		
	private void initView()
	{
		((TextView)findViewById(R.id.title)).setText("地址管理");
		findViewById(R.id.guider).setVisibility(View.GONE);
		
		mListView=(PullToRefreshListView) findViewById(R.id.listView);
		mListView.setShowIndicator(false);
		mListView.setOnRefreshListener(this);
		adapter=new User_AddressList_Adpater(this);
		ListView actualListView=mListView.getRefreshableView();
		actualListView.setDividerHeight(0);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isOnItemClick) {
					// The pull-to-refresh list puts its refresh header at position 0, so the
					// adapter index is position-1; tapping the first address row (position 1)
					// returns adapter item 0.
					UserAddress data=adapter.getItem(position-1);
					Intent intent=new Intent();
					intent.putExtra("extra",data );
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void getData()
	{
		String url=MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetReceiptAddressList?fromuid=%1$s");
    	String formateUrl=String.format(url, uid,getBeginRow(),getEndRow());
    	MyHttpClient.get(this,formateUrl, null,null,getResponseHandler());
	}
	
	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<UserAddress>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<UserAddress>>(new TypeToken<ArrayList<UserAddress>>(){}.getType())
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							ArrayList<UserAddress> response) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								response);
						mListView.onRefreshComplete();
						// A page shorter than COUNT means no more rows; e.g. 3 results with COUNT
						// 5 sets atLastPage.
						if (response.size()<COUNT)
							setAtLastPage(true);
			    		// If several entries have status "1", the last one in response order
			    		// becomes mUserAddress.
			    		for (UserAddress uad : response) {
							if (uad.getAddressStatus().equals("1")) {
								mUserAddress=uad;
							}
						}
						page++;
						// Clearing before addAll makes each successful load replace the list
						// rather than append to it.
						adapter.getArrayList().clear();
						adapter.getArrayList().addAll(response);
						adapter.notifyDataSetChanged();
					}
					
		};
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied at once so stale rows disappear while the request runs.
		adapter.getArrayList().clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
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

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	/**
    * 开始条数
    */
	public int getBeginRow() {
		// Rows are numbered from 1: page 0 gives rows 1 to 5, page 2 gives rows 11 to 15.
		return  page*COUNT+1;
	}
	/**
    * 结束条数
    */
	public int getEndRow() {
		return  page*COUNT+COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
	
}
