/*
 * Shows ShieldBookNew entries as rows with cover, name, date, a joined author/publisher/date line,
 * a delete button and a GridView of the book's shielded tags backed by a User_ShieldTags_Adpater.
 * Each bind stores the book in the holder, sizes the tag area from the tag count and wires the
 * delete button and grid taps to signed GET requests. A book-delete response removes the holder's
 * book from this adapter's list and refreshes the adapter. A tag-delete response removes the tag
 * from the grid adapter, recomputes the tag area height and refreshes only the grid.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dorlarel.feimang.bean.ShieldBookNew;
import com.dorlarel.feimang.bean.ShieldBookTag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import org.apache.http.Header;

public class User_ShieldList_Adpater extends MyBaseAdapter<ShieldBookNew> {

    public User_ShieldList_Adpater(Activity activity) {
        super(activity);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_shieldlist, null);
        }
        // A new holder per call means a reused row gets fresh lookups and a fresh grid adapter on
        // every bind.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position), position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private TextView BookName;
        private TextView CreateTime;
        private ImageView BookCover;
        private TextView Desc;
        private TextView btn_delete;
        private LinearLayout lyt;
        private LinearLayout plyt;
        private GridView gview_shield;
        /**
         * Recreated on each bind; tag responses read this field when they arrive, so they act on
         * the grid adapter from the holder's latest bind.
         */
        private User_ShieldTags_Adpater stsApdater;
        private int mPosition;
        /**
         * Set on each bind and read by getResponseHandler_Book when its response arrives, to
         * choose which book leaves the list.
         */
        private ShieldBookNew mShieldBook;

        public ViewHolder(View v) {
            this.BookName = (TextView) v.findViewById(R.id.BookName);
            this.CreateTime = (TextView) v.findViewById(R.id.CreateTime);
            this.BookCover = (ImageView) v.findViewById(R.id.BookCover);
            this.Desc = (TextView) v.findViewById(R.id.Desc);
            this.btn_delete = (TextView) v.findViewById(R.id.btn_delete);
            this.lyt = (LinearLayout) v.findViewById(R.id.lyt_tags);
            this.plyt = (LinearLayout) v.findViewById(R.id.plyt);
            this.gview_shield = (GridView) v.findViewById(R.id.gview_shield);
            v.setTag(this);
        }

        public void setDataToView(ShieldBookNew data, int position) {
            // The book-delete response drops this row by its book, not by this bind-time index.
            mPosition = position;
            mShieldBook = data;
            ImageLoader.getInstance().displayImage(data.getBook().getCover(), BookCover, MyApplicationUtil.getImageOptions());
            BookName.setText(data.getBook().getBookName());
            CreateTime.setText(data.getCreateDate());
            // Parts are joined with " / ", skipping empty or null ones along with their separator;
            // with only a publisher "Z" the line is just "Z".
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

            btn_delete.setOnClickListener(delSheildBook(data));
            // one row of 30dp per three tags, plus one extra row
            ViewGroup.LayoutParams params = lyt.getLayoutParams();
            // The cast applies to the ceil result before the multiply: 4 tags give 4/3+1 = 2.33,
            // ceil 3, so 3 × dp2px(30); 3 tags give exactly 2 rows, and no tags still reserve 1
            // row.
            params.height = ((int) Math.ceil(data.getShieldTag().size() / 3.00 + 1) * MyApplicationUtil.dp2px(30));
            lyt.setLayoutParams(params);
            // A fresh grid adapter per bind, filled with the book's tags after it is attached to
            // the grid.
            stsApdater = new User_ShieldTags_Adpater(mActivity);
            gview_shield.setAdapter(stsApdater);
            stsApdater.addArrayList(data.getShieldTag());
            // The response handler removes the tapped tag itself from the grid's list.
            gview_shield.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i("xm", "sssss");
                    // Here position is the grid cell index, which shadows the row position passed
                    // to setDataToView.
                    delSheildTag(stsApdater.getItem(position));
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Desc:
                    MyLog.d("adpater-onclick", "R.id.Desc:");
                    break;
                default:
                    break;
            }
        }

        private View.OnClickListener delSheildBook(final ShieldBookNew shieldBook) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID is substituted into the string returned by getAbsoluteUrlWithSign,
                    // whose %1$s placeholder must survive that call.
                    String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldBook?shieldBookID=%1$s");
                    url = String.format(url, shieldBook.getShieldBookID());
                    // Unlike the tag path, no book is passed to the handler; it finds the book
                    // through mShieldBook.
                    MyHttpClient.get(getActivity(), url, null, null, getResponseHandler_Book());
                }
            };
        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Book() {

            return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                    if ("10000".equals(baseJson.getCode())) {
                        Toast.makeText(User_ShieldList_Adpater.this.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                        // The row is removed only on code "10000", but the outer adapter is
                        // refreshed in both cases.
                        User_ShieldList_Adpater.this.getArrayList().remove(mShieldBook);
                    } else {
                        Toast.makeText(User_ShieldList_Adpater.this.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                    }

                    User_ShieldList_Adpater.this.notifyDataSetChanged();

                }
            };
        }

        private void delSheildTag(final ShieldBookTag shieldtag) {
            // Built like the book URL, with the tag ID filled into the signed template and logged
            // before sending.
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldTag?shieldTagID=%1$s");
            url = String.format(url, shieldtag.getShieldTagID());
            MyLog.d("url", url);
            MyHttpClient.get(getActivity(), url, null, null, getResponseHandler(shieldtag));

        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler(final ShieldBookTag shieldtag) {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                    MyLog.d("rawJsonResponse", rawJsonResponse);
                    if ("10000".equals(baseJson.getCode())) {
                        Toast.makeText(User_ShieldList_Adpater.this.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                        // Only the grid adapter's list is edited here; the outer adapter is not
                        // refreshed, so this row is not rebound.
                        stsApdater.getArrayList().remove(shieldtag);
                        ViewGroup.LayoutParams params = lyt.getLayoutParams();
                        // The height follows the remaining count, e.g. going from 4 to 3 tags
                        // shrinks the area from 3 rows of 30dp to 2.
                        params.height = ((int) Math.ceil(stsApdater.getArrayList().size() / 3.00 + 1) * MyApplicationUtil.dp2px(30));
                        lyt.setLayoutParams(params);
                    } else {
                        Toast.makeText(User_ShieldList_Adpater.this.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                    }

                    // Refreshes the grid after success and failure alike.
                    stsApdater.notifyDataSetChanged();
                }
            };
        }
    }
}
