/*
 * Grid adapter that shows book-digest images as square ImageViews, three per row, sized from the
 * screen width and loaded through Universal Image Loader.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.bean.BookDigestImageUrls;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

public class BaseAdapter_FeimangFanshu extends MyBaseAdapter<BookDigestImageUrls.ImageUrl> {
	public int columnWidth;

	public BaseAdapter_FeimangFanshu(Activity context) {
		super(context);
		// Takes four 6dp gaps from the screen width, splits the rest into three columns and adds
		// 10px. For example, at 1080px and 3x density: (1080 - 72) / 3 + 10 = 346.
		columnWidth = (MyApplicationUtil.getScreenWidth()-MyApplicationUtil.dp2px(6)*4)/3 + 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
			// Padding is in raw pixels: 10 on the left and 5 on top, inside the square cell.
			imageView.setPadding(10, 5, 0, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		// Asks MyImageUrlUtils for size variant 1 of the image URL. A recycled view simply gets
		// the new image.
		ImageLoader.getInstance().displayImage(MyImageUrlUtils.getURLBySize(getItem(position).getImageUrl(), 1), imageView, MyApplicationUtil.getImageOptions());
		return imageView;
	}
}
