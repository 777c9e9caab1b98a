/*
 * Turns MessageLikes items into list rows that show who gave a like, on which book and when.
 * getView inflates a row only when no view is given for reuse. It then wraps the row in a fresh
 * ViewHolder that finds the row's text views, and setDataToView fills them from the item at that
 * position. The item's two IDs decide whether the photo-like or the review-like wording is used.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MessageLikes;

public class User_Message_GetLikes_Adpater extends MyBaseAdapter<MessageLikes> {

    public User_Message_GetLikes_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_getlikes, null);
        }
        // Each call builds a new holder, so the child lookups run on every bind and the view's tag
        // is replaced by the newest holder.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position));
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private TextView NickName;
        private TextView BookName;
        private TextView TakePhotoTime;
        private TextView mLikeNotice;
        public ViewHolder(View v) {
            this.NickName = (TextView) v.findViewById(R.id.NickName);
            this.BookName = (TextView) v.findViewById(R.id.BookName);
            this.TakePhotoTime = (TextView) v.findViewById(R.id.TakePhotoTime);
            this.mLikeNotice = (TextView) v.findViewById(R.id.likeNotice);
            v.setTag(this);
        }
        public void setDataToView(MessageLikes data) {

            String tmpBookName;
            // A like counts as one on a book photo only when photoID is not "0" and photoRewID is
            // "0"; e.g. "12"/"0" takes this branch, while "12"/"5" or "0"/"0" falls to the review
            // branch, which then needs getReview() and its book to be present.
            if (!data.getPhotoID().equals("0") && data.getPhotoRewID().equals("0")) {
                mLikeNotice.setText("为您的书拍点了赞");
                tmpBookName = data.getPhoto().getBook().getBookName();
            } else {
                tmpBookName = data.getReview().getBook().getBookName();
                mLikeNotice.setText("为您的评论点赞");
            }
            NickName.setText(data.getFromuser().getNickName());
            String bookName = String.format("《%1$s》的书拍", tmpBookName);
            BookName.setText(bookName);
            TakePhotoTime.setText(data.getCreateDate());
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so a click reaching this holder does nothing.
            switch (v.getId()) {

                default:
                    break;
            }
        }
    }
}
