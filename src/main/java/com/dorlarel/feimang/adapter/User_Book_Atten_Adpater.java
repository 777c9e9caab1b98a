/*
 * Shows the books the user follows, each row with the book name and a medium-size cover loaded
 * through Universal Image Loader. getView inflates a new row on every call. The ViewHolder
 * constructor stores itself in the view's tag, getView reads it back to bind the book, then
 * overwrites the tag with the AttentionBook item. The layout's selection marker is hidden in every
 * row.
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
import com.dorlarel.feimang.bean.AttentionBook;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

public class User_Book_Atten_Adpater extends MyBaseAdapter<AttentionBook> {

	private Activity activity;

	public User_Book_Atten_Adpater(Activity activity) {
		super(activity);
		this.activity=activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view's tag is replaced by the item below, so a fresh view is inflated every time
		View m_Views = getActivity().getLayoutInflater().inflate(
				R.layout.getview_bookinbookshelf, null);
		// The constructor's only visible result is the tag it sets on the view, which is read
		// straight back on the next line.
		new ViewHolder(m_Views,activity);
		ViewHolder vh = (ViewHolder) m_Views.getTag();
		vh.setDateToView(getItem(position));
		// After binding, the returned view's tag holds the item for this position rather than the
		// holder.
		m_Views.setTag(getItem(position));
		return m_Views;
	}

	class ViewHolder {
		private ImageView BookCover, Selection;
		private TextView BookName;

		public ViewHolder(View view, Activity activity) {
			BookCover = (ImageView) view.findViewById(R.id.Cover);
			Selection = (ImageView) view.findViewById(R.id.selection);
			BookName = (TextView) view.findViewById(R.id.BookName);
			// Rows here never show the selection marker that the shared layout contains.
			Selection.setVisibility(View.GONE);
			view.setTag(this);
		}

		public void setDateToView(AttentionBook book) {
			BookName.setText(book.getBook().getBookName());
			ImageLoader.getInstance().displayImage(
					book.getBook().getCover(MyImageUrlUtils.Size.MEDIUM), BookCover,
					MyApplicationUtil.getImageOptions());
		}

	}

}
