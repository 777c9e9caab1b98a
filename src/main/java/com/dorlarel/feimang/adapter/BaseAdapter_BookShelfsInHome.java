/*
 * Renders each bookshelf as a row with its name, its book count and up to three cover slots for
 * its first books. Tapping a filled cover opens that book's detail screen, using the Book stored
 * as the slot's tag. Tapping elsewhere on the row opens a bookshelf screen chosen by the shelf's
 * name and UTID, started for a result. Before that launch, a shelf with no owner study is given
 * the current account's study or the displayed study, and this is written onto the item in the
 * list.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.activity.UnclassifiedBookshelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

import java.util.ArrayList;

public class BaseAdapter_BookShelfsInHome extends MyBaseAdapter<Bookshelf> {
    /**
     * Applied only when a row is inflated, and it only ever turns the divider on, so recycled rows
     * keep the state they had when created.
     */
    private boolean showDivider;

    public BaseAdapter_BookShelfsInHome(Activity activity) {
        super(activity);
        showDivider = false;
    }

    public void setShowDivider(boolean b) {
        showDivider = b;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.getview_bookshelf, null);
            if (showDivider) {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private TextView mTagName;
        private TextView mTagBookCount;
        private View mBook1st;
        private View mBook2nd;
        private View mBook3rd;

        public ViewHolder(View v) {
            mTagName = (TextView) v.findViewById(R.id.TagName);
            mTagBookCount = (TextView) v.findViewById(R.id.TagBookCount);
            mBook1st = v.findViewById(R.id.Book_1st);
            mBook2nd = v.findViewById(R.id.Book_2nd);
            mBook3rd = v.findViewById(R.id.Book_3rd);
            v.setTag(this);
            v.setOnClickListener(this);
        }

        /**
         * Position bound last; IntentToBookshelf reads the shelf through it.
         */
        private int Position;

        public void setDataToView(int position) {
            Position = position;
            Bookshelf bookshelf = getItem(position);
            mTagName.setText(bookshelf.getTagName());
            mTagBookCount.setText(bookshelf.getTagBookCount());
            // All three slots are hidden first, so a shelf with fewer books does not show covers
            // left over from a recycled row.
            mBook3rd.setVisibility(View.INVISIBLE);
            mBook2nd.setVisibility(View.INVISIBLE);
            mBook1st.setVisibility(View.INVISIBLE);
            ArrayList<Book> Books = bookshelf.getBookList();
            BookView loader = new BookView();
            // Cases fall through: three or more books fill slots 3, 2 and 1 from the first three
            // entries, two books fill slots 2 and 1, and one fills only slot 1. With zero books
            // all three slots are shown empty. Books beyond the third are never shown.
            switch (Books.size()) {
                case 0:
                    loader.setDataToView(null, mBook3rd);
                    loader.setDataToView(null, mBook2nd);
                    loader.setDataToView(null, mBook1st);
                    break;
                default:
                    loader.setDataToView(Books.get(2), mBook3rd);
                case 2:
                    loader.setDataToView(Books.get(1), mBook2nd);
                case 1:
                    loader.setDataToView(Books.get(0), mBook1st);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Cover slots carry their Book as the tag and are the only IDs handled here. Any other
            // ID, such as the row itself, means the row was tapped.
            switch (v.getId()) {
                case R.id.Book_1st:
                case R.id.Book_2nd:
                case R.id.Book_3rd:
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("extra", (Book) v.getTag());
                    getActivity().startActivity(intent);
                    break;

                default:
                    IntentToBookshelf();
                    break;
            }

        }

        class BookView {
            private TextView BookName;
            private ImageView BookCover;
            private View TotalView;

            /**
             * Makes the slot visible either way. With a book, the slot becomes clickable and shows
             * the name and the large cover. Without one, its listener, text and image are cleared
             * so a reused slot shows nothing stale.
             */
            public void setDataToView(Book book, View v) {
                BookName = (TextView) v.findViewById(R.id.BookName);
                BookCover = (ImageView) v.findViewById(R.id.Cover);
                v.setVisibility(View.VISIBLE);
                TotalView = v;
                // onClick casts this tag back to Book, so it is set even when null.
                TotalView.setTag(book);
                if (book != null) {
                    TotalView.setOnClickListener(ViewHolder.this);
                    BookName.setText(book.getBookName());
                    mImageLoader.displayImage(book.getCover(MyImageUrlUtils.Size.LARGE), BookCover, MyApplicationUtil.getImageOptions());
                } else {
                    TotalView.setOnClickListener(null);
                    BookName.setText(null);
                    mImageLoader.displayImage(null, BookCover, MyApplicationUtil.getImageOptions());
                }
            }
        }

        private void IntentToBookshelf() {
            // Returns early on an empty list so getItem is never called with no items.
            if (isEmpty()) return;
            Bookshelf bookshelf = getItem(Position);
            // A shelf without an owner gets the study of the hosting screen
            if (getActivity() instanceof HomeActivity_v2 && bookshelf.getUserStudy() == null) {
                UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
                bookshelf.setUserStudy(userStudy);
            } else if (getActivity() instanceof StudyBookActivity_v2 && bookshelf.getUserStudy() == null) {
                StudyBookActivity_v2 SBActivityV2 = (StudyBookActivity_v2) getActivity();
                bookshelf.setUserStudy(SBActivityV2.getUserStudyEntity().getUserStudy());
            }

            Intent intent;
            // The recommend and unclassified screens are chosen only when the name matches and
            // UTID is "0". Any other name, or a matching name with another UTID, opens the custom
            // shelf screen. Each screen is started with its own RequestCode, so the activity can
            // tell which one returned.
            if ("推荐".equals(bookshelf.getTagName())
                    && bookshelf.getUTID().equals("0")) {
                intent = new Intent(getActivity(), RecommendBookshelfActivity.class);
                intent.putExtra("extra", bookshelf);
                getActivity().startActivityForResult(intent, RecommendBookshelfActivity.RequestCode);
            } else if ("待分类".equals(bookshelf.getTagName())
                    && bookshelf.getUTID().equals("0")) {
                intent = new Intent(getActivity(), UnclassifiedBookshelfActivity.class);
                intent.putExtra("extra", bookshelf);
                getActivity().startActivityForResult(intent, UnclassifiedBookshelfActivity.RequestCode);
            } else {
                intent = new Intent(getActivity(), CustomBookshelfActivity.class);
                intent.putExtra("extra", bookshelf);
                getActivity().startActivityForResult(intent, CustomBookshelfActivity.RequestCode);
            }
        }
    }

}
