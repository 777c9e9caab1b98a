/*
 * Lists the books the Intent passes in as "extra" (all of them share one ISBN) and lets the user
 * pick exactly one to publish a book take for. The subtitle colors the ISBN and the book count.
 * Tapping a row makes it the only selected book and opens the take-book action sheet inherited
 * from the base class. With a single book, that book is selected and the sheet opens at once. A
 * RESULT_OK for request code 534156 flags BookTakesFragment to refresh and closes this screen.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.PrepareTakeBookTaken;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_Newbook;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BookScanedForTakeBookActivity extends PrepareTakeBookTaken
		implements OnClickListener {

	private ArrayList<Book> mBooks;
	private BaseAdapter_Newbook mAdapter;
	private ListView mListView;
	private TextView mTitle;
	private TextView mSubTitle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("devlog", "BookScanedForTakeBookActivity.onActivityResult");
		Log.i("devlog", "requestCode:" + requestCode);
		Log.i("devlog", "resultCode:" + resultCode);
		// Other request codes, or any result other than OK, are ignored here after the base class
		// has handled them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 534156:
				BookTakesFragment.hasNewBookTake = true;
				finish();
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initView reads mBooks for the title, the subtitle and
		// the adapter.
		initData();
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_bookscanedfortakebook);
		mListView = (ListView) findViewById(R.id.listview);
		mSubTitle = (TextView) findViewById(R.id.subtitle);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mBooks.size() == 1 ? "发布书拍" : "一号多书");
		// The list must hold at least one book, because the ISBN is read from the first entry.
		String ISBN = mBooks.get(0).getISBN();
		SpannableString ss = new SpannableString(String.format(
				"%s下面共%d本书", ISBN, mBooks.size()));

		// 设置部分文字颜色
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				MyApplicationUtil.getColor(R.color.app_maincolor));
		ss.setSpan(foregroundColorSpan, 0, ISBN.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
				MyApplicationUtil.getColor(R.color.app_maincolor));
		// The skipped 3 characters are the text between the ISBN and the number, and the last 2
		// follow it, so this span colors only the count: a 13-character ISBN with 5 books gives a
		// 19-character string whose span covers index 16 to 17, the "5".
		ss.setSpan(foregroundColorSpan2, ISBN.length() + 3, ss.length() - 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mSubTitle.setText(ss);
		mAdapter = new BaseAdapter_Newbook(this);
		mAdapter.setChoosable(true);
		mListView.setAdapter(mAdapter);
		mAdapter.setArrayList(mBooks);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clears every flag before setting one, so at most one book is selected at a time.
				for (int i = 0; i < mBooks.size(); i++) {
					mBooks.get(i).setSelected(false);
				}
				mBooks.get(position).setSelected(true);

				mAdapter.notifyDataSetChanged();
				showActionSheetDialog_TakeBook(mAdapter.getItem(position));
			}

		});
		// 捡一捡，如果就一本
		if (mBooks.size() == 1) {
			// 当前位置设为选定
			mBooks.get(0).setSelected(true);
			// With one book there is nothing to choose, so the sheet is shown without waiting for
			// a tap.
			showActionSheetDialog_TakeBook(mAdapter.getItem(0));
		}

	}

	private void initData() {
		mBooks = (ArrayList<Book>) getIntent().getSerializableExtra("extra");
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
}
