/*
 * Shows the books on a bookshelf with an optional selection mode. In that mode a tap toggles the
 * Book's own selected flag instead of opening its detail screen. Because selection state lives on
 * the Book objects, the selection helpers read or write that flag across the whole backing list.
 * notifyDataSetChanged also shows or hides an empty-state view in the host activity. Row taps in
 * selection mode update the edit-mode label of the host when it is a custom or unclassified
 * bookshelf activity.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.UnclassifiedBookshelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

import java.util.ArrayList;

public class BaseAdapter_CustomBookshelf extends MyBaseAdapter<Book> {

	private boolean mSelectable;

	public void setSelectable(boolean Selectable) {
		this.mSelectable = Selectable;
	}

	/**
	 * Also returns true for an empty list, since the loop then never finds a selected book.
	 */
	public boolean isNoBookSelected() {
		for (Book book : getArrayList()) {
			if (book.isSelected()) {
				return false;
			}
		}
		return true;

	}

	public BaseAdapter_CustomBookshelf(Activity activity) {
		super(activity);
		// Starts in browse mode, so selection icons stay hidden and taps open book details until
		// setSelectable(true) is called.
		this.setSelectable(false);
	}

	public void selectTotalBooks(boolean selected) {
		for (Book book : getArrayList()) {
			book.setSelected(selected);
		}
		// The refresh makes visible rows redraw their selection icons from the updated flags.
		this.notifyDataSetChanged();
	}

	public void removeSelectedBooks() {
		// Removes by Book.equals against a fresh list of the selected items. No refresh follows,
		// so the caller has to call notifyDataSetChanged afterwards.
		this.getArrayList().removeAll(this.getSelectedBooks());
	}

	public ArrayList<Book> getSelectedBooks() {
		ArrayList<Book> results = new ArrayList<Book>();
		for (Book book : getArrayList()) {
			if (book.isSelected()) {
				results.add(book);
			}
		}
		return results;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		try {
			// The host layout is expected to contain a view with id empty. If it does not, the
			// resulting exception is caught and only the list refresh happens.
			getActivity().findViewById(R.id.empty).setVisibility((getCount() == 0) ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此视图中的TextView会被动态呈现出来
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new holder tags itself onto the row in its constructor, so the getTag on the next line
		// works for new and recycled rows alike.
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_bookinbookshelf, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		private ImageView BookCover;
		private ImageView Selection;
		private TextView BookName;
		/**
		 * Rewritten on every bind, so a recycled row's click acts on the book it currently shows
		 * rather than the one it was created for.
		 */
		int Position;

		public ViewHolder(View convertView) {
			BookCover = (ImageView) convertView.findViewById(R.id.Cover);
			Selection = (ImageView) convertView.findViewById(R.id.selection);
			BookName = (TextView) convertView.findViewById(R.id.BookName);
			convertView.setTag(this);
			// Overwriting the row's id lets onClick's switch recognise a whole-row tap.
			convertView.setId(R.id.itemview_total);
			convertView.setOnClickListener(this);
		}

		public void setDataToView(int position) {
			Book book = getItem(position);
			this.Position = position;
			Selection.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
			Selection.setSelected(book.isSelected());

			BookName.setText(book.getBookName());

			ImageLoader.getInstance().displayImage(book.getCover(MyImageUrlUtils.Size.LARGE), BookCover, MyApplicationUtil.getImageOptions());
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.itemview_total:// 选择模式下切换选中状态，否则跳到图书详情页面
				Book book = getItem(Position);

				// Example: selecting a book sets the host label to 完成. Deselecting the last
				// selected book sets it to 全选. Deselecting one while others stay selected leaves
				// the label unchanged. The return skips opening the detail screen.
				if (mSelectable) {
					book.setSelected(!book.isSelected());
					notifyDataSetChanged();
					if (mActivity instanceof CustomBookshelfActivity && book.isSelected()) {
						((CustomBookshelfActivity) mActivity).setEditTextModeStr("完成");
					} else if (mActivity instanceof CustomBookshelfActivity && isNoBookSelected()) {
						((CustomBookshelfActivity) mActivity).setEditTextModeStr("全选");
					}
					if (mActivity instanceof UnclassifiedBookshelfActivity && book.isSelected()) {
						((UnclassifiedBookshelfActivity) mActivity).setEditTextModeStr("完成");
					} else if (mActivity instanceof UnclassifiedBookshelfActivity && isNoBookSelected()) {
						((UnclassifiedBookshelfActivity) mActivity).setEditTextModeStr("全选");
					}
					return;
				}

				// Outside selection mode the tapped Book is passed to the detail screen under the
				// key extra.
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("extra", book);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
