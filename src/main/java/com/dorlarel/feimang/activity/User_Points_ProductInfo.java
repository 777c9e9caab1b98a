/*
 * Shows one points-shop item and lets the user redeem it for points. onCreate reads the account
 * token, takes the item passed in the intent, and requests its details; that success requests the
 * user's points record, sets the exchange button from a points check, then fills the views through
 * setData, which can disable the button again for empty stock or a missing address. Tapping
 * exchange opens a confirm dialog whose positive button posts the order; on success the points are
 * deducted locally and the screen closes. itemData, userStudy and the clickable state of mExchange
 * are shared by every step and act as the gate for redeeming.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Integration;
import com.dorlarel.feimang.bean.UserAddress;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class User_Points_ProductInfo extends MyBaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ImageView mBookCover;
	private TextView mProductCount;
	private TextView mProductName;
	private TextView mProductInfo;
	private PullToRefreshListView mListView;
	/**
	 * Account token, sent as fromuid in the item-detail query.
	 */
	private String uid;
	
	private TextView mPersonInfo;
	private TextView mPersonAddress;
	private TextView mButtonChange;
	private RelativeLayout mExchange;
	
	/**
	 * Last address returned by User_Address through onActivityResult.
	 */
	private UserAddress mUserAddress;
	
	
	/**
	 * Stays null until the points-record request succeeds; ExchangeProduct and onResume treat null
	 * as not yet loaded.
	 */
	private UserStudy userStudy;
	/**
	 * Starts as the intent extra, is replaced by the detail response, and later carries the
	 * address picked by the user.
	 */
	private Integration itemData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_points_productinfo);
		// Read before getData, which puts it into the request URL.
		uid = MyApplicationUtil.getMyFeimangAccount().getToken();
		
		initView();
		getData();
	}
	
	private  void initView(){
		((TextView) findViewById(R.id.title)).setText("商品详情");
		findViewById(R.id.lyt_address).setOnClickListener(this);
		findViewById(R.id.exchange).setOnClickListener(this);
		// getData reads this object's GoodsID, so the activity expects an Integration under the
		// "extra" key.
		itemData=(Integration) getIntent().getSerializableExtra("extra");
	
		mBookCover=(ImageView) findViewById(R.id.BookCover);
		mProductCount=(TextView) findViewById(R.id.productCount);
		mProductInfo=(TextView) findViewById(R.id.ProductInfo);
		mProductName=(TextView) findViewById(R.id.ProductName);
		
		mPersonInfo=(TextView) findViewById(R.id.PersonInfo);
		mPersonAddress=(TextView) findViewById(R.id.PersonAddress);
		mButtonChange=(TextView) findViewById(R.id.txtButtonChange);
		mExchange=(RelativeLayout) findViewById(R.id.exchange);
		
		
	}
	/** 获取商品详情数据接口 */
	private void getData() {
		// String.format fills the positional placeholders, e.g. uid "abc" and GoodsID "7" give
		// ...fromuid=abc&GoodsID=7.
		String format = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/GetBP_Goods?fromuid=%1$s&GoodsID=%2$s");
		String url = String.format(format, uid,itemData.getGoodsID());
		
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}
	
	private MySimpleJsonHttpResponseHandler_Refresh<Integration> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler_Refresh<Integration>(Integration.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Integration response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The server copy overwrites the intent copy, so later stock, score and address
				// checks use fresh values.
				itemData=response;
				Log.e("积分商城某本书数据", "integration"+response.getGoodsCount());
				// The points request is chained here so that the comparison in getUser_2 sees the
				// GoodsScore just received.
				getUser_2();
			}
		};
	}
	private void setData(Integration integration){
		Log.e("积分商城某本书数据2", "integration"
				+ Integer.parseInt(integration.getGoodsCount())
				+ "integration.getGoodsSummary()=="
				+ integration.getGoodsSummary());
		

		// Stock is parsed as an int, and this runs before the try, so a non-numeric count throws
		// out of setData. Because setData runs after the points check, "0" disables a button that
		// the points check had just enabled.
		if (Integer.parseInt(integration.getGoodsCount()) <= 0) {		
			mExchange.setBackgroundColor(getResources().getColor(R.color.iOS_gray));
			mButtonChange.setText("库存不足");
			mButtonChange.setTextColor(getResources().getColor(R.color.txt_gray_v2));
			mExchange.setClickable(false);
		}
		
		try {
			
			ImageLoader.getInstance().displayImage(integration.getGoodsCover(), mBookCover,
					MyApplicationUtil.getImageOptions());
			
		
			mProductCount.setText(" 积分:"+integration.getGoodsScore()+"  库存:"+integration.getGoodsCount());
			mProductName.setText(integration.getGoodsName()); 
			mProductInfo.setText(integration.getGoodsSummary()
					.replace("\n\r", "\n").replace("\n", "\n　　")
					.replace("\r", ""));
			
			// A missing address disables the button even when points and stock are enough, and the
			// prompt asks the user to tap the address row.
			if (integration.getAdress()!=null) {
				mPersonInfo.setText(integration.getAdress().getConsigneeName()+integration.getAdress().getConsigneePhone());
				mPersonAddress.setText(integration.getAdress().getAddress());
			}else{
				mExchange.setBackgroundColor(getResources().getColor(R.color.iOS_gray));
				mButtonChange.setText("地址为空");
				mButtonChange.setTextColor(getResources().getColor(R.color.txt_gray_v2));
				mExchange.setClickable(false);
				mPersonInfo.setText("您还未添加地址，点击添加~");
				mPersonAddress.setText("");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void getUser_2() {
		
			// The token goes into the path itself rather than into a query parameter.
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/FM_UserStudy/GetUserStudy/"
							+ MyApplicationUtil.getMyFeimangAccount()
									.getToken()); 

			MyHttpClient
				.get(this,
						url,
						null,
						null, 
						new MySimpleJsonHttpResponseHandler_Refresh<UserStudyEntity>(
								UserStudyEntity.class) {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String rawJsonData,
									UserStudyEntity errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										rawJsonData, errorResponse);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									UserStudyEntity response) {
								super.onSuccess(statusCode, headers,
										rawJsonResponse, response);
								// Kept on the activity for the exchange dialog and onResume, and
								// also written into the stored account.
								userStudy =response.getUserStudy();
								//存入我的飞芒账户
								MyApplicationUtil.updateToMyFeimangAccount(response);
								
								// Both sides are parsed as ints; e.g. total "120" against score
								// "200" disables the button, while "500" against "200" enables it.
								if (Integer.parseInt(userStudy.getTotalIntegral())<Integer.parseInt(itemData.getGoodsScore())) {
									mExchange.setBackgroundColor(getResources().getColor(R.color.iOS_gray));
									mButtonChange.setText("积分不足");
									mButtonChange.setTextColor(getResources().getColor(R.color.txt_gray_v2));
									mExchange.setClickable(false);
								}else{
									mExchange.setBackgroundColor(getResources().getColor(R.color.app_maincolor));
									mButtonChange.setText("兑换");
									mButtonChange.setTextColor(getResources().getColor(R.color.white));
									mExchange.setClickable(true);
								}
								// 显示商品数据
								setData(itemData);
							}
						});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		initView();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initView();
		getData();
	}
	
	private void ExchangeProduct(){
		
		// The clickable flag doubles as a readiness check; without the points record the dialog
		// could not build its message.
		if ((!mExchange.isClickable())||userStudy==null) {
			Toast.makeText(this, "网络不好，请稍等", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// E.g. 500 points and a 200-point item give a message quoting both numbers.
		String mytitle="确定兑换此商品",mymsg="您当前的积分："+userStudy.getTotalIntegral()+"分\n\r商品需要积分："+itemData.getGoodsScore()+"分";
		
		if (itemData.getAdress()==null) {
			new AlertDialog.Builder(User_Points_ProductInfo.this).setTitle("地址不能为空！")
			.setMessage("您还没有添加地址，无法邮寄哟！").setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Started without a request code, so no result from this screen reaches
					// onActivityResult.
					startActivity(new Intent(User_Points_ProductInfo.this,User_Address.class));
				}
			}).setNegativeButton("取消", null).create().show();
		}else{
			new AlertDialog.Builder(User_Points_ProductInfo.this).setTitle(mytitle)
			.setMessage(mymsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ExchangeProductAciton();
					
				}
			}).setNegativeButton("取消", null).create().show();
		}
		

		
	}
	/** 兑换接口 */
	private void ExchangeProductAciton() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Sender and address id come from the address attached to itemData, and the score is
			// sent negated, e.g. "200" becomes "-200".
			params.put("Fromuid", itemData.getAdress().getFromuid());
			params.put("GoodsID", itemData.getGoodsID());
			params.put("GoodsScore", "-" +itemData.getGoodsScore() );
			params.put("RAID", itemData.getAdress().getRAID());
							
			// Gson writes the map as a flat JSON object, encoded as UTF-8; the encoding exception
			// is only printed.
			StringEntity entity = new StringEntity(new Gson().toJson(params),
					"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient
					.post_json(
							this,
							MyHttpClient
									.getAbsoluteUrlWithSign("/api/BP_GoodsOrder/AddBP_GoodsOrder"),
							entity, "application/json",
							getResponseHandler_AddGoodsOrder());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/** 兑换接口回调 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddGoodsOrder() {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only the code "10000" counts as success; any other code shows the failure toast
				// and keeps the screen open.
				if ("10000".equals(response.getCode())) {
					Toast.makeText(User_Points_ProductInfo.this, "成功", Toast.LENGTH_SHORT).show();
					
					//更改用户积分状况
					int remaining=Integer.parseInt(userStudy.getTotalIntegral())-Integer.parseInt(itemData.getGoodsScore());
					// Deducts locally, e.g. 500 - 200 leaves "300" in the stored account's points
					// record, with no refetch before the screen finishes.
					MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().setTotalIntegral(Integer.toString(remaining));
					
					User_Points_ProductInfo.this.finish();
					
				}else{
					Toast.makeText(User_Points_ProductInfo.this, "失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}
		};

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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.lyt_address:
			// Sends the current address and a true flag; the request code is this view's id, which
			// onActivityResult matches.
			Intent intent=new Intent(this,User_Address.class);
			intent.putExtra("extra", itemData.getAdress());
			intent.putExtra("extra_second", true);
			startActivityForResult(intent, view.getId());
			break;
		case R.id.exchange:
			ExchangeProduct();
			break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the address views and button unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case R.id.lyt_address:
			mUserAddress=(UserAddress) data.getSerializableExtra("extra");		
			// A null result clears the address text but leaves the button state as it was.
			if (mUserAddress==null) {
				mPersonInfo.setText("您还未添加地址，点击添加~");
				mPersonAddress.setText("");
				break;
			}
			mPersonInfo.setText(mUserAddress.getConsigneeName()+mUserAddress.getConsigneePhone());
			mPersonAddress.setText(mUserAddress.getAddress());
			// Storing the address on itemData makes the next exchange use it. The button is
			// re-enabled here unless stock is empty, and onResume, which runs after this,
			// re-applies only the points check.
			itemData.setAdress(mUserAddress);
			// Zero or negative stock keeps the button disabled even with a valid address.
			if (Integer.parseInt(itemData.getGoodsCount()) <= 0) {
				break;
			}
			
			mExchange.setBackgroundColor(getResources().getColor(R.color.app_maincolor));
			mButtonChange.setText("兑换");
			mButtonChange.setTextColor(getResources().getColor(R.color.white));
			mExchange.setClickable(true);
			
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, including before the first points request finishes,
		// when userStudy is still null. Only an enabled button is re-checked, against the cached
		// points record.
		if ((!mExchange.isClickable())||userStudy==null) {
			return ;
		}else{
			if (Integer.parseInt(userStudy.getTotalIntegral())<Integer.parseInt(itemData.getGoodsScore())) {
				mExchange.setBackgroundColor(getResources().getColor(R.color.iOS_gray));
				mButtonChange.setText("积分不足");
				mButtonChange.setTextColor(getResources().getColor(R.color.txt_gray_v2));
				mExchange.setClickable(false);
			}else{
				mExchange.setBackgroundColor(getResources().getColor(R.color.app_maincolor));
				mButtonChange.setText("兑换");
				mButtonChange.setTextColor(getResources().getColor(R.color.white));
				mExchange.setClickable(true);
			}
		}
		
		
		
	}

	
}
