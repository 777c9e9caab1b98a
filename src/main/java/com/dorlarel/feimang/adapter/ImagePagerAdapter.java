/*
 * Feeds a ViewPager from a fixed array of views built by the caller. Page n is views[n]: it is
 * added to the pager when needed and removed when dropped, and the page object is the view itself.
 */
package com.dorlarel.feimang.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages made beforehand, one view per page.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private View[] mViews;

	public ImagePagerAdapter(View[] views) {
		mViews = views;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews[position]);
		return mViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
