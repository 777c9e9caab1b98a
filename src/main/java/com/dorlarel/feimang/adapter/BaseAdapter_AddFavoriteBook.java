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
 * Books to pick from: cover, name and the pick mark. The screens toggle the mark of the tapped
 * cell themselves (as "selection" or "Selected"); a bound cell shows the book's selected flag.
 */
public class BaseAdapter_AddFavoriteBook extends MyBaseAdapter<Book> {

	public BaseAdapter_AddFavoriteBook(Activity activity) {
		super(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.getview_removefavoritebook, null);
		}
		Book book = getItem(position);

		((TextView) convertView.findViewById(R.id.BookName)).setText(book.getBookName());
		ImageLoader.getInstance().displayImage(book.getCover(),
				(ImageView) convertView.findViewById(R.id.Cover), MyApplicationUtil.getImageOptions());
		convertView.findViewById(R.id.selection).setSelected(book.isSelected());
		convertView.findViewById(R.id.Selected).setSelected(book.isSelected());
		return convertView;
	}
}
