/*
 * Shows comment option tags as single text rows of the form "content count". The content takes the
 * title colour, and the count is coloured according to whether the adapter is in positive mode. A
 * row is drawn selected when its tag's exist flag is anything other than "0". getCountStr reports
 * the list size as text for callers that show a total.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class BaseAdapter_BookMiniTagComment extends MyBaseAdapter<BookCommentList.CommentaryBean.OptionTag> {
    /**
     * Decides the count colour for every row; a change shows only on rows bound after it.
     */
    private boolean mIsPositiveTag = false;

    public void setPositiveTag(boolean isPositiveTag) {
        mIsPositiveTag = isPositiveTag;
    }

    public String getCountStr() {
        // A null list counts as "0" instead of throwing.
        return getArrayList() == null ? "0" : String.valueOf(getArrayList().size());
    }

    public BaseAdapter_BookMiniTagComment(Activity activity) {
        super(activity);
    }

    public BaseAdapter_BookMiniTagComment(Activity activity, boolean isPositiveTag) {
        super(activity);
        mIsPositiveTag = isPositiveTag;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.getview_textview_bookcommenttag, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View convertView) {
            TagText = (TextView) convertView.findViewById(R.id.txt_tag);
            convertView.setTag(this);
        }

        private int position;
        private TextView TagText;

        public void setDataToView(int posi) {
            position = posi;
            BookCommentList.CommentaryBean.OptionTag oTag = getItem(position);
            // Example: content "Fun" and total 12 give "Fun 12". The first span covers 0 to 3, and
            // the count span starts at 4, skipping the space, and ends at 6.
            String str = String.format("%1$s %2$s", oTag.getOptionContent(), oTag.getTotalCount());
            SpannableString ss = new SpannableString(str);
            ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.titletext_color)),
                    0, oTag.getOptionContent().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (mIsPositiveTag) {
                ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor)),
                        oTag.getOptionContent().length() + 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.txt_gray_v2)),
                        oTag.getOptionContent().length() + 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            TagText.setText(ss);
            // Only the exact string "0" leaves the row unselected; a null exist value throws here.
            TagText.setSelected(!oTag.getExist().equals("0"));
        }

    }
}
