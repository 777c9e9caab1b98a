/*
 * Binds the user's own books to item_search_tagbook rows: cover, name, author, publishing info,
 * the shelf the book sits on, and a remark. Placeholders are used when the shelf name or remark is
 * empty. Paging is by 1-based record rows, from one past the loaded count across pageCount rows.
 * Each ViewHolder is stored as its row's tag and listens to clicks on both the row and the shelf
 * label. It routes them by view id to the book detail screen or to a bookshelf screen.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.util.MyApplicationUtil;

/**
 * 搜索自己的数据适配器
 * 
 */
public class BaseAdapter_SearchOwnWithPage extends MyBaseAdapter<Book> {

	public final int pageCount = 10;
	private boolean atLastPage;

	public BaseAdapter_SearchOwnWithPage(Activity mActivity) {
		super(mActivity);
	}

	public boolean isLastPage() {
		return atLastPage;
	}

	/**
	 * 获取开始位置记录行
	 * 
	 * @return
	 */
	public int getBeginRow() {
		// Rows are 1-based, so with 20 items loaded the next page starts at row 21.
		return getCount() + 1;
	}

	/**
	 * 获取结束位置记录行
	 * 
	 * @return
	 */
	public int getEndRow() {
		// With 20 items loaded this gives 21 + 10 - 1 = 30, an inclusive range of pageCount rows.
		return getBeginRow() + pageCount - 1;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.item_search_tagbook, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {

		private int position;

		private ImageView Cover;
		/**
		 * 书名
		 */
		private TextView BookName;
		/**
		 * 作者
		 */
		private TextView Author;
		/**
		 * 出版社和出版日期
		 */
		private TextView PublisherAndDate;
		/**
		 * 所属标签
		 */
		private TextView BelongingToTag;
		/**
		 * 备注
		 */
		private TextView Remark;

		public ViewHolder(View rootView) {
			Cover = (ImageView) rootView.findViewById(R.id.Cover);
			BookName = (TextView) rootView.findViewById(R.id.BookName);
			Author = (TextView) rootView.findViewById(R.id.Author);
			PublisherAndDate = (TextView) rootView.findViewById(R.id.PublishInfo);
			BelongingToTag = (TextView) rootView.findViewById(R.id.BookAccording);
			BelongingToTag.setOnClickListener(this);
			Remark = (TextView) rootView.findViewById(R.id.Remark);
			rootView.setTag(this);
			rootView.setOnClickListener(this);
		}

		public void setDataToView(int position) {
			this.position = position;
			Book book_Temp = getItem(position);
			// 设置内容
			// 设置书籍封面
			Drawable blankDrawable = getActivity().getResources().getDrawable(
					R.drawable.blankbook);
			// Setting the blank cover first keeps a recycled row from showing the previous book's
			// image while the new one loads.
			Cover.setImageDrawable(blankDrawable);// 先显示默认封面
			ImageLoader.getInstance().displayImage(
					book_Temp.getCover(), Cover,
					MyApplicationUtil.getImageOptions());
			// 设置书名、作者、出版社、出版日期
			BookName.setText(book_Temp.getBookName());
			Author.setText(book_Temp.getAuthor());
			PublisherAndDate.setText(book_Temp.getPublisherDate());
			//设置所在标签，标签名称为空时按未分类处理
			SpannableStringBuilder bulder=new SpannableStringBuilder();
			// The placeholder is written into the Book itself, so a later shelf click sees the
			// same tag name shown here.
			if(book_Temp.getTagName()==null||book_Temp.getTagName().isEmpty()){
				book_Temp.setTagName("未分类");
			}
			bulder.append(String.format("所在书架:%s", book_Temp.getTagName()));
			// The prefix "所在书架:" is five characters long, so starting the span at 5 colours only
			// the tag name in the app's main colour.
			bulder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_maincolor)), 5, bulder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			BelongingToTag.setText(bulder);
			// 备注
			String remark=book_Temp.getRemark();
			if(remark==null||remark.isEmpty()){
				Remark.setText("暂无备注");
			}else {
				Remark.setText(book_Temp.getRemark());
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A click whose view id is itemview_total opens the book at the position last bound to
			// this holder.
			case R.id.itemview_total:
				//打开书籍的详情页面
				Intent intent=new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("extra", getItem(position));
				getActivity().startActivity(intent);
				break;
			case R.id.BookAccording:
				//打开书架
				Book book = getItem(position);
				final Bookshelf mBookshelf=new Bookshelf();
				mBookshelf.setUTID(book.getUTID());
				mBookshelf.setTagName(book.getTagName());
				mBookshelf.setUserStudy(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy());
				// A UTID other than "0" opens that custom shelf. With "0", only the "未分类" tag
				// opens the unclassified shelf, and any other combination does nothing.
				if(!mBookshelf.getUTID().equals("0")){
					Intent intent_toCustomBookshelfActivity=new Intent(getActivity(), CustomBookshelfActivity.class);
					intent_toCustomBookshelfActivity.putExtra("extra", mBookshelf);
					getActivity().startActivity(intent_toCustomBookshelfActivity);
				}else if (mBookshelf.getTagName().equals("未分类")) {
					Intent intent_toUnclassifiedActivity=new Intent(getActivity(), UnclassifiedBookshelfActivity.class);
					intent_toUnclassifiedActivity.putExtra("extra", mBookshelf);
					getActivity().startActivity(intent_toUnclassifiedActivity);
				}
				break;
			}
		}
	}

}
