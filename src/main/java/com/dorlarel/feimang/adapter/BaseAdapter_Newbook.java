/*
 * Lists Book items from the shared base adapter, binding cover, title, author/date line and an
 * optional choose box into reused rows. After each data change it shows the activity's empty view
 * when there are no items and hides it otherwise. setChoosable switches the choose box for every
 * row, but it only affects rows bound after the call.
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
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class BaseAdapter_Newbook extends MyBaseAdapter<Book>
{
	private boolean mChoosable = false;

	public BaseAdapter_Newbook(Activity activity)
	{
		super(activity);
	}

	public void setChoosable(boolean choosable)
	{
		this.mChoosable = choosable;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Wrapped in try because findViewById returns null when the host activity has no empty
		// view, and the NullPointerException is then only printed.
		try
		{
			getActivity().findViewById(R.id.empty).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_book, null);
			holder = new ViewHolder(convertView);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setDataToView(position);
		
		return convertView;
	}

	// 用于重用getview的外观
	class ViewHolder
	{
		private ImageView Cover;
		private TextView BookName, Author, BookAccording;
		private ImageView chooseBox;
		/**
		 * 获取当前行位置
		 */
		private int Position;

		public ViewHolder(View v)
		{
			Cover = (ImageView) v.findViewById(R.id.Cover);
			BookName = (TextView) v.findViewById(R.id.BookName);
			Author = (TextView) v.findViewById(R.id.Author);
			BookAccording = (TextView) v.findViewById(R.id.BookAccording);
			chooseBox = (ImageView) v.findViewById(R.id.chooseBox);
			v.setTag(this);
		}

		public void setDataToView(int position)
		{
			// Stored with the holder, though setDataToView reads the item directly.
			this.Position = position;
			Book data = getItem(position);

			ImageLoader.getInstance().displayImage(data.getCover(), Cover, MyApplicationUtil.getImageOptions());
			BookName.setText(data.getBookName());
			Author.setText(data.getAuthorAndPublisherDate());
			BookAccording.setText(data.getCorBookName());
			// The according text is filled but this list always hides it.
			BookAccording.setVisibility(View.GONE);
			chooseBox.setVisibility(mChoosable ? View.VISIBLE : View.GONE);

			// Selection state is applied only when the box is shown; a hidden box keeps whatever
			// state it had from an earlier bind.
			if (mChoosable)
				chooseBox.setSelected(data.isSelected());
		}
	}
}
