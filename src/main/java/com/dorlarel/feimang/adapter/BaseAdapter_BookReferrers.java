/*
 * Lists the users who recommended a book, each row showing avatar, nickname, date and the
 * recommendation text after a coloured prefix. The whole row is the click target. A tap looks up
 * the referrer by the last bound position and opens that user's study through a helper that
 * applies its own limit check.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class BaseAdapter_BookReferrers extends MyBaseAdapter<BookReferrers.BookRefer> {
    public BaseAdapter_BookReferrers(Activity activity) {
        super(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.getview_bookreferrer, null);
            // The constructor attaches the click listener and saves itself as the tag, so both
            // happen once per inflated view.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private ImageView UserHead;
        private TextView NickName;
        private TextView Date;
        private TextView Recommendation;

        public ViewHolder(View v) {
            UserHead = (ImageView) v.findViewById(R.id.userhead);
            NickName = (TextView) v.findViewById(R.id.nickname);
            Date = (TextView) v.findViewById(R.id.date);
            Recommendation = (TextView) v.findViewById(R.id.recommendation);
            v.setOnClickListener(this);
            v.setTag(this);
        }

        /**
         * Updated on every bind because recycled rows move between positions; onClick relies on it
         * being current.
         */
        private int mPosition;

        public void setDataToView(int position) {
            mPosition = position;
            BookReferrers.BookRefer bookReferr = getItem(position);
            mImageLoader.displayImage(bookReferr.getFromUser().getUserHead(), UserHead, MyApplicationUtil.getUserImageOptionsBySex(bookReferr.getFromUser().getSex()));
            NickName.setText(bookReferr.getFromUser().getNickName());
            Date.setText(bookReferr.getCreateDate());

            SpannableString ss = new SpannableString("推荐:" + bookReferr.getRecommendcontent());
            ForegroundColorSpan span = new ForegroundColorSpan(mActivity.getResources().
                    getColor(R.color.app_maincolor));
            // The span ends at 3, the length of the prefix "推荐:", so only the label is coloured.
            ss.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Recommendation.setText(ss);


        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The row root is the only view given this listener, so this case fires only if
                // that root carries the itemview_total ID; otherwise a tap does nothing.
                case R.id.itemview_total:
                    UserStudy userStudy = getItem(mPosition).getFromUser();
                    MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, userStudy);
                    break;
            }
        }
    }
}
