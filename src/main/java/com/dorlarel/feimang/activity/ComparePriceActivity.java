/*
 * Shows a price comparison for one book. onCreate reads the Book passed as the serializable
 * "extra" and the account token, builds a header that shows the list price, then requests price
 * sources by ISBN. The response handler hides the progress dialog, switches between the list
 * layout and the empty-state layout, and appends the sources to the adapter. Tapping a row opens
 * that source's URL either in the Kepler web view or in PriceWebActivity, depending on the row's
 * e-commerce label.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kepler.jd.login.KeplerApiManager;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_ComparePrice;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPriceSource;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ComparePriceActivity extends MyBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private BaseAdapter_ComparePrice mAdapter;
	private ListView mTariff;
	private Book mBook;  //书信息的全局变量
	/**
	 * Holds the account token, which getPrice sends as the token query parameter.
	 */
	private String mUid;
	private LinearLayout mStatement,mStatement_Empty;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initResources must run first because initView and getPrice both dereference mBook, and
		// getPrice also needs mUid.
		initResources();
		initView();
		getPrice();
	}
	private void initResources(){
		mBook = (Book) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}
	private void initView(){
		setContentView(R.layout.activity_compareprice);
		mStatement = (LinearLayout) findViewById(R.id.statement);
		mStatement_Empty = (LinearLayout) findViewById(R.id.statement_empty);
		

		mTariff = (ListView) findViewById(R.id.tariff);
		mAdapter = new BaseAdapter_ComparePrice(this);
		mTariff.setAdapter(mAdapter);
		mTariff.setOnItemClickListener(this);
		
		View headerView = BookPartDetailActivity.initHeaderView(this, mBook);
		
		TextView subTitle = (TextView) headerView.findViewById(R.id.subtitle);
		// The prefix "定价:" is three characters, so index 3 is where the price starts. For a price
		// of 39.00 the text is 8 characters long: the first span colours 0–8 in the title colour,
		// and the second recolours 3–8 in the main colour.
		SpannableString colorfulPrice = new SpannableString(String.format("定价:%s", mBook.getPrice()));
		// A failure while looking up a colour or setting a span is only printed, and the text is
		// still set, possibly without colour.
		try{
			colorfulPrice.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.titletext_color)), 0, colorfulPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			colorfulPrice.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor)), 3, colorfulPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		subTitle.setText(colorfulPrice);
		((LinearLayout)findViewById(R.id.content)).addView(headerView,0);
	}
	
	/**
	 * 获取比较的对价格
	 */
	private void getPrice(){
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		// getAbsoluteUrlWithSign receives the template with its positional placeholders still in
		// it, and its result is used as the format string. %1$s gets the token, %2$s a fixed
		// datetime string and %3$s the book's ISBN.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/GetBookPriceSource?token=%1$s&datetime_deprecated=%2$s&ISBN=%3$s"),
									mUid,
									"121343423",
									mBook.getISBN());
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}
	
	protected MySimpleJsonHttpResponseHandler<ArrayList<BookPriceSource>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<BookPriceSource>>(this,new TypeToken<ArrayList<BookPriceSource>>(){}.getType()){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,ArrayList<BookPriceSource> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,errorResponse);
				MyProgressDialogUtil.dismissDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse,
					ArrayList<BookPriceSource> BookPriceSource) {
				super.onSuccess(statusCode, headers, rawJsonResponse, BookPriceSource);
				MyProgressDialogUtil.dismissDialog();
				
				// Both visibilities come from the same isEmpty test, so exactly one of the two
				// layouts is shown.
				mStatement.setVisibility(BookPriceSource.isEmpty()?View.GONE:View.VISIBLE);
				mStatement_Empty.setVisibility(BookPriceSource.isEmpty()?View.VISIBLE:View.GONE);
				
				// New sources are appended rather than replacing the list, so each successful
				// response adds rows to any already present.
				mAdapter.getArrayList().addAll(BookPriceSource);
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long itemId) {
		
		//根据的图书扩播电商名称开启不同的h5
		
		if(((TextView)convertView.findViewById(R.id.e_commerce)).getText().equals("京东")){
			// The branch is chosen by the label text shown in the clicked row, compared with a
			// fixed platform name. Only a match goes to the Kepler web view, which gets a JSON
			// request of type "4" carrying the row item's URL.
			KeplerApiManager.getWebViewService().openWebViewPage("{\"type\": \"4\",\"url\":\""+((BookPriceSource)adapterView.getItemAtPosition(position)).getUrl()+"\"}");
			
		}else{
			// Every other source is passed whole as "extra" to PriceWebActivity, which shows its
			// page.
			Intent intent = new Intent(this, PriceWebActivity.class);
			intent.putExtra("extra", (BookPriceSource)adapterView.getItemAtPosition(position));
			startActivity(intent);
			
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the back view is handled here; any other id falls through to the empty default.
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
