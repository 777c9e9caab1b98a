/*
 * Shows a pull-to-refresh list of StudyBook entries fetched ten rows at a time, lets the user
 * toggle entries into the adapter's selection by tapping them, and hands that selection back to
 * the caller as the "extra" result when the view with id change is clicked. onCreate builds the
 * views before the adapter, and the adapter before the first request, because getData reads the
 * adapter's count to work out the next page. Pulling down clears the list and reloads from row 1,
 * while pulling up appends the next page.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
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
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBookAtUser;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class TakeBookPreviewAtUserActivity extends MyBaseActivity implements
View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**调用该界面的requestcode*/
	public static final int RequestCode = 134;
	/**
	 * Account token, sent as both the token and the userid query parameters.
	 */
	private String mUid;
	private BaseAdapter_TakeBookAtUser mAdapter;
	private TextView mFinish;
	private PullToRefreshListView mListView;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		getData();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.activity_guesslike);
		((TextView) findViewById(R.id.title)).setText("提醒谁看");
		mListView = (PullToRefreshListView) findViewById(R.id.ListView);
		mListView.getRefreshableView().setBackgroundColor(
				MyApplicationUtil.getColor(R.color.listview_background));
		// BOTH enables the pull-down (reload) and the pull-up (next page) callbacks below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StudyBook sb = (StudyBook) parent.getItemAtPosition(position);
				// Tapping toggles the item: a selected entry is removed and any other is added, so
				// contains and remove depend on how StudyBook defines equality.
				if (mAdapter.getSelectedItems().contains(sb)) {
					mAdapter.getSelectedItems().remove(sb);
				} else {
					mAdapter.getSelectedItems().add(sb);
				}
				// Redraws the rows so their selection state matches the updated selection.
				mAdapter.notifyDataSetChanged();
			}
		});
		mListView.setOnRefreshListener(this);
		mFinish = (TextView) findViewById(R.id.change);
		mFinish.setText("完成");
		mFinish.setTextColor(getResources().getColor(R.color.app_maincolor));
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mAdapter = new BaseAdapter_TakeBookAtUser(this);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		String url = "/api/FM_UserFriend/NewGetAttentionList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s";
		url = MyHttpClient.getAbsoluteUrlWithSign(url);
		// Rows are requested from the current count onward: with 20 items loaded this asks for
		// BeginRow 21 to EndRow 30, and an empty list asks for 1 to 10. The format runs after
		// signing, so the placeholders must still be present in the signed URL.
		String finalUrl = String.format(url, mUid, mAdapter.getCount() + 1,
				mAdapter.getCount() + 10, mUid);
		MyHttpClient.get(this, finalUrl, null, null, getResponseHandler());
	}
	
	protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(
				new TypeToken<ArrayList<StudyBook>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
				// Ends the refresh indicator on failure as well as on success, so the list does
				// not stay in the refreshing state.
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<StudyBook> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				mListView.onRefreshComplete();
				// New rows are appended, which is how pull-up pages accumulate; a pull-down reload
				// depends on the list having been cleared before the request.
				mAdapter.getArrayList().addAll(response);
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			onBackPressed();
			break;
		}
		case R.id.change: {
			// 完成按钮
			Intent intent = new Intent();
			// The current selection goes back under "extra" with RESULT_OK, and the activity
			// closes.
			intent.putExtra("extra", mAdapter.getSelectedItems());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first brings the adapter count to 0, so the following request starts again at
		// row 1.
		mAdapter.getArrayList().clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

}
