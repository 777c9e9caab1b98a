/*
 * Serves a replaceable list of TaoshuFragment pages to a pager. A null list means no pages.
 */
package com.dorlarel.feimang.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorlarel.feimang.fragment.TaoshuFragment;

import java.util.ArrayList;

public class FragmentPagerAdapter_Taoshu extends FragmentPagerAdapter {

	private ArrayList<TaoshuFragment> mData;

	public FragmentPagerAdapter_Taoshu(FragmentManager fm,
			ArrayList<TaoshuFragment> f_list) {
		super(fm);
		mData = f_list;
	}

	/**
	 * Leaves the list null, so the pager shows no pages until setData is called.
	 */
	public FragmentPagerAdapter_Taoshu(FragmentManager fm) {
		super(fm);
	}

	public ArrayList<TaoshuFragment> getData() {
		return mData;
	}

	public void setData(ArrayList<TaoshuFragment> mFragments) {
		// Only swaps the list. The pager sees the new count only after notifyDataSetChanged.
		mData = mFragments;
	}

	@Override
	public TaoshuFragment getItem(int position) {
		// The null check matches getCount, which returns 0 when there is no list.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

}
