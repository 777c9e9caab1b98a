package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookPriceSource;

/**
 * 比价: one row per shop, its name (e_commerce, which the screen reads to pick the shop's page)
 * and its price.
 */
public class BaseAdapter_ComparePrice extends MyBaseAdapter<BookPriceSource> {

	public BaseAdapter_ComparePrice(Activity activity) {
		super(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_compare_price, null);
		}
		BookPriceSource source = getItem(position);

		((TextView) convertView.findViewById(R.id.e_commerce)).setText(source.getSource());
		((TextView) convertView.findViewById(R.id.price)).setText(String.format("¥%s", source.getPrice()));
		return convertView;
	}
}
