/*
 * Shows favorite books as cover-and-name rows, plus one trailing row from a separate layout that
 * contains an `addbook` view. `getCount` reports one more than the list size, `getItem` returns a
 * fresh empty `Book` for the trailing position, and `getView` picks the layout by comparing the
 * position with the list size.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

public class BaseAdapter_RemoveFavoriteBook extends MyBaseAdapter<Book> {

	public BaseAdapter_RemoveFavoriteBook(Activity context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		// The extra slot is the trailing row: 3 books give 4 rows, with positions 0–2 for books
		// and 3 for the trailing row; a null list gives just that one row.
		return this.getArrayList()==null?1:this.getArrayList().size()+1;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Book getItem(int position) {
		// The trailing position, or any position past the list, yields a new empty `Book` instead
		// of an index error.
		return position<this.getArrayList().size()?this.getArrayList().get(position):new Book();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position<getArrayList().size()) {
			// A recycled view may come from the other layout; only a view with `R.id.Cover` is
			// reused as a book row, otherwise a book row is inflated.
			if (convertView==null||convertView.findViewById(R.id.Cover)==null) {
				convertView=this.getActivity().getLayoutInflater().inflate(R.layout.getview_removefavoritebook, null);
			}
			// The selection indicator is reset to unselected on every bind.
			convertView.findViewById(R.id.selection).setSelected(false);
			TextView BookName=(TextView) convertView.findViewById(R.id.BookName);			
			BookName.setText(getItem(position).getBookName());
			// Appending "" always hands the loader a string; a null cover becomes the text "null".
			// The listener's callbacks do nothing.
			ImageLoader.getInstance().displayImage(getItem(position).getCover()+"",(ImageView)convertView.findViewById(R.id.Cover) , MyApplicationUtil.getImageOptions(),new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else {
			// The same reuse check for the trailing row, keyed on `R.id.addbook`.
			if (convertView==null||convertView.findViewById(R.id.addbook)==null) {
				convertView=this.getActivity().getLayoutInflater().inflate(R.layout.getview_removefavoritebook_empty, null);
			}
		}
		
		return convertView;
	}

}
