/*
 * Shows scanned books in states given by `getIsRepeat()`. States "0" and "3" get an add-to-shelf
 * button and a check box, "1" shows a repeat-import marker, and "2" is labelled as unrecognized.
 * "3" rows also show a header with the ISBN and the number of list entries sharing it. Tapping
 * add-to-shelf stores the row in `position_pressed` and starts `SelectMultiShelfActivity` for a
 * result. `setBookPostTags` then writes the returned `PostUserBook` and its tag names into that
 * book, so it belongs after the result arrives. Every refresh calls the host's `count()`.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.ScanResultsPageActivity;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_ScanResults extends MyBaseAdapter<Book> {
	/**
	 * Index of the book whose add-to-shelf button was last tapped; `setBookPostTags` writes to
	 * this index.
	 */
	private int position_pressed;
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		try {
			((ScanResultsPageActivity)getActivity()).count();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	public BaseAdapter_ScanResults(Activity context) {
		super(context);
	}
	
	public void setBookPostTags(PostUserBook postUserBook) {
		// Tag names are joined with a space after each, so tags A and B give "A B ". A null
		// argument gives an empty tag string and stores null as the post info.
		StringBuilder postTags = new StringBuilder();
		if (postUserBook != null) {
			ArrayList<Tag> tags = postUserBook.getTags();
			for (int i = 0; i < tags.size(); i++) {
				postTags.append(tags.get(i).getTagName());
				postTags.append(" ");
			}
		}
		
		getItem(position_pressed).setPostTags(postTags.toString());
		getItem(position_pressed).setPostUserBook(postUserBook);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_scanresults, null);
			holder=new ViewHolder(convertView);
		}
		holder=(ViewHolder) convertView.getTag();
		holder.setBookInfoToView(position);
		return convertView;
	}

	public class ViewHolder implements OnClickListener{

		private ImageView cover;
		private TextView bookName;
		private View addshelf;
		private TextView postTags;
		private ImageView chooseBox;
		private TextView itemtitle;
		private View repeat_import;
		private FrameLayout content;
		
		public ViewHolder(View view) {
			cover=(ImageView) view.findViewById(R.id.Cover);
			bookName=(TextView) view.findViewById(R.id.BookName);
			addshelf=view.findViewById(R.id.getView_Addshelf);
			addshelf.setOnClickListener(this);
			postTags=(TextView) view.findViewById(R.id.postTags);
			chooseBox=(ImageView) view.findViewById(R.id.chooseBox);
			chooseBox.setOnClickListener(this);			
			itemtitle=(TextView) view.findViewById(R.id.itemtitle);
			repeat_import=view.findViewById(R.id.repeat_import);
			content=(FrameLayout) view.findViewById(R.id.content);
			
			view.setTag(this);
		}

		public ViewHolder() {
		}

		public void setBookInfoToView(int position) {
			Book book=getItem(position);
			// `getIsRepeat()` must be non-null, because its value is compared with `equals`.
			repeat_import.setVisibility(book.getIsRepeat().equals("1")?View.VISIBLE:View.GONE);
			ImageLoader.getInstance().displayImage(getItem(position).getCover(), cover, MyApplicationUtil.getImageOptions());
			bookName.setText(book.getIsRepeat().equals("2")?"未识别图书":book.getBookName());
			switch (book.getIsRepeat()) {
			case "0":
			case "3":
				// The `Book` is stored as the view tag, so `onClick` finds its book without a
				// position.
				addshelf.setTag(book);
				addshelf.setVisibility(View.VISIBLE);
				chooseBox.setVisibility(View.VISIBLE);
				chooseBox.setSelected(book.isSelected());
				chooseBox.setTag(book);
				break;
			case "1":
			case "2":
				addshelf.setVisibility(View.GONE);
				chooseBox.setVisibility(View.GONE);
				break;
			default:				
				break;
			}
			postTags.setText(book.getPostTags());
			itemtitle.setVisibility(book.getIsRepeat().equals("3")?View.VISIBLE:View.GONE);
			// The header reads ISBN, "扫描出", count, "本书". For a 13-character ISBN and count 2, the
			// 19-character text colors 0–13 (the ISBN) and 16–17 (the count), skipping the 3 and 2
			// fixed characters.
			if (itemtitle.getVisibility()==View.VISIBLE) {
				SpannableString ss = new SpannableString(String.format("%s扫描出%d本书", book.getISBN(),getBookCountByISBN(book.getISBN())));
				ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor)), 0, book.getISBN().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.actionsheet_blue)), book.getISBN().length() + 3, ss.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				itemtitle.setText(ss);
			}

			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) content.getLayoutParams();
			// A 6dp bottom margin goes where the next entry's ISBN differs, and 1dp inside a group
			// and on the last row. For ISBNs A, A, B, rows 0, 1 and 2 get 1, 6 and 1dp.
			if (position!=getCount()-1&&!book.getISBN().equals(getItem(position+1).getISBN())) {
				lp.setMargins(0, 0, 0, MyApplicationUtil.dp2px(6));
			}else {
				lp.setMargins(0, 0, 0, MyApplicationUtil.dp2px(1));				
			}
			content.setLayoutParams(lp);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getView_Addshelf:
				// `indexOf` finds the tagged `Book` by equality, giving the index
				// `setBookPostTags` later writes to.
				position_pressed = getArrayList().indexOf(v.getTag());
				Intent intent_selectmultishelf = new Intent(getActivity(),SelectMultiShelfActivity.class);
				intent_selectmultishelf.putExtra("extra", (Book)v.getTag());
				// The button's view id doubles as the request code, so the activity can tell this
				// result apart.
				getActivity().startActivityForResult(intent_selectmultishelf, R.id.getView_Addshelf);
				break;
			case R.id.chooseBox:
				Book book = (Book) v.getTag();
				// The view and the `Book` flag toggle together, so the redraw after
				// `notifyDataSetChanged` matches.
				if (v.isSelected()) {
					v.setSelected(false);
					book.setSelected(false);
				}else {
					v.setSelected(true);
					book.setSelected(true);
					// Only selecting fills default post info; deselecting leaves the book's
					// earlier post info in place.
					setBookPostInfo(book);
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
		public void setBookPostInfo(Book book) {
			// The default post info copies ID, status and seq from the book, and sets the tag text
			// to "未分类".
			PostUserBook postUserBook = new PostUserBook();
			postUserBook.setBookID(book.getBookID());
			postUserBook.setUserBookStatus(book.getUserBookStatus());
			postUserBook.setSeq(book.getSeq());
			book.setPostTags("未分类");
			book.setPostUserBook(postUserBook);
		}
		
	}
	
	// 根据isbn查询数量
	private int getBookCountByISBN(String isbn) {
		int Count = 0;
		for (Book book : getArrayList()) {
			if (book.getISBN().equals(isbn)) {
				Count++;
			}
		}
		return Count;
	}
	// 获取识别的图书数量
	public int getDiscernCount() {
		// Counts entries not marked "2", which is every recognized book, including duplicates.
		int result =0;
		for (int i = 0; i < getCount(); i++) {
			Book book = getItem(i);
			if (!book.getIsRepeat().equals("2")) {
				result++;
			}
		}
		return result;
	}
}
