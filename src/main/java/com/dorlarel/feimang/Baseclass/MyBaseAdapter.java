/*
 * Generic adapter base that keeps its items in one ArrayList, which answers count, item and id
 * queries; subclasses get the inflater, activity and shared ImageLoader as protected fields.
 */
package com.dorlarel.feimang.Baseclass;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyBaseAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected Activity mActivity;
	protected ImageLoader mImageLoader;
	private ArrayList<T> mArrayList = new ArrayList<T>();

	public MyBaseAdapter(Activity activity) {
		super();
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
		mImageLoader = ImageLoader.getInstance();
	}

	public int getItemPosition(T bookBean) {
		return mArrayList.indexOf(bookBean);
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the end give null, so with three items getItem(3) is null.
		return mArrayList != null && position < getCount() ? mArrayList.get(position)
				: null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public ArrayList<T> getArrayList() {
		return mArrayList;
	}

	/**
	 * Appends in place without notifying observers, so call notifyDataSetChanged afterwards for a
	 * bound list to redraw.
	 */
	public void addArrayList(ArrayList<T> mArrayList) {
		this.mArrayList.addAll(mArrayList);
	}

	public void setArrayList(ArrayList<T> mArrayList) {
		// Keeps the caller's list itself, not a copy, so later edits to either one are shared.
		this.mArrayList = mArrayList;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
}
