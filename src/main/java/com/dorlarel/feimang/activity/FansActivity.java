/*
 * Shows a pull-to-refresh list of fans, loaded from the server 20 rows at a time. The list belongs
 * to the user passed as the "extra" StudyBook, or to the logged-in user when no extra is given.
 * onCreate reads the target user, builds the title and list, then shows a progress dialog and
 * requests the first page. page and atLastPage are shared by the request builder, the response
 * handler and the pull callbacks: pulling down resets page to 0, and pulling up requests the next
 * row range unless the previous response was short. Tapping a row opens that user's page through
 * MyApplicationUtil.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_SearchStudyWithPage;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * 粉丝列表
 */
public class FansActivity extends MyBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Page size: each request asks for this many rows, and a response shorter than this marks the
	 * last page.
	 */
	private static final int COUNT = 20;

	private PullToRefreshListView mPullRefreshListView;
	private BaseAdapter_SearchStudyWithPage mAdapter;
	/**
	 * Number of pages loaded so far; it is 0 before the first response and after a pull-down, and
	 * it picks the next row range.
	 */
	private int page;
	/**
	 * Set when the last response held fewer than COUNT rows; pull-up then only closes the refresh
	 * indicator.
	 */
	private boolean atLastPage;
	/**
	 * Hint view shown when the first page comes back empty; clicking it opens the book-friend tab
	 * of MainTabActivity.
	 */
	private LinearLayout guider;

	private StudyBook others;		//他人
	private String uid, params_user;	//uid:当前登录人的id   params_user：参数中需要的id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationstudy);
		initData();
		initContentView();
		loadResource();
	}

	private void initData() {
		others = (StudyBook) getIntent().getSerializableExtra("extra");
		uid = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserID();	
		// Target user for the list: the passed StudyBook's ID, or the logged-in user's ID when no
		// extra was given.
		params_user = others == null ? uid : others.getUserID();
	}


	private void loadResource() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		getFansList();
	}

	private void initContentView() {
		findViewById(R.id.back).setOnClickListener(this);
		
		guider = (LinearLayout) findViewById(R.id.guider);
		TextView title = (TextView) findViewById(R.id.title);
		// The title becomes the other user's nickname followed by 的 and 粉丝, or just 粉丝 when no
		// other user was passed.
		String s = others == null ? "" : others.getNickName() + "的";
		title.setText(s + "粉丝");
		
		findViewById(R.id.guider_jumper).setVisibility(View.GONE);
		initListView();
	}

	private void initListView() {
		mAdapter = new BaseAdapter_SearchStudyWithPage(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.getRefreshableView().setDividerHeight(1);
		// BOTH lets a pull-down reload from the top and a pull-up load the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows hold StudyBook items, so the clicked position is cast back to one before it
				// is handed on.
				MyApplicationUtil.startStudyBookActivityBasedOnLimit(FansActivity.this, (StudyBook) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * 请求服务器获得粉丝的列表
	 */
	private void getFansList() {
		// Placeholders fill in order: the target user's ID as token, the row range from page, and
		// the logged-in ID as userid; for example, page 1 asks for rows 21 to 40.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewGetFansList?token=%1$s&BeginRow=%2$d&EndRow=%3$d&userid=%4$s"), others == null ? uid : others.getUserID(), getBeginRow(), getEndRow(),uid);
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}

	/**
	 * 处理粉丝列表的返回结果
	 */
	protected MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<StudyBook>>(this, new TypeToken<ArrayList<StudyBook>>() {
		}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ArrayList<StudyBook> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// The spinner is ended on failure too, otherwise the list would stay in the
				// refreshing state.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<StudyBook> studyBooks) {
				super.onSuccess(statusCode, headers, rawJsonResponse, studyBooks);
				// An empty first page shows the guider; any other result hides it with INVISIBLE,
				// which keeps its layout space.
				if (getPage() == 0 && studyBooks.size() == 0) {
					guider.setVisibility(View.VISIBLE);
					guider.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(FansActivity.this, MainTabActivity.class);
							intent.putExtra("extra", MainTabActivity.mIndex_BookFriend);
							FansActivity.this.startActivity(intent);
						}
					});
				} else {
					guider.setVisibility(View.INVISIBLE);
				}
				
				try {
					mPullRefreshListView.onRefreshComplete();
					
					// A short page, such as 7 rows out of 20, means no more rows remain.
					if (studyBooks.size() < COUNT)
						setAtLastPage(true);
					else
						setAtLastPage(false);
					
					// page is raised before setFansView runs, so setFansView sees the first page
					// of a load as page 1.
					if (!studyBooks.isEmpty()) {	
							setPage(getPage() + 1);
							setFansView(studyBooks);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}

	private void setFansView(ArrayList<StudyBook> studyBooks) {
		
		//去除自己 
			try {
				// Removes each entry whose user ID equals the account token before the rows reach
				// the adapter.
				for (Iterator<StudyBook> iterator = studyBooks.iterator(); iterator.hasNext();) {
					StudyBook studyBook = iterator.next();
					if (studyBook.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken())) {
						iterator.remove();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		// Page 1 replaces the whole list, which is how a pull-down's results displace the old
		// rows; later pages are appended.
		if (getPage() == 1)
			mAdapter.getArrayList().clear();
		mAdapter.getArrayList().addAll(studyBooks);
		mAdapter.notifyDataSetChanged();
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts from row 1. The adapter is cleared later, in setFansView.
		setPage(0);
		getFansList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page no request is made, and the indicator is closed through
		// OnRefreshCompleteTask.
		if (isAtLastPage())
			(new OnRefreshCompleteTask()).execute();
		else
			getFansList();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Rows are numbered from 1: page 0 covers rows 1 to 20, and page 2 covers rows 41 to 60.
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

	/**
	 * Runs an empty background step, so onRefreshComplete is called later on the main thread,
	 * after onPullUpToRefresh has returned.
	 */
	private class OnRefreshCompleteTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
