/*
 * Shows StudyBook entries as rows that the user can select, and keeps the picked entries in one
 * list shared by all rows. getView inflates a row only when none is recycled, lets a ViewHolder
 * attach itself as the row's tag, then rebinds that holder to the requested position. Tapping a
 * row's select control toggles the bound item in the shared list, and getSelectedItems hands that
 * list out. notifyDataSetChanged also shows or hides the activity's empty view.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_TakeBookAtUser extends MyBaseAdapter<StudyBook>  {
	/**
	 * Kept per item, not per row view, so a recycled row still shows the right state for whatever
	 * item it is bound to.
	 */
	private ArrayList<StudyBook> mSelectedItems = new ArrayList<StudyBook>();

	public BaseAdapter_TakeBookAtUser(Activity activity) {
		super(activity);
	}

	/**
	 * 数据更新完成后，重新判断数据是否为空
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Looked up on every call; if the activity has no view with this id, nothing is toggled.
		View v = mActivity.findViewById(R.id.empty);
		if (v != null) {
			v.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 返回选中条目
	 */
	public ArrayList<StudyBook> getSelectedItems(){
		// Returns the live list, not a copy, so changes made by the caller also change which rows
		// show as selected.
		return mSelectedItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_takebook_atuser, null);
			// The constructor stores itself as the view's tag, which the next line reads back, so
			// no local variable is needed.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.setDataToView(position);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener{

		private int mPosition;
		private TextView mCounts,mNickName,mSignature;
		private ImageView mUserHead;
		private View mSelectState;
		
		public ViewHolder(View view) {
			mCounts = (TextView) view.findViewById(R.id.Counts);
			mUserHead = (ImageView) view.findViewById(R.id.roundHeadImage);
			mNickName = (TextView) view.findViewById(R.id.bookgraph);
			mSignature = (TextView) view.findViewById(R.id.Signature);
			mSelectState = view.findViewById(R.id.SelectState);
			view.setTag(this);
		}

		private void setDataToView(int position) {
			// Stored so the click handler, which runs later, fetches the item this recycled row
			// currently shows.
			mPosition=position;
			StudyBook sb = getItem(position);
			mCounts.setText(String.format("%s人关注 · %s个书架 · %s本书", sb.getFansCount(), sb.getTagCount(), sb.getBookCount()));
			ImageLoader.getInstance().displayImage(sb.getUserHead(), mUserHead, MyApplicationUtil.getUserImageOptionsBySex(sb.getSex()));
			mNickName.setText(sb.getNickName());
			mSignature.setText(sb.getSignature());
			// Restored from the shared list on every bind, because a reused view may still carry
			// the state of its previous item.
			mSelectState.setSelected(mSelectedItems.contains(sb));
			mSelectState.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.SelectState:
					changeSelectState(v);
					break;
			}
		}

		private void changeSelectState(View v) {
			StudyBook sb=getItem(mPosition);
			// Membership is tested with contains and changed with add or remove, so a second tap
			// on the same item undoes the first.
			if(!mSelectedItems.contains(sb)){
				v.setSelected(true);
				mSelectedItems.add(sb);
			}else{
				v.setSelected(false);
				mSelectedItems.remove(sb);
			}
		}
	}
}
