/*
 * Shows book search results with the title, the cover and one line that joins author, publisher
 * and publication date. Each getView call looks up the row's views afresh and starts an image load
 * whose listener callbacks are all empty.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 拍书搜索书籍adater
 */
public class BaseAdapter_TakeSearch extends MyBaseAdapter<Book>
{

	public BaseAdapter_TakeSearch(Activity activity)
	{
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{

			convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_attentionpeople, null);

		}

		// 书名称
		TextView BookName = (TextView) convertView.findViewById(R.id.BookName);

		BookName.setText(getItem(position).getBookName());

		// 封面
		ImageView Cover = (ImageView) convertView.findViewById(R.id.Cover);

		// 设置封面
		ImageLoader.getInstance().displayImage(getItem(position).getCover() + "", Cover, MyApplicationUtil.getImageOptions(), new ImageLoadingListener()
		{

			// None of the four callbacks acts on the load's outcome; the URI passed above is
			// getCover() plus "", which turns a null cover into the text "null".
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}

		});

		// 作者 / 出版社 / 出版日期
		TextView Author = (TextView) convertView.findViewById(R.id.Author);

		try
		{

			// Empty or null parts are skipped, and " / " goes only between parts that are present:
			// with an author and a publisher but no dates, the line reads "author / publisher".
			StringBuilder builder = new StringBuilder();

			if (!TextUtils.isEmpty(getItem(position).getAuthor()))
			{

				builder.append(getItem(position).getAuthor());

			}

			if (!TextUtils.isEmpty(getItem(position).getPublisher()))
			{
				if (!TextUtils.isEmpty(builder))
				{
					builder.append(" / ");
				}
				builder.append(getItem(position).getPublisher());
			}

			// PubDate is used as it stands; PubDateTime is the fallback, used only when PubDate is
			// empty.
			if (!TextUtils.isEmpty(getItem(position).getPubDate()))
			{

				if (!TextUtils.isEmpty(builder))
				{
					builder.append(" / ");
				}

				builder.append(getItem(position).getPubDate());

			}
			else if (!TextUtils.isEmpty(getItem(position).getPubDateTime()))
			{

				if (!TextUtils.isEmpty(builder))
				{
					builder.append(" / ");
				}
				String date = getItem(position).getPubDateTime();

				// yyyyMMdd 格式转为 yyyy-MM-dd
				if (date.length() >= 4)
				{
					// Worked cases: "20150301" gives "2015-03-01", "201503" gives "2015-03" and
					// "2015" gives "2015"; everything after index 6 is kept as the day part.
					builder.append(date.substring(0, 4));
					if (date.length() >= 6)
					{
						builder.append("-");
						builder.append(date.substring(4, 6));
						if (date.length() > 6)
						{
							builder.append("-");
							builder.append(date.substring(6));
						}
					}
				}

			}
			// Set only after the whole line is built; if anything above throws, the row keeps the
			// author text it showed before.
			Author.setText(builder);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

}
