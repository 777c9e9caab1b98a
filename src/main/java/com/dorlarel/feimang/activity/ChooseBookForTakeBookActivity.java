/*
 * Lets the user choose a book either by scanning or by searching, each in its own fragment inside
 * one content container. Both buttons route through onClick, which marks the pressed button
 * selected and shows its fragment while hiding the other. Each fragment is created and added only
 * on first use and afterwards is only shown or hidden, so switching keeps its state. The scan page
 * opens first through a simulated click.
 */
package com.dorlarel.feimang.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.dorlarel.feimang.Baseclass.PrepareTakeBookTaken;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.fragment.ScanBookForTakeBookFragment;
import com.dorlarel.feimang.fragment.SearchBookForTakeBookFragment;

/*
 * 邻借-选择图书（扫码添加或搜索图书）
 */
public class ChooseBookForTakeBookActivity extends PrepareTakeBookTaken
		implements View.OnClickListener {

	/*--------------Button-------------------*/
	private View mBtn_Scan; // 扫码
	private View mBtn_Search; // 搜索
	private ScanBookForTakeBookFragment scanbook; // 扫码选书碎片
	private SearchBookForTakeBookFragment searchbook; // 搜索选书碎片

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosebookfortakebook); /* 设置内容布局 */
		init(); /* 初始化 */
		setDefaultFragment(); /* 设置默认选项 */
	}

	private void init() {
		/*-----根据Id得到Button---------------*/
		mBtn_Scan = findViewById(R.id.btn_scanbook);
		mBtn_Search = findViewById(R.id.btn_searchbook);
	}

	private void setDefaultFragment() {
		/* 设置显示默认碎片为扫码 */
		mBtn_Scan.performClick();
	}

	// 点击事件：返回，扫码，搜索
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back: /* 返回 */
			onBackPressed();
			break;
		case R.id.btn_scanbook: /* 扫码借书页面 */
		case R.id.btn_searchbook: /* 搜索借书页面 */
			setSelectionStatus(v);
			replaceFragment(v);
			break;
		}
	}

	/**
	 * @param v
	 *            替换不同的碎片
	 */
	private void replaceFragment(final View v) {
		// Both branches compare by identity with the stored buttons; any other view commits an
		// empty transaction.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		/*-------------section A 扫码借书-------------*/
		if (v == mBtn_Scan) {
			if (scanbook == null) {
				scanbook = new ScanBookForTakeBookFragment();
				transaction.add(R.id.content_fragment, scanbook);
			}
			transaction.show(scanbook);

			if (searchbook != null) {
				transaction.hide(searchbook);
			}
		}

		/*-------------section B 搜索借书-------------*/
		if (v == mBtn_Search) {
			if (searchbook == null) {
				searchbook = new SearchBookForTakeBookFragment();
				transaction.add(R.id.content_fragment, searchbook);
			}
			transaction.show(searchbook);

			if (scanbook != null) {
				transaction.hide(scanbook);
			}
		}
		/*----------section C 提交------------------*/
		transaction.commit();
	}

	/**
	 * @param v
	 *            设置选中状态
	 */
	private void setSelectionStatus(final View v) {
		mBtn_Scan.setSelected(v == mBtn_Scan);
		mBtn_Search.setSelected(v == mBtn_Search);
	}
}
