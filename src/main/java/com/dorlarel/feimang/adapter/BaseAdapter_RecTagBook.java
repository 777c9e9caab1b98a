/*
 * Lists recommended books, each item pairing a Book with the grounds for recommending it. getView
 * binds the book's cover, title and author/date line, plus the grounds text, into the book row
 * layout. After each change, an empty list shows the activity's guider2 view. The count, item and
 * id overrides read the base adapter's list directly, and count treats a null list as empty.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.RecTagBooks;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class BaseAdapter_RecTagBook extends MyBaseAdapter<RecTagBooks> {

	public BaseAdapter_RecTagBook(Activity activity) {
		super(activity);
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// guider2 is shown when empty and made INVISIBLE otherwise, keeping its space; an activity
		// without a guider2 view makes this throw.
		if (getCount() == 0) {
			getActivity().findViewById(R.id.guider2).setVisibility(View.VISIBLE);
		}else {
			getActivity().findViewById(R.id.guider2).setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	@Override
	public int getCount() {
		return getArrayList()==null?0:getArrayList().size();
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public RecTagBooks getItem(int position) {
		
		return getArrayList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_book, null);
			holder = new ViewHolder(convertView);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" turns a null cover into the text "null" rather than passing null to
		// ImageLoader.
		ImageLoader.getInstance().displayImage(getItem(position).getBook().getCover()+"",
				holder.Cover, MyApplicationUtil.getImageOptions());
		holder.BookName.setText(getItem(position).getBook().getBookName());
		holder.Author.setText(getItem(position).getBook().getAuthorAndPublisherDate());
		// The according line shows the recommendation grounds rather than a book field.
		holder.BookAccording.setText(getItem(position).getBookGrounds());

		return convertView;
	}
	
	/**
	 * Holds the row's views and is stored as the view's tag, so getView can bind recycled rows
	 * without new lookups.
	 */
	class ViewHolder {
		
		ImageView Cover;
		TextView BookName,Author,BookAccording;
		
		public ViewHolder(View view) {
			Cover = (ImageView) view.findViewById(R.id.Cover);
			BookName = (TextView) view.findViewById(R.id.BookName);
			Author = (TextView) view.findViewById(R.id.Author);
			BookAccording = (TextView) view.findViewById(R.id.BookAccording);
			
			view.setTag(this);
		}
	}

}
