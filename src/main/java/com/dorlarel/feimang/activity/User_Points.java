/*
 * Points-shop home page. onCreate reads the account's total points and shows them, then starts two
 * GET requests: one for goods type 1, rows 0 to 9, and one for a feed of recent exchanges. The
 * goods response is appended to the grid adapter. Each feed entry becomes a text line, and a
 * Handler-posted runnable shows the next line in the TextViewRoll every 3 seconds until onDestroy
 * removes it. onResume reads the total again, so a value changed on another screen appears on
 * return. Tapping a grid item opens the product detail with that Integration as "extra".
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.User_Points_Adpater;
import com.dorlarel.feimang.bean.Integration;
import com.dorlarel.feimang.bean.IntegrationEntity;
import com.dorlarel.feimang.bean.IntegrationOrderRoll;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.TextViewRoll;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * descript：积分商城首页
 * 
 * 
 */
public class User_Points extends MyBaseActivity implements View.OnClickListener {
	private GridView mGirdView;// 用来显示商品列表
	private User_Points_Adpater adapter;// 适配器
	private ScrollView scrollView;
	private UserStudyEntity mUserStudyEntity;
	/**
	 * The total is kept as a string, default "0", and is overwritten from the account in both
	 * onCreate and onResume.
	 */
	private String TotalIntegration = "0";
	TextViewRoll RollInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_points);
		mUserStudyEntity = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity();
		TotalIntegration =  mUserStudyEntity.getUserStudy().getTotalIntegral();
		initView();
		getData();
		getOrderRoll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserStudyEntity = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity();
		TotalIntegration =  mUserStudyEntity.getUserStudy().getTotalIntegral();
		TextView MyTotalIntegral = (TextView)findViewById(R.id.MyPoints);
		MyTotalIntegral.setText(TotalIntegration);
	}

	@Override
	protected void onDestroy() {
		// Removing pending posts stops the 3-second cycle; without this the runnable keeps
		// reposting itself and updating RollInfo after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("积分商城");
		
		((TextView) findViewById(R.id.MyPoints)).setText(TotalIntegration);
		
		findViewById(R.id.txt_more).setOnClickListener(this);
		RollInfo = (TextViewRoll) findViewById(R.id.RollInfo);
		scrollView = (ScrollView) findViewById(R.id.pull_refresh_scrollview);
		mGirdView = (GridView) findViewById(R.id.gridView);
		adapter = new User_Points_Adpater(this);
		mGirdView.setAdapter(adapter);
		mGirdView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The position indexes the adapter's own list, which is what the grid displays.
				Integration data = adapter.getItem(i);
				Intent intent = new Intent();
				intent.setClass(User_Points.this, User_Points_ProductInfo.class);
				intent.putExtra("extra", data);
				startActivity(intent);
			}
		});

	}

	private void getData() {
		String urlFormat = MyHttpClient
				.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetBP_GoodsList?GoodsType=%1$s&BeginRow=%2$d&EndRow=%3$d");
		// The int 1 fills the %1$s placeholder as "1", and 0 and 9 fill BeginRow and EndRow.
		String url = String.format(urlFormat, 1, 0, 9);
		MyHttpClient.get(User_Points.this, url, null, null, getResponseHandler());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Integration>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<Integration>>(
				new TypeToken<ArrayList<Integration>>() {
				}.getType()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<Integration> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The scroll view is returned to the top before the grid grows.
				scrollView.smoothScrollTo(0, 0);
				// Items are appended to the adapter's existing list rather than replacing it, so
				// each successful response adds to what is shown.
				adapter.getArrayList().addAll(response);
				adapter.notifyDataSetChanged();
			}
		};
	}
	
	private void getOrderRoll() {
		String urlFormat = MyHttpClient
				.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetTotalIntegral?fromuid=%1$s");
		// String.format ignores surplus arguments, so only the first, 1, fills fromuid, and 0 and
		// 9 are unused.
		String url = String.format(urlFormat, 1, 0, 9);
		MyHttpClient.get(User_Points.this, url, null, null, getResponseHandler_roll());
	}

	private MySimpleJsonHttpResponseHandler_Refresh<IntegrationOrderRoll> getResponseHandler_roll() {
		return new MySimpleJsonHttpResponseHandler_Refresh<IntegrationOrderRoll>(
				IntegrationOrderRoll.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, IntegrationOrderRoll response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				OrderRollText(response.getOrderList());
			}
		};
	}
	
	/**
	 * This list is shared with the runnable below; lines accumulate and are never cleared.
	 */
	private List<String> arrList = new ArrayList<String>();
	private void OrderRollText(ArrayList<IntegrationEntity> orderRoll){
		
		for(IntegrationEntity rt : orderRoll){
			// Each exchange becomes one line naming the user's nickname and the goods name.
			arrList.add(String.format("兑换快报：恭喜 %1$s兑换了%2$s", rt.getFromuser().getNickName(), rt.getGoods().getGoodsName()));
		}

        // The runnable is started only when there is at least one line, because run takes count
        // modulo arrList.size(). A delay of 0 shows the first line on the next pass of the main
        // loop.
        if(arrList.size() > 0){
        	handler.postDelayed(runnable, 0);
        }

		
	}

	private int count = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so the runnable may touch RollInfo.
     */
    private Handler handler = new Handler();
    Runnable runnable= new Runnable(){
    	@Override
    	public void run() {
	    	try {
	    		// The next run is posted before the view work, so the cycle continues even if the
	    		// lines below throw; the catch only prints the stack trace.
	    		handler.postDelayed(this, 3000);
		    	RollInfo.next();
		    	RollInfo.setText(arrList.get(count % arrList.size())); 
		    	++count;
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
    	}
    };
    

	/**
	 * Back behaves like the system back key; each other id opens its own screen: earning points,
	 * my orders, or the full goods list.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.lyt_GetPoints:
			startActivity(new Intent(this, User_Points_Action.class));
			break;
		case R.id.lyt_OrderList:// 我的订单
			startActivity(new Intent(this, User_Points_OrderList.class));
			break;
		case R.id.txt_more:
			startActivity(new Intent(this, CreditShopMoreActivity.class));
			break;
		}
	}
	
	
}
