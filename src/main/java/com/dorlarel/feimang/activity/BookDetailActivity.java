/*
 * Shows one book's detail page. It starts from the Book passed as "extra", draws it at once, then
 * asks the server for BookInfo and redraws with the returned book, its tags and whether the user
 * has recommended it. Each entry opens another screen with the book; the mini-comment and
 * recommend screens report back through onActivityResult, which updates mBook or mIsRecommend and
 * calls showBook again. showBook is the single place that rebuilds the header panel and the entry
 * texts from the current state.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookInfo;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import org.apache.http.Header;

/**
 * 图书详情: 展示一本书(启动时的 "extra" Book, 再由服务器的图书信息刷新), 并进入它的书拍、拥有者、
 * 收录书架、推荐者、微评、推荐、比价和书摘页面。
 */
public class BookDetailActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Request code for UserRecommendBookActivity; a RESULT_OK with data coming back under it marks
	 * the book as recommended.
	 */
	private static final int RequestCode_UserRecommend = 3272;

	private Book mBook;
	private String mUid;
	/**
	 * Stays false until the server response or a child screen says otherwise.
	 */
	private boolean mIsRecommend;
	/**
	 * The header currently at index 0 of mContent, kept so showBook can remove it before adding a
	 * new one.
	 */
	private View mHeaderView;
	private LinearLayout mContent;
	private TextView mTitle, mTags, mTakeBooks, mPossessors, mRecommend;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without data, leaves the book and the recommend state as they
		// are.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		// 微评返回更新后的图书(顶/臭数)和是否已推荐
		case BookMiniCommentActivity.RequestCode:
			Book book = (Book) data.getSerializableExtra("extra");
			if (book != null) {
				mBook = book;
			}
			// When "extra_second" is absent, the current recommend state is kept.
			mIsRecommend = data.getBooleanExtra("extra_second", mIsRecommend);
			showBook();
			break;
		// 推荐成功
		case RequestCode_UserRecommend:
			mIsRecommend = true;
			showBook();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookdetail);
		// initData must come first, because initView ends with showBook, which reads mBook; the
		// server request runs last and redraws the page when it returns.
		initData();
		initView();
		getBookInfo();
	}

	private void initData() {
		mBook = (Book) getIntent().getSerializableExtra("extra");
		// The account token is used as the uid in the book-info URL.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (LinearLayout) findViewById(R.id.content);
		mTags = (TextView) findViewById(R.id.tags);
		mTakeBooks = (TextView) findViewById(R.id.takebooks);
		mPossessors = (TextView) findViewById(R.id.possessors);
		mRecommend = (TextView) findViewById(R.id.recommend);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.minicomment).setOnClickListener(this);
		findViewById(R.id.shelfs).setOnClickListener(this);
		findViewById(R.id.referrers).setOnClickListener(this);
		findViewById(R.id.compareprice).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		mTakeBooks.setOnClickListener(this);
		mPossessors.setOnClickListener(this);
		mRecommend.setOnClickListener(this);
		showBook();
	}

	/**
	 * 用当前的 mBook 重建图书信息面板(与 BookPartDetailActivity 相同的头部)和各入口的文字
	 */
	private void showBook() {
		mTitle.setText(mBook.getBookName());
		// The old header is removed first; without this, every refresh would stack one more header
		// above the content.
		if (mHeaderView != null) {
			mContent.removeView(mHeaderView);
		}
		mHeaderView = BookPartDetailActivity.initHeaderView(this, mBook);
		((TextView) mHeaderView.findViewById(R.id.subtitle)).setText(getPublishInfo());
		mContent.addView(mHeaderView, 0);
		// The counts come from the current mBook, so they change when the server or the
		// mini-comment screen supplies a newer book.
		mTakeBooks.setText(String.format("本书的书拍(%d)", mBook.getPhotoCount()));
		mPossessors.setText(String.format("拥有本书的用户(%d)", mBook.getStudyCount()));
		mRecommend.setText(mIsRecommend ? "已推荐" : "推荐本书");
	}

	/**
	 * 出版社 / 出版时间 / 定价 / ISBN, 空的项不显示
	 */
	private String getPublishInfo() {
		// Null and empty items are skipped, and the rest are joined with " / ". For example,
		// publisher "X", an empty date, price "35" and no ISBN give "X / 定价:35".
		String[] items = { mBook.getPublisher(), mBook.getPubDate(),
				TextUtils.isEmpty(mBook.getPrice()) ? null : "定价:" + mBook.getPrice(),
				TextUtils.isEmpty(mBook.getISBN()) ? null : "ISBN:" + mBook.getISBN() };
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (!TextUtils.isEmpty(item)) {
				if (sb.length() > 0) {
					sb.append(" / ");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	private void getBookInfo() {
		MyProgressDialogUtil.showProgressDialog(this, null, null);
		// The signed URL template is filled with the book ID first and then the token.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.NewGetBookInfo),
				mBook.getBookID(), mUid);
		MyHttpClient.get(this, url, null, null, getResponseHandler_BookInfo());
	}

	private MySimpleJsonHttpResponseHandler<BookInfo> getResponseHandler_BookInfo() {
		return new MySimpleJsonHttpResponseHandler<BookInfo>(this, BookInfo.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BookInfo bookInfo) {
				super.onSuccess(statusCode, headers, rawJsonResponse, bookInfo);
				// A null body leaves the page as the starting book drew it.
				if (bookInfo == null) {
					return;
				}
				// The current book is kept when the response carries none, while the recommend
				// flag and the tags still update.
				if (bookInfo.getBook() != null) {
					mBook = bookInfo.getBook();
				}
				// Only a value of 1 counts as recommended; any other value clears the flag.
				mIsRecommend = bookInfo.getIsRecommend() == 1;
				showTags(bookInfo);
				showBook();
			}
		};
	}

	private void showTags(BookInfo bookInfo) {
		StringBuilder sb = new StringBuilder();
		if (bookInfo.getTags() != null) {
			for (Tag tag : bookInfo.getTags()) {
				if (!TextUtils.isEmpty(tag.getTagName())) {
					// The first tag gets the "标签: " prefix and later ones are separated by two
					// spaces, so tags A and B give "标签: A  B"; with no named tags the view is
					// hidden.
					sb.append(sb.length() > 0 ? "  " : "标签: ").append(tag.getTagName());
				}
			}
		}
		mTags.setText(sb.toString());
		mTags.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 打开本书的一个列表页, type 为 BookPartDetailActivity 顶部的类型常量
	 */
	private void openPartDetail(int type) {
		// BookPartDetailActivity reads the book from "extra" and the list type from
		// "extra_second".
		Intent intent = new Intent(this, BookPartDetailActivity.class);
		intent.putExtra("extra", mBook);
		intent.putExtra("extra_second", type);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.takebooks:
			openPartDetail(BookPartDetailActivity.TakeBooks);
			break;
		case R.id.possessors:
			openPartDetail(BookPartDetailActivity.BookPossessors);
			break;
		case R.id.shelfs:
			openPartDetail(BookPartDetailActivity.ShelfContainsBook);
			break;
		case R.id.referrers:
			openPartDetail(BookPartDetailActivity.Referrers);
			break;
		case R.id.minicomment:
			intent = new Intent(this, BookMiniCommentActivity.class);
			intent.putExtra("extra", mBook);
			// The updated book and recommend flag return through onActivityResult under this
			// request code.
			startActivityForResult(intent, BookMiniCommentActivity.RequestCode);
			break;
		case R.id.recommend:
			intent = new Intent(this, UserRecommendBookActivity.class);
			intent.putExtra("extra", mBook);
			startActivityForResult(intent, RequestCode_UserRecommend);
			break;
		case R.id.compareprice:
			intent = new Intent(this, ComparePriceActivity.class);
			intent.putExtra("extra", mBook);
			startActivity(intent);
			break;
		case R.id.preview:
			intent = new Intent(this, MoreBookPreViewActivity.class);
			intent.putExtra("extra", mBook);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
