/*
 * Shows a list of book tags, one row per BookTag with its name, and switches two views in the host
 * activity so that the empty placeholder appears only when the list has no items. Rows are reused
 * through a ViewHolder kept in each row's tag. A bottom divider is drawn only under the last row.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookTag;

public class BaseAdapter_BookshelfManage extends MyBaseAdapter<BookTag> {

	public BaseAdapter_BookshelfManage(Activity activity) {
		super(activity);
	}

	
	/**
	 * The base refresh runs first so getCount sees the new list. With zero items the label is
	 * removed from the layout and the placeholder is shown. Otherwise the label shows and the
	 * placeholder is hidden but keeps its space.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(getCount()==0){
			getActivity().findViewById(R.id.label).setVisibility(View.GONE);
			getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}else{
			getActivity().findViewById(R.id.label).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public int getCount() {
		return (getArrayList() == null) ? 0 : getArrayList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public BookTag getItem(int position) {
		return getArrayList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.getview_bookshelfmanage, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_name.setText(getItem(position).getTagName());
		// With 5 tags only position 4 shows the divider; the else branch resets recycled rows to
		// invisible.
		if((position+1)==getCount()){
			//最后一行
			holder.divider_s.setVisibility(View.VISIBLE);
		}else{
			holder.divider_s.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		View divider_s;

		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			divider_s = view.findViewById(R.id.divider_s);
			view.setTag(this);
		}
	}

}
