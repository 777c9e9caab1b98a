/*
 * Lists BookTag entries by name, with an extra "all books" entry whose ID is "0" placed first.
 * Each row is inflated once if needed, then its TagName text is bound on every call.
 */
package com.dorlarel.feimang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookTag;

import java.util.List;

public class BaseAdatper_HomeBookshelfShortcut extends ArrayAdapter<BookTag> {

	public BaseAdatper_HomeBookshelfShortcut(Context context, int resource,
			List<BookTag> objects) {
		super(context, resource, objects);

		BookTag allBook = new BookTag("0", "全部图书");
		// Shifts every supplied tag down one position: position 0 is the all-books entry and the
		// caller's first tag is at position 1.
		this.insert(allBook, 0);
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.getview_bookshelfshortcut, null);
		}
		// A new holder is built on each call, so findViewById runs every time and nothing is
		// cached in the view's tag.
		holder = new ViewHolder(convertView, position);
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder {
		private TextView TagName;
		private int position;

		public ViewHolder(View convertView, int position) {
			this.position = position;
			TagName = (TextView) convertView.findViewById(R.id.TagName);
		}

		public void setDataToView(int position) {
			this.position = position;
			TagName.setText(getItem(position).getTagName());
		}
	}
}
