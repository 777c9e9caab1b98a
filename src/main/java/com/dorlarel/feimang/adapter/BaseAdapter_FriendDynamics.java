/*
 * List adapter for friends' activity feed. Each entry shows the friend's avatar, name and time,
 * plus either one book in detail or up to three books as covers with names. getView chooses the
 * layout from the entry's book count and inflates a fresh view on every call. It attaches
 * listeners that open the friend's study through MyApplicationUtil, or a book's BookDetailActivity
 * with only the book ID. notifyDataSetChanged also switches the guider2 view of the host activity,
 * so that view must exist in the activity's layout.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.bean.ActionRels;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.FriendDynamics;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

import java.util.ArrayList;

/**
 * 好友动态列表Adapter
 */
public class BaseAdapter_FriendDynamics extends MyBaseAdapter<FriendDynamics> {

    public BaseAdapter_FriendDynamics(Activity context) {
        super(context);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After the base refresh, an empty feed makes guider2 VISIBLE. Any other count makes it
        // INVISIBLE, which keeps its layout space.
        if (this.getCount() == 0) {
            getActivity().findViewById(R.id.guider2).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.guider2).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 每次都重新加载布局，不复用convertView
        if (getItem(position).getBookCount() == 1) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_friendactionbook_one, null);
            // Constructing the holder stores it as the view's tag, and the next line reads it back
            // from there.
            new ViewHolder_One(convertView);
            ViewHolder_One holder = (ViewHolder_One) convertView.getTag();
            final UserStudy userStudy = getItem(position).getUserStudy();
            // Opening the friend's study passes a new StudyBook that carries only the user ID and
            // nickname, and lets MyApplicationUtil decide how to open it.
            convertView.findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StudyBook studyBook = new StudyBook();
                    studyBook.setUserID(userStudy.getUserID());
                    studyBook.setNickName(userStudy.getNickName());
                    MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, studyBook);
                }
            });
            // The single book is taken from the first action relation, so the entry needs at least
            // one relation.
            final Book book = getItem(position).getActionRels().get(0).getBook();
            // 用户头像
            ImageLoader.getInstance().displayImage(userStudy.getUserHead(), holder.UserHead, MyApplicationUtil.getUserImageOptionsBySex(userStudy.getSex()));
            holder.UserName.setText(userStudy.getNickName());
            holder.Time.setText(getItem(position).getStringDate());
            // actionFlg为0，表示添加书籍到书房，否则表示推荐
            if (getItem(position).getActionFlg() == 0) {
                holder.Action.setText("添加了1本书到书房");
                // Additions hide the recommend-reason view. Because the layout is inflated fresh
                // on every call, the recommend branch needs no step to show it again.
                holder.Recommend_Reason.setVisibility(View.GONE);
            } else {
                holder.Action.setText("推荐了1本书");
                // A recommendation shows the review text of the first relation, so that relation
                // must carry a book review.
                holder.Recommend_Reason.setText(getItem(position).getActionRels().get(0).getBookReview().getReviewContent());
            }
            // 图书图片
            ImageLoader.getInstance().displayImage(book.getCover(MyImageUrlUtils.Size.MEDIUM), holder.Cover, MyApplicationUtil.getImageOptions());
            holder.BookName.setText(book.getBookName());
            // The description falls back from the summary to the author intro, and then to a fixed
            // placeholder when both are empty.
            if (!TextUtils.isEmpty(book.getSummary())) {
                holder.Explain.setText(book.getSummary());
            } else if (!TextUtils.isEmpty(book.getAuthorintro())) {
                holder.Explain.setText(book.getAuthorintro());
            } else {
                holder.Explain.setText("暂无图书介绍信息");
            }
            holder.Author.setText(book.getAuthorAndPublisherDate());
            holder.BookContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The extra Book carries only the book ID, under the key "extra".
                    // BookDetailActivity gets nothing else about the book from here.
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    Book bookintent = new Book();
                    bookintent.setBookID(book.getBookID());
                    intent.putExtra("extra", bookintent);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Every count other than 1 takes this three-slot layout. The avatar click is wired the
            // same way as in the single-book row.
            convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_friendactionbook_more, null);
            new ViewHolder_More(convertView);
            ViewHolder_More holder = (ViewHolder_More) convertView.getTag();
            final UserStudy userStudy = getItem(position).getUserStudy();
            convertView.findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StudyBook studyBook = new StudyBook();
                    studyBook.setUserID(userStudy.getUserID());
                    studyBook.setNickName(userStudy.getNickName());
                    MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, studyBook);
                }
            });
            final ArrayList<ActionRels> actionRels = getItem(position).getActionRels();
            // default has no break, so it fills slot three from index 2 and then falls into case
            // 2, which fills slot two from index 1. default therefore needs at least three
            // relations, and case 2 needs two. A count above 3 still shows only three books, while
            // the action text shows the full count.
            switch (getItem(position).getBookCount()) {
                default:
                    ImageView Cover = holder.three_Cover;
                    ImageLoader.getInstance().displayImage(actionRels.get(2).getBook().getCover(), Cover, MyApplicationUtil.getImageOptions());
                    TextView BookName = holder.three_BookName;
                    BookName.setText(actionRels.get(2).getBook().getBookName());

                    // Each slot's listener reads the book ID from the captured actionRels list
                    // when tapped, and opens BookDetailActivity the same way as the single-book
                    // row.
                    holder.three_View.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                            Book bookintent = new Book();
                            bookintent.setBookID(actionRels.get(2).getBook().getBookID());
                            intent.putExtra("extra", bookintent);
                            getActivity().startActivity(intent);
                        }
                    });
                case 2:
                    Cover = holder.two_Cover;
                    ImageLoader.getInstance().displayImage(actionRels.get(1).getBook().getCover(), Cover, MyApplicationUtil.getImageOptions());

                    BookName = holder.two_BookName;
                    BookName.setText(actionRels.get(1).getBook().getBookName());
                    holder.two_View.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                            Book bookintent = new Book();
                            bookintent.setBookID(actionRels.get(1).getBook().getBookID());
                            intent.putExtra("extra", bookintent);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    break;
            }
            // Slot one is filled from index 0 after the switch, so every count fills it. An entry
            // with count 3 fills its slots from indexes 2, 1 and then 0.
            ImageView Cover = holder.one_Cover;
            ImageLoader.getInstance().displayImage(actionRels.get(0).getBook().getCover(), Cover, MyApplicationUtil.getImageOptions());
            TextView BookName = holder.one_BookName;
            BookName.setText(actionRels.get(0).getBook().getBookName());
            holder.one_View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    Book bookintent = new Book();
                    bookintent.setBookID(actionRels.get(0).getBook().getBookID());
                    intent.putExtra("extra", bookintent);
                    getActivity().startActivity(intent);
                }
            });
            // 用户头像
            ImageLoader.getInstance().displayImage(userStudy.getUserHead(), holder.UserHead, MyApplicationUtil.getUserImageOptionsBySex(userStudy.getSex()));
            holder.UserName.setText(userStudy.getNickName());
            holder.Time.setText(getItem(position).getStringDate());
            // "添加x本书到书房"
            holder.Action.setText("添加了" + getItem(position).getBookCount() + "本书到书房");

            // With exactly two books, the unfilled third slot is made INVISIBLE, keeping its
            // space. Other counts leave it as inflated.
            switch (getItem(position).getBookCount()) {
                case 2:
                    holder.three_View.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

        }
        return convertView;
    }

    /**
     * Views of layout_friendactionbook_one. The constructor registers the holder as the root
     * view's tag, and getView reads it back from there.
     */
    class ViewHolder_One {
        ImageView UserHead;
        TextView UserName;
        TextView Time;
        TextView Action;
        TextView Recommend_Reason;
        ImageView Cover;
        TextView BookName;
        TextView Explain;
        TextView Author;
        View BookContent;

        public ViewHolder_One(View VIEW) {
            UserHead = (ImageView) VIEW.findViewById(R.id.roundHeadImage);
            UserName = (TextView) VIEW.findViewById(R.id.userName);
            Time = (TextView) VIEW.findViewById(R.id.time);
            Action = (TextView) VIEW.findViewById(R.id.action);
            Recommend_Reason = (TextView) VIEW.findViewById(R.id.recommend_reason);
            Cover = (ImageView) VIEW.findViewById(R.id.Cover);
            BookName = (TextView) VIEW.findViewById(R.id.BookName);
            Explain = (TextView) VIEW.findViewById(R.id.explain);
            Author = (TextView) VIEW.findViewById(R.id.author);
            BookContent = VIEW.findViewById(R.id.bookcontent);
            VIEW.setTag(this);
        }
    }

    /**
     * Views of layout_friendactionbook_more. The constructor looks up avatar, name, time, action
     * and slots one to three.
     */
    class ViewHolder_More {
        ImageView UserHead;
        TextView UserName;
        TextView Time;
        TextView Action;
        ImageView one_Cover;

        ImageView two_Cover;

        ImageView three_Cover;

        ImageView four_Cover;

        TextView one_BookName;

        TextView two_BookName;

        TextView three_BookName;

        TextView four_BookName;

        View one_View;

        View two_View;

        View three_View;

        public ViewHolder_More(View VIEW) {
            UserHead = (ImageView) VIEW.findViewById(R.id.roundHeadImage);
            UserName = (TextView) VIEW.findViewById(R.id.userName);
            Time = (TextView) VIEW.findViewById(R.id.time);
            Action = (TextView) VIEW.findViewById(R.id.action);
            one_Cover = (ImageView) VIEW.findViewById(R.id.one_Cover);
            two_Cover = (ImageView) VIEW.findViewById(R.id.two_Cover);
            three_Cover = (ImageView) VIEW.findViewById(R.id.three_Cover);
            one_BookName = (TextView) VIEW.findViewById(R.id.one_BookName);
            two_BookName = (TextView) VIEW.findViewById(R.id.two_BookName);
            three_BookName = (TextView) VIEW.findViewById(R.id.three_BookName);

            // Book_1st to Book_3rd are the clickable containers of the three slots. three_View is
            // also hidden when an entry has exactly two books.
            one_View = VIEW.findViewById(R.id.Book_1st);
            two_View = VIEW.findViewById(R.id.Book_2nd);
            three_View = VIEW.findViewById(R.id.Book_3rd);
            VIEW.setTag(this);
        }
    }
}
