/*
 * Shows book reviews with avatar, nickname, a date-and-source line and the review body. Each field
 * is set inside its own try block, so a bad value in one field is logged and the rest of the row
 * is still filled. The adapter also shows or hides the screen's empty view whenever its data is
 * refreshed.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookReview;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.view.RoundImageView;

public class BaseAdapter_BookReviews extends MyBaseAdapter<BookReview> {
    public BaseAdapter_BookReviews(Activity activity) {
        super(activity);
    }

    /**
     * INVISIBLE keeps the empty view's space in the layout. The activity must contain R.id.empty,
     * because the result of findViewById is used without a null check.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (getCount() == 0) {
            getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        // A null backing list counts as zero rows, which makes the empty view appear.
        return getArrayList() == null ? 0 : getArrayList().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public BookReview getItem(int position) {
        return getArrayList().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.layou_bookreview, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        try {
            // No sex is passed, so every avatar gets the options chosen for a null sex.
            ImageLoader.getInstance().displayImage(getItem(position).getUserHead(), holder.roundHeadImage, MyApplicationUtil.getUserImageOptionsBySex(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.NickName.setText(getItem(position).getNickName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                if (!TextUtils.isEmpty(getItem(position).getCreateTime())) {
                    // Keeps the first ten characters of the time. A shorter value throws, the
                    // error is logged, and the line is left without a date.
                    stringBuilder.append(getItem(position).getCreateTime().substring(0, 10));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(getItem(position).getSource())) {
                    // The separator is added only when the source is "0" or "2", so a label always
                    // follows it.
                    if (!TextUtils.isEmpty(stringBuilder) && (getItem(position).getSource().equals("0") || getItem(position).getSource().equals("2"))) stringBuilder.append("      来自:  ");
                    // Only "0" and "2" map to a source label; other values add nothing. When the
                    // date part is empty, the label appears without the separator.
                    if (getItem(position).getSource().equals("0"))
                        stringBuilder.append("飞芒书房");
                    else if (getItem(position).getSource().equals("2"))
                        stringBuilder.append("豆瓣");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The text is empty when the date is missing and the source is missing or
            // unrecognised.
            holder.createTime.setText(stringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.reviewContent.setText(getItem(position).getReviewContent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        RoundImageView roundHeadImage;
        TextView NickName;
        TextView createTime;
        TextView reviewContent;

        public ViewHolder(View view) {
            roundHeadImage = (RoundImageView) view.findViewById(R.id.roundHeadImage);
            // In this layout, the nickname text view has the bookgraph ID.
            NickName = (TextView) view.findViewById(R.id.bookgraph);
            createTime = (TextView) view.findViewById(R.id.CreateTime);
            reviewContent = (TextView) view.findViewById(R.id.ReviewContent);
            view.setTag(this);
        }
    }
}
