/*
 * Lists Book items from the MyBaseAdapter base class, showing each one's cover, name, author, the
 * date of its last update and a colour-coded review status badge. When the list is empty, a view
 * with id guider in the activity is shown instead. Every row is inflated fresh and bound through a
 * ViewHolder.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_UserUpdateBook extends MyBaseAdapter<Book> {

	public BaseAdapter_UserUpdateBook(Activity activity) {
		super(activity);
	}

	/**
	 * GONE frees the guider's space once there are items. The activity layout must contain a view
	 * with id guider.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getArrayList().size() == 0)
			getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
		else
			getActivity().findViewById(R.id.guider).setVisibility(View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: its tag is replaced by the item below
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.getview_updatebook, null);
		// The constructor stores itself as the view's tag, which the next line reads back.
		new ViewHolder(view);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.setDateToView(getItem(position));
		// After binding, the row's tag holds the Book, not the holder.
		view.setTag(getItem(position));
		return view;
	}

	@Override
	public ArrayList<Book> getArrayList() {
		return super.getArrayList();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	class ViewHolder {
		protected ImageView Cover;
		protected TextView BookName;
		protected TextView Author;
		protected TextView Publisher;
		protected TextView LastUpDateTime;
		protected TextView Status;

		public ViewHolder(View view) {
			Cover = (ImageView) view.findViewById(R.id.Cover);
			BookName = (TextView) view.findViewById(R.id.BookName);
			Author = (TextView) view.findViewById(R.id.Author);
			LastUpDateTime = (TextView) view
					.findViewById(R.id.LastUpdateTime);
			Status = (TextView) view.findViewById(R.id.Status);

			view.setTag(this);
		}

		/**
		 * Every field is set inside its own try block, so a failure on one field, such as a null
		 * value, does not stop the others from being filled.
		 */
		public void setDateToView(Book book) {

			try {
				ImageLoader.getInstance().displayImage(book.getCover(), Cover,
						MyApplicationUtil.getImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				BookName.setText(book.getBookName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Author.setText(book.getAuthor());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Keeps only the first ten characters of the update time. A shorter or null value
				// throws, is caught, and leaves the text as inflated.
				LastUpDateTime.setText("最后完善资料时间: "
						+ book.getLastUpdateTime().subSequence(0, 10));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				String temp = null;
				// Statuses "0", "1" and "2" each set a text colour, a rounded background and a
				// label. Any other value leaves temp null, so the badge text is cleared. A null
				// status throws in the switch and is caught.
				switch (book.getStatus()) {
				case "0":
					Status.setTextColor(MyApplicationUtil
							.getColor(R.color.app_maincolor));
					Status.setBackground(mActivity.getResources().getDrawable(
							R.drawable.background_textview_circornergreen));
					temp = "已审核";
					break;
				case "1":
					Status.setTextColor(MyApplicationUtil
							.getColor(R.color.txt_notice_v2));
					Status.setBackground(mActivity.getResources().getDrawable(
							R.drawable.background_textview_circornergray));
					temp = "审核中";
					break;
				case "2":
					Status.setTextColor(Color.RED);
					Status.setBackground(mActivity.getResources().getDrawable(
							R.drawable.background_textview_circornerred));
					temp = "未通过";
					break;
				}
				Status.setText(temp);
				// The padding is set after the background, because setting a background can
				// replace a view's padding. Five dp is converted to pixels for the current screen.
				int padding = MyApplicationUtil.dp2px(5);
				Status.setPadding(padding, padding, padding, padding);
				Status.setOnClickListener(null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
