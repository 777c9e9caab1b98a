/*
 * Binds book mini-comments into rows showing the commenter's avatar, nickname, date and comment
 * text after a coloured prefix. Views are found once per inflated row and kept in a holder stored
 * as the view's tag. Each getView rebinds that holder to the requested position.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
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
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class BaseAdapter_BookMiniComment extends MyBaseAdapter<BookCommentList.CommentaryBean> {

    public BaseAdapter_BookMiniComment(Activity activity) {
        super(activity);
    }

    /**
     * Read on every bind, so changing it and refreshing updates existing rows as well as new ones.
     */
    private boolean showDivider;

    public void setShowDividers(boolean b) {
        showDivider = b;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.getview_bookreferrer, null);
            // The constructor stores itself as the view's tag, which the next line reads back;
            // recycled views already carry it.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder {
        private ImageView UserHead;
        private TextView NickName;
        private TextView Date;
        private TextView CommentContent;
        private View Divider;

        public ViewHolder(View v) {
            UserHead = (ImageView) v.findViewById(R.id.userhead);
            NickName = (TextView) v.findViewById(R.id.nickname);
            Date = (TextView) v.findViewById(R.id.date);
            CommentContent = (TextView) v.findViewById(R.id.recommendation);
            Divider = v.findViewById(R.id.divider);
            v.setTag(this);
        }

        private int position;

        public void setDataToView(int position) {
            this.position = position;
            BookCommentList.CommentaryBean comment = getItem(position);
            // The avatar image options are picked by the commenter's sex.
            mImageLoader.displayImage(comment.getUserStudy().getUserHead(), UserHead, MyApplicationUtil.getUserImageOptionsBySex(comment.getUserStudy().getSex()));
            NickName.setText(comment.getUserStudy().getNickName());
            Date.setText(comment.getCreateTime());
            SpannableString ss = new SpannableString("微评:" + comment.getCommentary().getCommentaryContent());
            ForegroundColorSpan span = new ForegroundColorSpan(mActivity.getResources().
                    getColor(R.color.app_maincolor));
            // The span runs from 0 to 3, exactly the three-character prefix "微评:", so only the
            // label takes the app's main colour.
            ss.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            CommentContent.setText(ss);
            // Layouts without a divider view give null here and skip the toggle.
            if (Divider != null) Divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        }


    }

}
