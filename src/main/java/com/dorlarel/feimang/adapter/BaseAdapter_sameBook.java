/*
 * Shows each Book of the list as a row with its name and its cover image, which Universal Image
 * Loader fetches into the row using the app's shared display options.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 相同藏书: cover and name of each book two users both own.
 */
public class BaseAdapter_sameBook extends MyBaseAdapter<Book> {

	public BaseAdapter_sameBook(Activity activity) {
		super(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a row the list cannot recycle is inflated. A recycled row already holds both views,
		// and their contents are then overwritten for the new position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getview_samebook, null);
		}
		Book book = getItem(position);

		((TextView) convertView.findViewById(R.id.BookName)).setText(book.getBookName());
		ImageLoader.getInstance().displayImage(book.getCover(),
				(ImageView) convertView.findViewById(R.id.Cover), MyApplicationUtil.getImageOptions());
		return convertView;
	}
}
