/*
 * Adapter for the Taoshu tab tags, shared by two screens. In TaoshuActivity a tap adds a tag to
 * the multi-select list or takes it out. In TaoshuAddTabTagActivity a tap picks the current tag,
 * adds a recommended tag, or in delete mode hands a tag back to the recommendations. Which of
 * these happens, and how the row is styled, is decided by an instanceof check on the host activity
 * together with the two flags set by setBelongToMe and setDeletable. Each ViewHolder keeps the
 * position it was last bound to, so its click handler reads the item the row now shows.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.TaoshuActivity;
import com.dorlarel.feimang.activity.TaoshuAddTabTagActivity;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BaseAdapter_EditTaoshuTab extends MyBaseAdapter<TaoshuTabTag> implements ListAdapter {
	private boolean displayDelTag = false; // 是否显示删除按钮
	/**
	 * Whether the list holds the user's own tags. In TaoshuAddTabTagActivity it decides whether a
	 * tap adds a recommended tag or selects or removes one of the user's own tags.
	 */
	private boolean isMyTaoshuTab=false;

	// 多选已选中TaoshuTabTag
	private ArrayList<TaoshuTabTag> mSelectedItem = new ArrayList<TaoshuTabTag>();

	public BaseAdapter_EditTaoshuTab(Activity context) {
		super(context);
	}

	/**
	 * Returns the field itself, so callers see later clicks, and any change they make alters the
	 * adapter's selection.
	 */
	public synchronized ArrayList<TaoshuTabTag> getSelectedItems() {
		return mSelectedItem;
	}

	/**
	 * Neither setter refreshes the rows, so a new flag shows only after the rows are bound again.
	 */
	public void setBelongToMe(boolean isMyTagTagList){
		this.isMyTaoshuTab=isMyTagTagList;
	}
	/**
	 * 设置item是否删除自定义标签
	 * 
	 * @param deletable 是否显示删除按钮
	 */
	public void setDeletable(boolean deletable) {
		displayDelTag = deletable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder as the tag. Binding always goes through
		// setDataToView, which refreshes the stored position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.textview_taoshutagitem, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setDataToView(position);
		return convertView;
	}

	@Override
	public void setArrayList(ArrayList<TaoshuTabTag> arrayList) {
		super.setArrayList(arrayList);
	}

	class ViewHolder implements View.OnClickListener {
		private int Position;
		private TextView TabTagName;
		private ImageView Cancel;

		/**
		 * Looks up both views, sends both of their clicks to this holder and stores the holder as
		 * the view's tag. The cast to FrameLayout.LayoutParams needs the text view's layout params
		 * to be FrameLayout ones.
		 */
		public ViewHolder(View v) {
			TabTagName = (TextView) v.findViewById(R.id.itemtag_textview);
			Cancel = (ImageView) v.findViewById(R.id.cancel);
			TabTagName.setOnClickListener(this);
			Cancel.setOnClickListener(this);
			if (getActivity() instanceof TaoshuActivity) {
				TabTagName.setTextSize(12);
				TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.black));
				FrameLayout.LayoutParams layoutparams= (FrameLayout.LayoutParams) TabTagName.getLayoutParams();
				layoutparams.setMargins(MyApplicationUtil.dp2px(2), MyApplicationUtil.dp2px(4), MyApplicationUtil.dp2px(2), MyApplicationUtil.dp2px(4));
				TabTagName.setLayoutParams(layoutparams);
				TabTagName.setBackgroundResource(R.drawable.background_textview_white_grey);
			} else {
				TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.black));
			}
			v.setTag(this);
		}

		private void setDataToView(int position) {
			// Stored so that onClick, which runs later, resolves the item this possibly recycled
			// row now shows.
			this.Position = position;
			final TaoshuTabTag tabTag = getItem(position);
			String tagName = tabTag.getRtname();
			// When the tag has no rtname, the name falls back to the user relation's free tag
			// name.
			if (TextUtils.isEmpty(tagName)) {
				tagName = tabTag.getUserrel().getFreeTagName();
			}
			TabTagName.setText(tagName);
			if (getActivity() instanceof TaoshuAddTabTagActivity){
				TaoshuAddTabTagActivity act= (TaoshuAddTabTagActivity) getActivity();
				// Highlights the tag the add-tag screen has as current. Every other row is reset
				// to black, which matters because rows are reused.
				if (tabTag.equals(act.getCurrentTabTag())){
					TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
				}else {
					TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.black));
				}
			}
			if (getActivity() instanceof TaoshuActivity) {
				// Restores the selection from mSelectedItem, since a recycled row may still carry
				// the selected flag of another tag.
				boolean selected = mSelectedItem.contains(tabTag);
				TabTagName.setSelected(selected);
				TabTagName.setTextColor(MyApplicationUtil.getColor(selected ? R.color.app_maincolor : R.color.black));
			}
			// Positions 0 to 3 never show the delete icon. For example, position 4 shows it only
			// while delete mode is on.
			Cancel.setVisibility(position > 3 && displayDelTag ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel: // 删除按钮
				// The delete icon hands the tag back only on the add-tag screen and for the user's
				// own tags. The list is refreshed in every case.
				if (mActivity instanceof TaoshuAddTabTagActivity && isMyTaoshuTab){
					((TaoshuAddTabTagActivity)mActivity).returnTabTagToRec(BaseAdapter_EditTaoshuTab.this.getItem(Position));
				}
				BaseAdapter_EditTaoshuTab.this.notifyDataSetChanged();
				break;
			case R.id.itemtag_textview: // 标签
				final TaoshuTabTag clickedTag = getItem(Position);
				// Every screen except TaoshuActivity takes this branch, and so does TaoshuActivity
				// in delete mode. None of these reaches the multi-select toggle below.
				if (displayDelTag || !(mActivity instanceof TaoshuActivity)) {
					if (mActivity instanceof TaoshuAddTabTagActivity){
						// Tags that are not the user's are recommendations: tapping one adds it
						// and stops.
						if (!isMyTaoshuTab){
							((TaoshuAddTabTagActivity) mActivity).addTabTagFromRec(clickedTag);
							return;
						}
						if (displayDelTag) { // 删除状态：标签只能删除，不能选中
							// In delete mode only tags with rttype 2 are handed back. A tap on any
							// other type does nothing.
							if (clickedTag.getRttype() == 2) {
								((TaoshuAddTabTagActivity)mActivity).returnTabTagToRec(clickedTag);
							}
							return;
						}
						TaoshuAddTabTagActivity act= (TaoshuAddTabTagActivity) getActivity();
						// Records the chosen tag on the activity before leaving it with
						// onBackPressed.
						act.setCurrentTabTag(clickedTag);
						act.onBackPressed();
					}
					return;
				}

				// The view's selected flag decides whether this tap removes or adds the tag. The
				// text color and mSelectedItem are updated to match.
				if (v.isSelected()) { // 多选状态：已选中
					v.setSelected(false);
					TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.black));
					mSelectedItem.remove(clickedTag);
				} else { // 多选状态：未选中
					v.setSelected(true);
					TabTagName.setTextColor(MyApplicationUtil.getColor(R.color.app_maincolor));
					mSelectedItem.add(clickedTag);
				}
				break;
			}
		}
	}

}
