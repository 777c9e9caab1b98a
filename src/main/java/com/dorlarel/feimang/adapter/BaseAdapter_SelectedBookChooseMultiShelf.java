/*
 * Backs a list of books where each row can be ticked for adding to several shelves at once.
 * getView inflates a row once, lets ViewHolder bind its child views and store itself as the row's
 * tag, then fills the fields from the Book at that position. Tapping a row's selector flips the
 * selection flag on both the view and the Book, so the choice survives row recycling and can be
 * read back from the adapter's list.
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
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_SelectedBookChooseMultiShelf extends
		MyBaseAdapter<Book> {

	public BaseAdapter_SelectedBookChooseMultiShelf(Activity activity) {
		super(activity);
	}

	@Override
	public ArrayList<Book> getArrayList() {
		return super.getArrayList();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null backing list is reported as an empty list instead of failing.
		return getArrayList() == null ? 0 : getArrayList().size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public Book getItem(int position) {
		return getArrayList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_queryimport, null);
			// The constructor attaches the holder to the view through setTag, so the new instance
			// needs no local variable.
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Each field is filled in its own try block, so an exception on one field still lets the
		// others be set.
		try {
			ImageLoader.getInstance().displayImage(
					getItem(position).getCover(), holder.cover,
					MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.bookName.setText(getItem(position).getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.author.setText(getItem(position).getAuthor());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.publisher.setText(getItem(position).getPublisher());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Cleared first because a recycled row may still show the previous book's date.
			holder.publishdate.setText("");
			if (getItem(position).getPubDate() != null) {
				// Depends on the publisher being set just above. With a publisher shown, the date
				// reads " / " plus the date; with an empty publisher, only the date; with a null
				// date, nothing.
				if (holder.publisher.getText().length() != 0) {
					holder.publishdate.setText(" / "
							+ getItem(position).getPubDate());
				} else {
					holder.publishdate.setText(getItem(position).getPubDate());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.postTags.setText(getItem(position).getPostTags());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			holder.selector.setSelected(getItem(position).isSelected());
			// Tagging the selector with the current Book lets onClick reach the right book even
			// after the row is reused for another position.
			holder.selector.setTag(getItem(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder implements View.OnClickListener {

		public ViewHolder(View view) {
			view.findViewById(R.id.getView_Addshelf).setVisibility(View.GONE);
			cover = (ImageView) view.findViewById(R.id.Cover);
			bookName = (TextView) view.findViewById(R.id.BookName);
			author = (TextView) view.findViewById(R.id.Author);
			publisher = (TextView) view.findViewById(R.id.Publisher);
			publishdate = (TextView) view.findViewById(R.id.PublishDate);
			postTags = (TextView) view.findViewById(R.id.postTags);
			selector = (ImageView) view.findViewById(R.id.selector);

			selector.setOnClickListener(this);

			view.setTag(this);
		}

		private ImageView cover;
		private TextView bookName;
		private TextView author;
		private TextView publisher;
		private TextView publishdate;

		private TextView postTags;

		private ImageView selector;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selector:
				Book book = (Book) v.getTag();
				if (v.isSelected()) {
					v.setSelected(false);
					book.setSelected(false);
				} else {
					v.setSelected(true);
					book.setSelected(true);
				}
				// Redraws the list so every bound row reflects the Book flags.
				notifyDataSetChanged();
				break;
			}

		}

		/**
		 * Wraps the book's id, status and sequence in a PostUserBook attached to the book, and
		 * sets its post tags to a fixed default label.
		 */
		public void setBookPostInfo(Book book) {
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());

			book.setPostTags("未分类");
			book.setPostUserBook(postUserBook);
		}
	}

}
