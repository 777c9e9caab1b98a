/*
 * Lists book search results for QueryImportActivity and lets the user tick books for import and
 * assign them to shelves. Each row tags its selector and add-shelf views with its Book, so clicks
 * work on the Book object directly. Ticking builds or clears the book's PostUserBook and post
 * tags, depending on whether the activity already has a bookshelf. The add-shelf button records
 * the row in position_pressed and opens SelectMultiShelfActivity for a result; setTheBookPostTags
 * writes the tags it is given into that same item. notifyDataSetChanged also drives the empty view
 * and the pull-to-refresh mode.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.QueryImportActivity;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_QueryImport extends MyBaseAdapter<Book>
{

	public BaseAdapter_QueryImport(Activity activity)
	{
		super(activity);
	}

	public void clearData()
	{
		// Calls the base notifyDataSetChanged, so clearing leaves the empty view and pull mode
		// untouched; a null or empty list does nothing.
		if (getArrayList() != null && !getArrayList().isEmpty())
		{
			getArrayList().clear();
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Uses INVISIBLE rather than GONE for the empty view, so it keeps its layout space.
		if (getCount() == 0)
		{
			getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else
		{
			getActivity().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		}

		// The cast is inside try, so hosting this adapter in another activity only prints the
		// ClassCastException. Loading more from the end is allowed only while there are rows.
		try
		{
			QueryImportActivity activity = (QueryImportActivity) getActivity();
			if (getCount() > 0)
			{
				activity.getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else
			{
				activity.getPullRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setTheBookPostTags(PostUserBook mPostUserBook)

	{
		// Joins tag names, each followed by a space, e.g. tags A and B give "A B "; a null
		// PostUserBook leaves an empty string and clears the item's tags.
		String postTags = "";
		if (mPostUserBook != null)
		{

			ArrayList<Tag> mTags = mPostUserBook.getTags();
			for (Tag tags : mTags)
			{
				postTags = postTags + tags.getTagName() + " ";
			}
		}
		Log.e("点击条目的放入的书架setposttags", "postTags"+postTags+"postUserBook"+mPostUserBook);
		// Acts on the row recorded by the last add-shelf click; an index of -1 from indexOf would
		// throw here.
		this.getItem(position_pressed).setTags(mPostUserBook != null ? mPostUserBook.getTags() : null);
		this.getItem(position_pressed).setPostTags(postTags);
		this.getItem(position_pressed).setPostUserBook(mPostUserBook);
		Log.e("按压地方book的信息", "book" + (mPostUserBook != null ? mPostUserBook.getTags() : null)+"4444444"+this.getItem(position_pressed));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// 用于重用布局
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_queryimport, null);
			holder = new ViewHolder(convertView);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field is set in its own try, so one failing getter still leaves the other fields of
		// the row filled.
		try
		{
			ImageLoader.getInstance().displayImage(this.getItem(position).getCover(), holder.cover, MyApplicationUtil.getImageOptions());
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		try
		{
			holder.bookName.setText(this.getItem(position).getBookName());
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		try
		{
			holder.author.setText(this.getItem(position).getAuthor());
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		try
		{
			holder.publisher.setText(this.getItem(position).getPublisher());
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		try
		{
			// Cleared first so a recycled row drops the previous date. The separator is added only
			// when this row's publisher text, set just above, is non-empty: publisher X and date D
			// give "X / D", no publisher gives "D".
			holder.publishdate.setText("");
			if (this.getItem(position).getPubDate() != null)
			{
				if (holder.publisher.getText().length() > 0)
				{
					holder.publishdate.setText(" / " + this.getItem(position).getPubDate());
				} else
					holder.publishdate.setText(this.getItem(position).getPubDate());
			}
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		// 设置放入的书架
		try
		{
			// Both tagged views carry the Book itself, which onClick reads back instead of a
			// position.
			holder.addshelf.setTag(getItem(position));
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		try
		{
			holder.postTags.setText(this.getItem(position).getPostTags());
		} catch (Exception e)
		{

			e.printStackTrace();
		}
		{
			// 是否是选择
			try
			{
				holder.selector.setSelected(this.getItem(position).isSelected());
				holder.selector.setTag(getItem(position));
			} catch (Exception e)
			{

				e.printStackTrace();
			}
		}

		return convertView;

	}

	// 用于重用布局的内部防hi
	class ViewHolder implements View.OnClickListener
	{
		private ImageView cover;
		private TextView bookName, author, publisher, publishdate, postTags;
		private ImageView selector;
		private View addshelf;

		public ViewHolder(View v)
		{
			cover = (ImageView) v.findViewById(R.id.Cover);
			bookName = (TextView) v.findViewById(R.id.BookName);
			author = (TextView) v.findViewById(R.id.Author);
			publisher = (TextView) v.findViewById(R.id.Publisher);
			publishdate = (TextView) v.findViewById(R.id.PublishDate);
			addshelf = v.findViewById(R.id.getView_Addshelf);

			postTags = (TextView) v.findViewById(R.id.postTags);
			selector = (ImageView) v.findViewById(R.id.selector);

			selector.setOnClickListener(this);
			addshelf.setOnClickListener(this);
			// Gives the row's root view a fixed id so onClick can tell a tap on it from taps on
			// the selector or add-shelf views.
			v.setId(R.id.imageView_total);

			v.setTag(this);

		}

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.imageView_total:
			{
				{
					// Reads the book from the selector's tag, then flips the view state and the
					// book flag together, so the row stays correct after it is bound again.
					Book book = (Book) selector.getTag();
					if(selector.isSelected()){
						selector.setSelected(false);
						book.setSelected(false);
						clearBookInfo(book);
					}else {
						selector.setSelected(true);
						book.setSelected(true);
						setBookPostInfo(book);
					}
					BaseAdapter_QueryImport.this.notifyDataSetChanged();
				}
				break;
			}
			case R.id.selector:

				Book book = (Book) selector.getTag();
				if (selector.isSelected())
				{
					selector.setSelected(false);
					book.setSelected(false);
					clearBookInfo(book);
				} else
				{
					selector.setSelected(true);
					book.setSelected(true);
					setBookPostInfo(book);
				}
				// Refreshes the rows and, through the override, the empty view and pull mode.
				BaseAdapter_QueryImport.this.notifyDataSetChanged();
				break;

			// 得到书架的选择

			case R.id.getView_Addshelf:
			{

				// indexOf matches the Book object held in the list; position_pressed is the index
				// setTheBookPostTags writes to, and it is -1 if the book is no longer in the list.
				position_pressed = getArrayList().indexOf(v.getTag());// 这个方法可以找到这条数据再集合中适应的位置
				Intent intent = new Intent(getActivity(), SelectMultiShelfActivity.class);
				intent.putExtra("extra", (Book) v.getTag());
				// The view id doubles as the request code, so the activity can match the result to
				// this button.
				getActivity().startActivityForResult(intent, R.id.getView_Addshelf);

				break;
			}
			default:
				break;
			}

		}

		/**
		 * Clears post tags and PostUserBook when the activity has a bookshelf, or when the post
		 * tags are the very same string object as the default label, because == compares
		 * references; any other value is kept.
		 */
		private void clearBookInfo(Book book)
		{
			if (book.getPostTags() == "未分类" || ((QueryImportActivity) getActivity()).getBookShelf() != null)
			{
				book.setPostTags("");
				book.setPostUserBook(null);

			}
		}

		/**
		 * Builds a PostUserBook from the book's id, status and seq. With a bookshelf in the
		 * activity, a single tag is made from it, with both TagID and UTID taken from the shelf's
		 * UTID, and attached to both objects. Without one, the default label and PostUserBook are
		 * set only when the book has no post tags yet, so tags chosen earlier through add-shelf
		 * are kept.
		 */
		public void setBookPostInfo(Book book)
		{
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());
			if (((QueryImportActivity) getActivity()).getBookShelf() != null)
			{

				Bookshelf mBookshelf = ((QueryImportActivity) getActivity()).getBookShelf();
				ArrayList<Tag> tags = new ArrayList<Tag>();
				Tag tag = new Tag();
				tag.setTagID(mBookshelf.getUTID());
				tag.setUTID(mBookshelf.getUTID());
				tag.setTagName(mBookshelf.getTagName());
				tags.add(tag);
				postUserBook.setTags(tags);
				book.setTags(tags);
				book.setPostTags(mBookshelf.getTagName());
				book.setPostUserBook(postUserBook);
			}
			else
			{
				if (book.getPostTags() == null || book.getPostTags() == "")
				{
					book.setPostTags("未分类");
					book.setPostUserBook(postUserBook);
				}
			}

		}
	}

	/**
	 * Row of the last add-shelf click, shared between the holders and setTheBookPostTags.
	 */
	private int position_pressed;
}
