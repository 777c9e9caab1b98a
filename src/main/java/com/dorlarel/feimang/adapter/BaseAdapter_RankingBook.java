/*
 * Lists the books of one ranking, each row showing a cover, title, author, intro, a photo badge
 * and a count line. The ranking's ID picks the suffix text for the count once, in the constructor,
 * and every row uses it. Rows reuse a ViewHolder that binds the data and, on click, opens
 * BookDetailActivity for its book.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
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
import com.dorlarel.feimang.bean.RankingBook;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

public class BaseAdapter_RankingBook extends MyBaseAdapter<Book>
{
	/**
	 * Suffix after the action count; it stays empty for ranking IDs other than 1 to 5, so only the
	 * number shows.
	 */
	private String Referres_str = "";

	public BaseAdapter_RankingBook(Activity activity, RankingBook mRanking)
	{
		super(activity);
		// Example: ID 2 with an action count of 12 gives "12人关注本书" in the referrers line.
		switch (mRanking.getRankingID())
		{
		case 1:
			Referres_str = "人收藏这本书";
			break;
		case 2:
			Referres_str = "人关注本书";
			break;
		case 3:
			Referres_str = "人分享了本书";
			break;
		case 4:
			Referres_str = "人发布了书拍";
			break;
		case 5:
			Referres_str = "人查看过本书";
			break;

		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// mInflater comes from the base adapter; the row is inflated with no parent, hence the
			// lint suppression above.
			convertView = mInflater.inflate(R.layout.getview_taoshubook, null);

			holder = new ViewHolder(convertView);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataToView(position);

		return convertView;
	}

	class ViewHolder implements View.OnClickListener
	{

		private ImageView BookCover;
		private TextView BookName, Author, Summary;
		private ImageView Icon_shield;
		private TextView Icon_New;
		private TextView Icon_Booktake;
		private TextView Icon_Generalization;
		private TextView Icon_HighCount;
		private TextView Icon_LowCount;
		private TextView Referrers;
		/**
		 * 获取当前行位置
		 */
		private int Position;

		public ViewHolder(View v)
		{
			BookCover = (ImageView) v.findViewById(R.id.Cover);
			BookName = (TextView) v.findViewById(R.id.BookName);
			Author = (TextView) v.findViewById(R.id.Author);
			Summary = (TextView) v.findViewById(R.id.Summary);
			Icon_shield = (ImageView) v.findViewById(R.id.icon_shield);
			// These badges are hidden once here and setDataToView never shows them, so recycled
			// rows keep them hidden.
			Icon_shield.setVisibility(View.GONE);
			Icon_New = (TextView) v.findViewById(R.id.icon_new);
			Icon_New.setVisibility(View.GONE);
			Icon_Booktake = (TextView) v.findViewById(R.id.icon_booktake);
			Icon_Generalization = (TextView) v.findViewById(R.id.icon_generalization);
			Icon_Generalization.setVisibility(View.GONE);
			Icon_HighCount = (TextView) v.findViewById(R.id.thumbsup);
			Icon_HighCount.setVisibility(View.GONE);
			Icon_LowCount = (TextView) v.findViewById(R.id.thumbsdown);
			Icon_LowCount.setVisibility(View.GONE);
			Referrers = (TextView) v.findViewById(R.id.referrers);

			// The whole row is clickable, with the holder as its listener.
			v.setOnClickListener(this);
			v.setTag(this);
		}

		protected void setDataToView(int position)
		{
			// Kept so onClick opens the book currently bound to this recycled row.
			this.Position = position;
			Book data = getItem(position);

			// Requests the medium-size cover URL.
			mImageLoader.displayImage(data.getCover(MyImageUrlUtils.Size.MEDIUM), BookCover, MyApplicationUtil.getImageOptions());

			BookName.setText(data.getBookName());

			Author.setText(data.getAuthor());

			Summary.setText(data.getBookIntro());
			// The photo badge shows only when the book's photo count is nonzero.
			Icon_Booktake.setVisibility(data.getPhotoCount() == 0 ? View.GONE : View.VISIBLE);
			Referrers.setText(String.format("%d%s", data.getActionCount(), Referres_str));
			
		}

		@Override
		public void onClick(View v)
		{
			// Passes the Book itself as the "extra" value, so Book must be Serializable or
			// Parcelable for putExtra to accept it.
			Activity activity = getActivity();
			Intent intent = new Intent(activity, BookDetailActivity.class);
			intent.putExtra("extra", getItem(Position));
			activity.startActivity(intent);
		}
	}
}
