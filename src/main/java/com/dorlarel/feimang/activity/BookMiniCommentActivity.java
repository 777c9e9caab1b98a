/*
 * Shows a book's short comments with its positive and negative tag ratings above them, lets the
 * user pick tags and submit them, and hands the updated book back when leaving. Creation reads the
 * book and user token, then builds a pull-to-refresh list whose header holds the book details and
 * the tag panel. It then starts two requests: the paged comment list and the tag totals. Each
 * request's URL template is a key in a shared load-status map, stored as false when sent and set
 * to true when its callback ends, and the progress dialog closes only once every key is true. Tag
 * clicks toggle a local selection that the submit button posts as JSON, and a successful post
 * redraws the tag panel from the stored tag data.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_BookMiniComment;
import com.dorlarel.feimang.adapter.BaseAdapter_BookMiniTagComment;
import com.dorlarel.feimang.bean.BaseJsonWithSimpleInfo;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.bean.BookCommentList.CommentaryBean;
import com.dorlarel.feimang.bean.BookCommentList.CommentaryBean.OptionTag;
import com.dorlarel.feimang.fragment.BookMiniCommentFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.TaskGuide;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BookMiniCommentActivity extends MyBaseActivity implements OnClickListener {
	public static final int RequestCode = 3271;
	private PullToRefreshListView mListView;
	private BaseAdapter_BookMiniComment mAdapter;
	private Book mBook;
	private View mHeaderView;
	private TextView mSubTitle;
	private String mUid;
	private TextView mTagCommentCompete;
	private View mTagCommentView;
	private BaseAdapter_BookMiniTagComment mAdapter_positive, mAdapter_negative;
	private ListView mListViewPositive, mListViewNegative;
	private TextView mNum_positive, mNum_negative;
	private ProgressBar mProgressPositive, mProgressNegative;

	/**
	 * Maps each request's URL template to whether that request has finished; onCompeteFinish reads
	 * it to decide when to close the dialog, so the keys written in getData and in the callbacks
	 * must match exactly.
	 */
	private HashMap<String, Boolean> mLoadStatus;

	private String BCBUID;
	private boolean IsRecommend;
	/**
	 * Tags the user has toggled on but not yet submitted; whether this list is empty decides
	 * whether the submit button can be selected and clicked.
	 */
	private ArrayList<OptionTag> mSelectedOptionTag = new ArrayList<BookCommentList.CommentaryBean.OptionTag>();
	/**
	 * Set after each list page when the loaded row count equals the server's total, so that
	 * pull-up stops requesting more.
	 */
	private boolean atLastPage;
	/**
	 * Last tag data received, kept so that a successful submit can redraw the panel without a new
	 * request.
	 */
	private CommentaryBean commentaryBean;

	public boolean isRecommend() {
		return IsRecommend;
	}

	public void setRecommend(boolean recommend) {
		IsRecommend = recommend;
	}

	public String getBCBUID() {
		return BCBUID;
	}

	public void setBCBUID(String id) {
		BCBUID = id;
	}

	public Book getBook() {
		return mBook;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookminicomment);
		initData();
		initView();
		getData();
	}

	/**
	 * Each loader sends its request and returns false, which is stored here as pending under that
	 * request's template; the request's callback later overwrites it with true.
	 */
	public void getData() {
		// LOADING: MiniCommentList
		mLoadStatus.put("/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d",
				getMiniCommentList());
		// LOADING: MiniTags
		mLoadStatus.put("/api/FM_BookAssess/GetBookAssess?BookID=%1$s&Fromuid=%2$s", getMiniCommentTags());
		// START PROGRESSDIALOG
		MyProgressDialogUtil.showProgressDialog(this, null, null);
	}

	private void initData() {
		// The book arrives as a serializable extra named extra, the same key that onBackPressed
		// uses to return it.
		mBook = (Book) getIntent().getSerializableExtra("extra");
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		mLoadStatus = new HashMap<String, Boolean>();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH lets pull-down reload everything and pull-up fetch the next page of comments.
		mListView.setMode(Mode.BOTH);
		mListView.setShowIndicator(false);
		mListView.getRefreshableView().setDividerHeight(1);
		mListView.setBackgroundColor(MyApplicationUtil.getColor(R.color.listview_background));
		mListView.setOnRefreshListener(getPullRefreshListener());
		mAdapter = new BaseAdapter_BookMiniComment(this);
		mAdapter.setShowDividers(false);
		mListView.setAdapter(mAdapter);

		// Add headerview
		mHeaderView = BookPartDetailActivity.initHeaderView(this, mBook);
		LinearLayout subLayout = (LinearLayout) mHeaderView.findViewById(R.id.LLayout_sub);
		subLayout.addView(getTagCommentView(), 0);
		mSubTitle = (TextView) mHeaderView.findViewById(R.id.subtitle);
		// Cleared so that the first comment list response can write the comment count into it.
		mSubTitle.setText(null);
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.getRefreshableView().setSelectionAfterHeaderView();
	}

	@SuppressLint("InflateParams")
	private View getTagCommentView() {
		mTagCommentView = getLayoutInflater().inflate(R.layout.itemview_bookminicomment_taglist, null);
		mTagCommentCompete = (TextView) mTagCommentView.findViewById(R.id.tagcomment_compete);
		mTagCommentCompete.setOnClickListener(this);
		mNum_positive = (TextView) mTagCommentView.findViewById(R.id.positive_nums);
		mProgressPositive = (ProgressBar) mTagCommentView.findViewById(R.id.pbar_positive);
		mListViewPositive = (ListView) mTagCommentView.findViewById(R.id.listview_positive);
		mAdapter_positive = new BaseAdapter_BookMiniTagComment(this, true);
		mListViewPositive.setAdapter(mAdapter_positive);
		mListViewPositive.setOnItemClickListener(getBookTagItemClickListener(true));
		mNum_negative = (TextView) mTagCommentView.findViewById(R.id.negative_nums);
		mProgressNegative = (ProgressBar) mTagCommentView.findViewById(R.id.pbar_negative);
		mListViewNegative = (ListView) mTagCommentView.findViewById(R.id.listview_negative);
		mAdapter_negative = new BaseAdapter_BookMiniTagComment(this, false);
		mListViewNegative.setAdapter(mAdapter_negative);
		mListViewNegative.setOnItemClickListener(getBookTagItemClickListener(false));
		return mTagCommentView;
	}

	/**
	 * Both tag lists share this logic; the flag only chooses which adapter the clicked position
	 * refers to.
	 */
	private OnItemClickListener getBookTagItemClickListener(final boolean isPositive) {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseAdapter_BookMiniTagComment adapter;
				if (isPositive) {
					adapter = mAdapter_positive;
				} else {
					adapter = mAdapter_negative;
				}
				OptionTag oTag = adapter.getItem(position);
				// Counts arrive as strings, so each toggle parses the count, adjusts it and writes
				// it back: a tag showing "4" becomes "5" when selected and returns to "4" when
				// clicked again.
				int oldCount = Integer.parseInt(oTag.getTotalCount());
				// A tag already in the selection is being deselected; otherwise it is added to the
				// selection and marked as existing.
				if (mSelectedOptionTag.contains(oTag)) {
					oTag.setExist("0");
					oTag.setTotalCount(String.valueOf(oldCount - 1));
					mSelectedOptionTag.remove(oTag);
				} else {
					oTag.setExist("1");
					oTag.setTotalCount(String.valueOf(oldCount + 1));
					mSelectedOptionTag.add(oTag);
				}

				adapter.notifyDataSetChanged();
				TextView send = (TextView) mTagCommentView.findViewById(R.id.tagcomment_compete);
				// The submit button can be selected and clicked only while at least one tag is
				// chosen.
				send.setSelected(!mSelectedOptionTag.isEmpty());
				send.setClickable(!mSelectedOptionTag.isEmpty());
			}
		};
	}

	/**
	 * Fetches the tag totals and the user's own state for this book; both outcomes mark this load
	 * as finished, but only success redraws the panel.
	 */
	private boolean getMiniCommentTags() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookAssess/GetBookAssess?BookID=%1$s&Fromuid=%2$s");
		url = String.format(url, mBook.getBookID(), mUid);
		MyHttpClient.get(this, url, null, null,
				new MySimpleJsonHttpResponseHandler_Refresh<CommentaryBean>(CommentaryBean.class) {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							CommentaryBean errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						mLoadStatus.put("/api/FM_BookAssess/GetBookAssess?BookID=%1$s&Fromuid=%2$s", true);
						onCompeteFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							CommentaryBean response) {
						super.onSuccess(statusCode, headers, rawJsonResponse, response);
						mLoadStatus.put("/api/FM_BookAssess/GetBookAssess?BookID=%1$s&Fromuid=%2$s", true);
						onCompeteFinish();
						LoadMiniCommentTagsView(response);

					}
				});
		return false;
	}

	/**
	 * Rebuilds the tag panel from the given data: it records the recommend flag and the id, clears
	 * both adapters and any pending selection, then sorts the tags by type and totals their
	 * counts.
	 */
	private void LoadMiniCommentTagsView(CommentaryBean bean) {
		commentaryBean = bean;
		IsRecommend = bean.getIsRecommend().trim().equals("1") ? true : false;
		BCBUID = bean.getBCBUID();
		// hide the comment entry if the user has already commented
		if (!bean.getCommentary().getCommentaryID().equals("0")) {
			findViewById(R.id.LLayout_BookMiniComment).setVisibility(View.GONE);
		}
		// count positive and negative tags
		int int_positive = 0;
		int int_negative = 0;
		mAdapter_negative.getArrayList().clear();
		mAdapter_positive.getArrayList().clear();
		if (!mSelectedOptionTag.isEmpty()) {
			mSelectedOptionTag.clear();
			mTagCommentCompete.setSelected(false);
			mTagCommentCompete.setClickable(false);
		}
		for (OptionTag oTag : bean.getTotal()) {
			// A tag the user already holds (Exist other than "0") locks the panel: submit is
			// disabled and both lists stop reacting to clicks, so tags can be given only once.
			if (!oTag.getExist().equals("0")) {
				View TC = mTagCommentView.findViewById(R.id.tagcomment_compete);
				TC.setClickable(false);
				TC.setSelected(false);
				mListViewPositive.setOnItemClickListener(null);
				mListViewNegative.setOnItemClickListener(null);
			}
			// Type 1 goes to the negative list and type 2 to the positive one; any other type is
			// only logged and is left out of both lists and both totals.
			switch (oTag.getOptionType()) {
			case 1:
				mAdapter_negative.getArrayList().add(oTag);
				int_negative += Integer.parseInt(oTag.getTotalCount());
				break;
			case 2:
				mAdapter_positive.getArrayList().add(oTag);
				int_positive += Integer.parseInt(oTag.getTotalCount());
				break;
			default:
				Log.e("bookcomment", "图书微评标签类型出现错误！！！");
				break;
			}
		}
		mNum_negative.setText(String.format("%d差评", int_negative));
		mNum_positive.setText(String.format("%d好评", int_positive));
		// Both bars share the combined total as their maximum, so with 3 negative and 7 positive
		// tags each bar has a max of 10 and shows 3 and 7.
		mProgressNegative.setMax(int_negative + int_positive);
		mProgressPositive.setMax(int_negative + int_positive);
		mProgressNegative.setProgress(int_negative);
		mProgressPositive.setProgress(int_positive);
		// The book's counts are updated only when they differ; this also refreshes the header
		// figures and changes what onBackPressed returns.
		if (mBook.getHighCount() != int_positive) {
			mBook.setHighCount(int_positive);
			// reFlash HeaderView;
			TextView pos = (TextView) mHeaderView.findViewById(R.id.thumbsup);
			pos.setText(String.valueOf(int_positive));
		}
		if (mBook.getLowCount() != int_negative) {
			mBook.setLowCount(int_negative);
			// reFlash HeaderView;
			TextView neg = (TextView) mHeaderView.findViewById(R.id.thumbsdown);
			neg.setText(String.valueOf(int_negative));
		}
		mAdapter_negative.notifyDataSetChanged();
		mAdapter_positive.notifyDataSetChanged();
	}

	/**
	 * Requests the next page of ten comments after those already shown and appends it to the list.
	 */
	public boolean getMiniCommentList() {
		String url = MyHttpClient.getAbsoluteUrlWithSign(
				"/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d");
		// Rows are 1-based and inclusive: with 20 comments loaded, the request asks for rows 21 to
		// 30. The user field is sent as "0" here, unlike in the tag request.
		url = String.format(url, mBook.getBookID(), "0", mAdapter.getCount() + 1, mAdapter.getCount() + 10);
		MyHttpClient.get(this, url, null, null,
				new MySimpleJsonHttpResponseHandler_Refresh<BookCommentList>(BookCommentList.class) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							BookCommentList errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
						mLoadStatus.put(
								"/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d",
								true);
						// Ends the pull animation on both outcomes so that the list does not stay
						// in the refreshing state.
						mListView.onRefreshComplete();
						onCompeteFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BookCommentList miniComment) {
						super.onSuccess(statusCode, headers, rawJsonResponse, miniComment);
						mLoadStatus.put(
								"/api/FM_BookAssess/GetBookAssessList?BookID=%1$s&Fromuid=%2$s&BeginRow=%3$d&EndRow=%4$d",
								true);
						mListView.onRefreshComplete();
						onCompeteFinish();
						if (mSubTitle.getText() == "" || mSubTitle.getText() == null) {
							mSubTitle.setText(String.format("微评 (%s)", miniComment.getCommentaryCount()));
						}
						if (miniComment.getCommentaryList().size() != 0) {
							mAdapter.getArrayList().addAll(miniComment.getCommentaryList());
							mAdapter.notifyDataSetChanged();
						}
						// If any comment on this page comes from the current user, the
						// write-comment entry is hidden.
						for (CommentaryBean bean : miniComment.getCommentaryList()) {
							if (bean.getFromuid().equals(mUid)) {
								findViewById(R.id.LLayout_BookMiniComment).setVisibility(View.GONE);
								break;
							}
						}
						// Compares the server's total, which is a string, with the adapter count;
						// with a total of "25", the third page brings the count to 25 and sets the
						// flag.
						atLastPage = miniComment.getCommentaryCount().equals(String.valueOf(mAdapter.getCount())) ? true : false;
					}
				});
		return false;
	}

	private OnRefreshListener2<ListView> getPullRefreshListener() {
		return new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down empties the list and resets paging before calling getData, so the next
				// list request starts again at row 1 and both loads become pending again.
				mListView.getRefreshableView().setSelection(0);
				mAdapter.getArrayList().clear();
				mAdapter.notifyDataSetChanged();
				atLastPage = false;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
				// Once the last page is known, pull-up only shows a no-more notice and ends the
				// refresh without sending a request.
				if (atLastPage) {
					Toast.makeText(BookMiniCommentActivity.this, "没有更多了...", Toast.LENGTH_SHORT).show();
					refreshView.onRefreshComplete();
				} else {
					getMiniCommentList();
				}
			}
		};
	}

	/**
	 * Closes the progress dialog only when every tracked load is marked true; otherwise it returns
	 * and waits for the next callback.
	 */
	private void onCompeteFinish() {
		for (boolean status : mLoadStatus.values()) {
			if (!status)
				return;
		}
		MyProgressDialogUtil.dismissDialog();
	}

	@Override
	public void onBackPressed() {
		// Returns the book, with any updated counts, and the recommend flag to the caller through
		// the original intent before finishing.
		Intent intent = getIntent();
		intent.putExtra("extra", mBook);
		intent.putExtra("extra_second", IsRecommend);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.LLayout_BookMiniComment:
			new BookMiniCommentFragment().show(getFragmentManager(), null);
			break;
		case R.id.tagcomment_compete:
			onTagCommentCompetePressed();
			break;
		default:
			break;

		}
	}

	/**
	 * Posts the selected tags together with the record id, the user token and the book id as a
	 * UTF-8 JSON body; with nothing selected, only a notice is shown.
	 */
	private void onTagCommentCompetePressed() {
		String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookAssess/AddBookAssessOptions");
		CommentaryBean bean = new CommentaryBean();
		bean.setBCBUID(BCBUID);
		bean.setFromuid(mUid);
		bean.setBookID(mBook.getBookID());
		bean.setOptionList(new ArrayList<BookCommentList.CommentaryBean.OptionTag>());
		bean.getOptionList().addAll(mSelectedOptionTag);
		if (bean.getOptionList().size() == 0) {
			Toast.makeText(this, "您为选择任何评价标签，请先选择相关的评价标签之后，再进行提交", Toast.LENGTH_SHORT).show();
		} else {
			try {
				StringEntity entity = new StringEntity(new Gson().toJson(bean), "UTF-8");
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				MyHttpClient.post_json(this, url, entity, "application/json",
						getResponseHandler_BookMiniComment());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_BookMiniComment() {
		return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(this, BaseJsonWithSimpleInfo.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseJsonWithSimpleInfo baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// Code 10000 is treated as success; any other code shows a failure notice and
				// leaves the selection as it is.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					Toast.makeText(BookMiniCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					// The returned id becomes the record id used by later submissions.
					setBCBUID(String.valueOf(baseJson.getID()));
					commentaryBean.getOptionList().clear();
					commentaryBean.setBCBUID(String.valueOf(baseJson.getID()));
					commentaryBean.getOptionList().addAll(mAdapter_positive.getArrayList());
					commentaryBean.getOptionList().addAll(mAdapter_negative.getArrayList());
					// The adapters hold the tag objects read from the stored data's total list,
					// and clicks marked the chosen ones as existing, so this redraw clears the
					// selection and locks the panel.
					LoadMiniCommentTagsView(commentaryBean);
					// A nonzero score from the server triggers the congratulation guide, which is
					// given that score.
					if (baseJson.getScore() != 0)
						TaskGuide.getInstance(BookMiniCommentActivity.this).displayDailyGuide_Congratulation("18",
								String.valueOf(baseJson.getScore()), false);
					break;
				default:
					Toast.makeText(BookMiniCommentActivity.this, "提交失败,请检测网络并重新提交", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

}
