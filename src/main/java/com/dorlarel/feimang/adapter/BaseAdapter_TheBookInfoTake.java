package com.dorlarel.feimang.adapter;

import android.app.Activity;

import com.dorlarel.feimang.bean.TakeBooksAllPeople;

/**
 * 一本书的书拍列表: the same rows as BaseAdapter_AttentionPeopleTakeBooks, without the book,
 * which the screen's title names already.
 */
public class BaseAdapter_TheBookInfoTake extends BaseAdapter_AttentionPeopleTakeBooks {

	public BaseAdapter_TheBookInfoTake(Activity activity, TakeBooksAllPeople takeBooks) {
		super(activity, takeBooks);
		mBookInfoNeed = false;
	}
}
