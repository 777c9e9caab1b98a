/*
 * Adapter for a list of Book items that shows each book's name and large cover, plus a selection
 * marker that mirrors the book's selected flag while selection mode is on. Tapping a cover opens
 * BookDetailActivity with that Book as the "extra" extra. After every data refresh it shows the
 * activity's empty view only when the list has no items.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

/**
 * 书架Adapter
 *
 */
@Deprecated
public class BaseAdapter_Bookshelf extends MyBaseAdapter<Book>
{
	
	public BaseAdapter_Bookshelf(Activity activity)
	{
		super(activity);
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		
		// Any failure while finding or changing the empty view is printed and ignored, so a
		// refresh never fails because of it.
		try
		{
			View empty = getActivity().findViewById(R.id.empty);
			if(empty != null)
			{
				if(getCount() == 0)
				{
					empty.setVisibility(View.VISIBLE);
				}
				else
				{
					empty.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when no recycled view is passed in; the ViewHolder constructor
		// stores itself as the view's tag, and the cast below relies on that.
		if(convertView == null)
		{
	    	convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_removefavoritebook, null);
			new ViewHolder(convertView);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		
		return convertView;
	}

	class ViewHolder implements View.OnClickListener
	{
		/**
		 * Reset on every bind, so a click on a recycled row opens the book the row shows now.
		 */
		private int Position;
		private TextView mBookName;
		private ImageView mBookCover;
		private View mSelection;
		
		public ViewHolder(View convertView)
		{
			mBookName = (TextView) convertView.findViewById(R.id.BookName);
			mBookCover = (ImageView) convertView.findViewById(R.id.Cover);
			mSelection = convertView.findViewById(R.id.selection);
			convertView.setTag(this);
		}
		
		public void setDataToView(int position)
		{
			this.Position = position;
			Book book = getItem(position);
			mBookName.setText(book.getBookName());
			
			// mSelectable is read only at bind time, so a change made through setSelectable
			// reaches a row only when that row is next bound.
			mSelection.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
			if(mSelectable)
				mSelection.setSelected(book.isSelected());
			
			mImageLoader.displayImage(book.getCover(MyImageUrlUtils.Size.LARGE), mBookCover, MyApplicationUtil.getImageOptions());//使用大图
			
			// The holder itself is the listener, and onClick reads Position, which setDataToView
			// has just set.
			mBookCover.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.Cover:
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("extra", getItem(Position));
				getActivity().startActivity(intent);
				break;
			}
		}
	}
	
	
	private boolean mSelectable;
	
	/**
	 * Gives every item the same selected flag, so true marks all books and false clears them all,
	 * then refreshes so that bound rows show the change.
	 */
	public void setBooksSelection(Boolean isSelectable)
	{
		for(int i=0; i<getCount(); i++)
			getItem(i).setSelected(isSelectable);
		notifyDataSetChanged();
	}
	
	public void setSelectable(boolean selectable)
	{
		this.mSelectable = selectable;
	}
	
}
