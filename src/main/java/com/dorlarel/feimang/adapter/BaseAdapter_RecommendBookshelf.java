/*
 * Turns a list of book recommendations into rows showing cover, title, author, publisher, date and
 * a colored recommendation line; each `BookRefer` carries a `Book` and the recommendation text. A
 * row click opens `BookDetailActivity` with the `Book` when selection is off. When selection is
 * on, the click toggles that `Book`'s selected flag, which `getSelectedBooks` reads and
 * `clearSelection` resets. Selection state is kept on the `Book` objects, not in the adapter.
 * `notifyDataSetChanged` also shows or hides the activity's `R.id.empty` view, depending on
 * whether the list is empty.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.bean.BookReferrers.BookRefer;
import com.dorlarel.feimang.fragment.BookRecommendDialogFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_RecommendBookshelf extends MyBaseAdapter<BookRefer> {
	/**
	 * Drawable for each row's selection image; a new value from `setSelector` shows up on the next
	 * bind.
	 */
	private int mSelector = R.drawable.itemview_selection;
	/**
	 * When false, the selection image is hidden and a row click opens the detail screen instead of
	 * toggling.
	 */
	private boolean mSelectable;
	public BaseAdapter_RecommendBookshelf(Activity activity) {
		super(activity);
	}
	/**
	 * 设置选择按钮的图片资源
	 * 
	 * @param sel
	 */
	public void setSelector(int sel) {
		mSelector = sel;
	}
	public void setSelectable(boolean mShowSelect) {
		this.mSelectable=mShowSelect;
	}
	public boolean isSelectable() {
		return mSelectable;
	}
	/**
	 * Clears the selected flag on every item's `Book`, then refreshes so each visible selection
	 * image redraws unselected.
	 */
	public void clearSelection() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).getBook().setSelected(false);
		}
		notifyDataSetChanged();
	}
	/**
	 * Collects the `BookRefer` wrappers, not the bare `Book`s, whose `Book` is selected, keeping
	 * list order; the list is empty when nothing is selected.
	 */
	public ArrayList<BookReferrers.BookRefer> getSelectedBooks() {
		ArrayList<BookRefer> list_Book = new ArrayList<BookRefer>();
		for (int i = 0; i < getCount(); i++) {
			Book book = getItem(i).getBook();
			if (book.isSelected()) {
				list_Book.add(getItem(i));
			}
		}
		return list_Book;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		try {
			// `super` runs first, so the list refreshes even when the activity has no `R.id.empty`
			// view; in that case `setVisibility` on the null lookup result throws, and the
			// exception is caught and printed.
			mActivity.findViewById(R.id.empty).setVisibility(getArrayList().isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		};
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder Holder;
		// A fresh row gets a `ViewHolder`, which tags itself onto the view; a recycled row gets
		// its holder back through `getTag`.
		if (convertView == null) {
			convertView=mActivity.getLayoutInflater().inflate(R.layout.getview_removefavoritebook2, null);
			Holder=new ViewHolder(convertView);
		}else {
			Holder=(ViewHolder) convertView.getTag();
		}
		Holder.setDataToView(position);
		return convertView;
	}
	class ViewHolder implements OnClickListener{
		private ImageView mIV_BookCover, mView_Selection;
		private TextView mTV_BookName, mTV_Author, mTV_Publisher, mTV_PublishDate;
		private TextView mTV_Describe;
		/**
		 * Position from the most recent bind; `onClick` fetches its item by this value, so it is
		 * rewritten on every bind as recycled rows move.
		 */
		private int mInt_Position;
		
		public ViewHolder(View v) {
			mView_Selection=(ImageView) v.findViewById(R.id.selection);
			mIV_BookCover=(ImageView) v.findViewById(R.id.Cover);
			mTV_BookName=(TextView) v.findViewById(R.id.BookName);
			mTV_Author=(TextView) v.findViewById(R.id.Author);
			mTV_Describe=(TextView) v.findViewById(R.id.text_describe);
			mTV_Publisher=(TextView) v.findViewById(R.id.Publisher);
			mTV_PublishDate=(TextView) v.findViewById(R.id.PublishDate);
			v.setTag(this);
			v.setId(R.id.item_total);
			v.setOnClickListener(this);
		}
		
		public void setDataToView(int position) {
			BookRefer data=getItem(position);
			Book book=data.getBook();
			mInt_Position=position;
			
			mView_Selection.setImageResource(mSelector);
			// Visibility is set in both branches because a recycled row keeps whatever state its
			// previous item left.
			if (mSelectable) {
				mView_Selection.setVisibility(View.VISIBLE);
				mView_Selection.setSelected(book.isSelected());
			} else
				mView_Selection.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(book.getCover(), mIV_BookCover, MyApplicationUtil.getImageOptions());
			
			mTV_BookName.setText(book.getBookName());
			mTV_Author.setText(book.getAuthor());
			mTV_Publisher.setText(book.getPublisher());
			mTV_PublishDate.setText(book.getPubDate());
			SpannableStringBuilder ssb = new SpannableStringBuilder("推荐语:");
			ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor)), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (TextUtils.isEmpty(data.getRecommendcontent())) {
				ssb.append("暂无推荐语");
				// Starting at length minus 5 covers exactly the five placeholder characters just
				// appended, so only the placeholder is gray.
				ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.txt_gray_v2)), ssb.length() - 5, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				mTV_Describe.setText("暂无推荐语");
			} else {
				// The label span is exclusive at its end, so text appended after it takes no
				// color; the recommendation shows in the view's default color.
				ssb.append("\r");
				ssb.append(data.getRecommendcontent());
			}
			mTV_Describe.setText(ssb);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_total: {
				BookRefer itemBookRefer=getItem(mInt_Position);
				Book itemBook = itemBookRefer.getBook();
				// With selection off, the `Book` itself, not its `BookRefer`, is passed to the
				// detail screen under the key "extra".
				if (!mSelectable) {
					Intent intent = new Intent(mActivity,BookDetailActivity.class);
					intent.putExtra("extra", itemBook);
					getActivity().startActivity(intent);
				} else {
						// Toggling happens only inside `RecommendBookshelfActivity`; under any
						// other host a click in selectable mode does nothing.
						if (getActivity() instanceof RecommendBookshelfActivity) {
							itemBook.setSelected(!itemBook.isSelected());
							RecommendBookshelfActivity act = ((RecommendBookshelfActivity) getActivity());
							switch (act.getMode()) {
							// In mode 2, selecting a book (but not deselecting it) opens the
							// recommendation dialog for that `BookRefer`; other modes only toggle
							// the flag.
							case 2:
								if (itemBook.isSelected()) {
									BookRecommendDialogFragment frag = new BookRecommendDialogFragment(itemBookRefer);
									frag.show(act.getFragmentManager(), "BookRecommendModify");
								}
								break;
							default:
								break;
							}
							// The refresh redraws the selection images from the toggled flags.
							notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
