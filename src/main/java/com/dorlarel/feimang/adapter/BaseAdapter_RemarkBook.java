/*
 * Lists `Book`s with a medium-size cover, bibliographic fields and a personal remark line. Tapping
 * the remark opens `BookRecommendDialogFragment` for that book when the host is
 * `BookRemarkActivity`. The remark line starts with a label in a set color and size. It then shows
 * either a gray prompt when no remark exists, or the remark in black. `notifyDataSetChanged`
 * toggles the activity's `R.id.empty` view by item count.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookRemarkActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.BookRecommendDialogFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

public class BaseAdapter_RemarkBook extends MyBaseAdapter<Book> {
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		try {
			// Emptiness is judged by `getCount()`; a missing empty view makes `setVisibility`
			// throw, which is caught after the list has already refreshed.
			getActivity().findViewById(R.id.empty).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	public BaseAdapter_RemarkBook(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder Holder=null;
		if (convertView==null) {
			convertView=mActivity.getLayoutInflater().inflate(R.layout.getview_removefavoritebook2, null);
			Holder=new ViewHolder(convertView);
		}
		// The holder is always read back from the tag; this works for fresh rows too, because the
		// constructor tags the view with itself.
		Holder=(ViewHolder) convertView.getTag();
		Holder.setDataToView(position);
		return convertView;
	}
	
	class ViewHolder implements OnClickListener{
		private ImageView BookCover;
		private TextView BookName,Author,Publisher,PubDate,Remark;
		/**
		 * Position of the most recent bind; `onClick` uses it to find the tapped book.
		 */
		private int Position;
		public ViewHolder(View v) {
			BookCover=(ImageView) v.findViewById(R.id.Cover);
			BookName=(TextView) v.findViewById(R.id.BookName);
			Author=(TextView) v.findViewById(R.id.Author);
			Publisher=(TextView) v.findViewById(R.id.Publisher);
			PubDate=(TextView) v.findViewById(R.id.PublishDate);
			Remark=(TextView) v.findViewById(R.id.text_describe);
			v.setTag(this);
		}
		public void setDataToView(int position) {
			Position=position;
			Book book=getItem(position);
			ImageLoader.getInstance().displayImage(book.getCover(MyImageUrlUtils.Size.MEDIUM), BookCover, MyApplicationUtil.getImageOptions());
			BookName.setText(book.getBookName());
			Author.setText(book.getAuthor());
			Publisher.setText(book.getPublisher());
			PubDate.setText(book.getPubDate());
			// The listener sits on the remark text only, not the whole row, so only taps on the
			// remark open the dialog.
			Remark.setOnClickListener(this);
			SpannableStringBuilder ssb = new SpannableStringBuilder("备注: ");
			// The fixed range 0 to 4 matches the four characters of the label including its
			// trailing space; changing the label text requires changing these indices.
			ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(MyApplicationUtil.dp2px(15)), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// `getBookRemark()` must be non-null for every bound book, since its remark is read
			// directly.
			if (TextUtils.isEmpty(book.getBookRemark().getRemark())) {
				ssb.append("点击添加本书的备注,他人无法查看~");
				// The body gets its own span starting at 4, because the label's exclusive-end span
				// does not stretch over appended text.
				ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.txt_gray_v2)), 4, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				ssb.append(book.getBookRemark().getRemark());
				ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.black)), 4, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			 
			Remark.setText(ssb);
		}
		
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.text_describe: {
				if (getActivity() instanceof BookRemarkActivity) {
					BookRemarkActivity act = ((BookRemarkActivity) getActivity());
					final Book b = getItem(Position);
					BookRecommendDialogFragment frag = new BookRecommendDialogFragment(b);
					final InputMethodManager imm = (InputMethodManager) BaseAdapter_RemarkBook.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					frag.show(act.getFragmentManager(), "BookRemarkModify");
					// After the dialog is shown, the book's selected flag is cleared.
					b.setSelected(false);
				}
			}
				break;
			default:
				break;
			}
		}
		
	}
}
