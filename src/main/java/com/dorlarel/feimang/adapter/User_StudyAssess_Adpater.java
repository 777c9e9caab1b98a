/*
 * Adapter that lists the user's book reviews. Each row shows the book's cover and name, a combined
 * author/publisher/date line, the review text, its date and a grid of chosen options. Whenever the
 * data set changes, a guide view in the host activity is shown if the list is empty and hidden
 * otherwise. Tapping a row's delete button stores that review on its holder and sends a GET
 * request with the review's BCBUID. On code 10000 that exact object is removed from the list
 * before the refresh.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookCommentList;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

import org.apache.http.Header;

public class User_StudyAssess_Adpater extends
        MyBaseAdapter<BookCommentList.CommentaryBean> {


    public User_StudyAssess_Adpater(Activity activity) {
        super(activity);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // findViewById searches the activity's whole layout and returns null if no view has this
        // ID, so the host activity needs a view with the guider ID.
        if (getArrayList().size() == 0) {
            getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.guider).setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.getview_studyassess, null);
        }
        // Each bind creates a fresh holder that replaces the view's tag, and that holder becomes
        // the delete button's listener, so pendingDelete lives on the holder from the latest bind.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(position);

        return convertView;
    }

    class ViewHolder implements View.OnClickListener {

        private TextView BookName;
        private TextView CreateTime;
        private ImageView BookCover;
        private TextView Desc;
        private TextView btn_delete;
        private TextView txt_bookinfo;
        private GridView txt_tag;
        private LinearLayout lytTags;
        private int Position;
        private BookCommentList.CommentaryBean pendingDelete;

        public ViewHolder(View v) {
            BookName = (TextView) v.findViewById(R.id.BookName);
            CreateTime = (TextView) v.findViewById(R.id.CreateTime);
            BookCover = (ImageView) v.findViewById(R.id.BookCover);
            Desc = (TextView) v.findViewById(R.id.Desc);
            btn_delete = (TextView) v.findViewById(R.id.btn_delete);
            txt_bookinfo = (TextView) v.findViewById(R.id.txt_bookinfo);
            txt_tag = (GridView) v.findViewById(R.id.txt_tag);
            lytTags = (LinearLayout) v.findViewById(R.id.lyt_tags);

            v.setTag(this);
        }

        public void setDataToView(int position) {
            this.Position = position;
            // Reads the item through the saved position.
            BookCommentList.CommentaryBean data = getItem(Position);

            ImageLoader.getInstance().displayImage(
                    data.getBook().getCover(MyImageUrlUtils.Size.SMALL),
                    BookCover, MyApplicationUtil.getImageOptions());
            BookName.setText(data.getBook().getBookName());
            CreateTime.setText(data.getCreateTime());
            // Joins only the non-empty parts with " / ", so missing fields leave no stray
            // separators. For example, author A with no publisher and date D gives "A / D".
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(data.getBook().getAuthor())) {
                builder.append(data.getBook().getAuthor());
            }
            if (!TextUtils.isEmpty(data.getBook().getPublisher())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(" / ");
                }
                builder.append(data.getBook().getPublisher());
            }
            if (!TextUtils.isEmpty(data.getBook().getPubDate())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(" / ");
                }
                builder.append(data.getBook().getPubDate());
            }
            Desc.setText(builder);
            String commentrayStr = data.getCommentary()
                    .getCommentaryContent();
            txt_bookinfo.setText(commentrayStr);
            // Hidden when the review body is empty, so a blank line takes no space in the row.
            txt_bookinfo.setVisibility(TextUtils.isEmpty(commentrayStr) ? View.GONE
                    : View.VISIBLE);
            // The review is stored on the button as its tag so onClick can recover which item the
            // tap refers to.
            btn_delete.setTag(data);
            btn_delete.setOnClickListener(this);

            ViewGroup.LayoutParams params = lytTags.getLayoutParams();
            // The tag grid is sized by hand at three options per row and 38dp per row. For
            // example, 4 options give ceil(4 / 3.0) = 2 rows, so 2 × dp2px(38) pixels, while 0
            // options give a height of 0.
            params.height = (int) Math.ceil(data.getOptionList()
                    .size() / 3.0)
                    * MyApplicationUtil.dp2px(38.0F);
            lytTags.setLayoutParams(params);
            // A new child adapter is made on each bind and attached to the grid, then filled from
            // the review's option list.
            User_AssessTags_Adpater stsApdater = new User_AssessTags_Adpater(mActivity);
            txt_tag.setAdapter(stsApdater);
            stsApdater.addArrayList(data.getOptionList());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    BookAssess_Delete((BookCommentList.CommentaryBean) v.getTag());
                    break;
                default:
                    break;
            }
        }

        // 删除书评
        private void BookAssess_Delete(final BookCommentList.CommentaryBean tag) {
            // Kept on the holder because the response handler needs the object to remove. Removing
            // by object rather than by index still finds the right item even if positions shifted
            // while the request was pending.
            pendingDelete = tag;
            String urlTemplate = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookAssess/BookAssess_Delete?BCBUID=%1$s");
            String url = String.format(urlTemplate,
                    tag.getBCBUID());
            MyHttpClient.get(getActivity(), url, null, null, getResponseHandler_BookAssess_Delete());
        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_BookAssess_Delete() {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(
                    getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse,
                            baseJson);
                    // The code string is parsed to an int for the switch, and only 10000 counts as
                    // success.
                    switch (Integer.valueOf(baseJson.getCode())) {
                        case 10000:
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                            // Removes the item that was requested for deletion.
                            getArrayList().remove(pendingDelete);
                            break;
                        default:
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Called on both outcomes; the override above also updates the guide view, so
                    // deleting the last review reveals it.
                    notifyDataSetChanged();
                }


            };
        }

    }

}
