/*
 * Shows Integration items as rows of goods cover, goods name and the score they cost. getView
 * inflates a row only when nothing is given for reuse, wraps it in a new ViewHolder and lets
 * setDataToView fill it from the item at that position.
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
import com.dorlarel.feimang.bean.Integration;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class User_Points_Adpater extends MyBaseAdapter<Integration> {

    public User_Points_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_integrationshoplist, null);
        }
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position));
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private TextView BookName;
        private ImageView BookCover;
        private TextView BookPonit;

        public ViewHolder(View v) {
            this.BookName = (TextView) v.findViewById(R.id.BookName);
            this.BookCover = (ImageView) v.findViewById(R.id.BookCover);
            this.BookPonit = (TextView) v.findViewById(R.id.BookPonit);
            v.setTag(this);
        }

        public void setDataToView(Integration data) {

            // The cover loads asynchronously through the ImageLoader singleton, using the shared
            // image options from MyApplicationUtil.
            ImageLoader.getInstance().displayImage(data.getGoodsCover(), BookCover, MyApplicationUtil.getImageOptions());
            BookName.setText(data.getGoodsName());
            // The score goes into the first placeholder as text, e.g. 200 becomes "200分•兑换".
            String txt = String.format("%1$s分•兑换", data.getGoodsScore());
            BookPonit.setText(txt);
        }


        @Override
        public void onClick(View v) {
            // Only a default branch exists, so a click reaching this holder does nothing.
            switch (v.getId()) {

                default:
                    break;
            }
        }
    }
}
