/*
 * Pages through a list of image URLs, one zoomable GestureImageView per page. Each page is created
 * on demand, loads size variant 0 of its URL, and is given its position as its view id.
 * destroyItem uses that id to find the page to remove.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.dorlarel.feimang.util.MyImageUrlUtils;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

public class BasePagerAdapter_Images extends PagerAdapter {

	private ArrayList<String> mImage_Urls;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	Activity mActivity;

	public BasePagerAdapter_Images(Activity mActivity,
			ArrayList<String> mImage_Urls, int position) {
		this.mActivity = mActivity;
		this.mImage_Urls = mImage_Urls;
	}

	@Override
	public GestureImageView instantiateItem(ViewGroup container,
			final int position) {

		Log.i("franer", "position:" + position);
		// The URL list is read by index with no check, so position must be below the list size,
		// which getCount reports.
		String url = mImage_Urls.get(position);
		final GestureImageView tempView = new GestureImageView(mActivity);
		mImageLoader.displayImage(MyImageUrlUtils.getURLBySize(url, 0),
				tempView);

		// destroyItem relies on this id to find the page by its position.
		tempView.setId(position);
		container.addView(tempView);

		return tempView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Finds the page through the id set in instantiateItem, instead of using the object passed
		// in.
		View view = container.findViewById(position);
		container.removeView(view);
	}

	@Override
	public int getCount() {

		return mImage_Urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The key object for each page is the page view itself.
		return view == object;
	}

}
