/*
 * Shows ShieldBookNew entries, each with its cover, name, time, a joined author/publisher/date
 * line, a delete button and one tappable text view per shielded tag. Tapping delete or a tag sends
 * a signed GET to the matching delete endpoint. On success the response handler removes the book
 * from this adapter's list or the tag from the book's own tag list. It then refreshes the adapter,
 * which rebinds the visible rows and so rebuilds their tag views.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Points_ProductInfo_Adpater extends MyBaseAdapter<ShieldBookNew> {

    public User_Points_ProductInfo_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_shieldlist, null);
        }
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position));
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private TextView BookName;
        private TextView CreateTime;
        private ImageView BookCover;
        private TextView Desc;
        private TextView btn_delete;
        private LinearLayout lyt;
        public ViewHolder(View v) {
            this.BookName = (TextView) v.findViewById(R.id.BookName);
            this.CreateTime = (TextView) v.findViewById(R.id.CreateTime);
            this.BookCover = (ImageView) v.findViewById(R.id.BookCover);
            this.Desc = (TextView) v.findViewById(R.id.Desc);
            this.btn_delete = (TextView) v.findViewById(R.id.btn_delete);
            this.lyt = (LinearLayout)v.findViewById(R.id.lyt_tags);
            v.setTag(this);
        }

        public void setDataToView(ShieldBookNew data) {
            ImageLoader.getInstance().displayImage(data.getBook().getCover(), BookCover, MyApplicationUtil.getImageOptions());
            BookName.setText(data.getBook().getBookName());
            CreateTime.setText(data.getCreateTime());
            // Author, publisher and publication date are joined with " / ", and an empty or null
            // part is skipped along with its separator; e.g. author "X", no publisher and date "Y"
            // give "X / Y", while all three empty leave the description blank.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(data.getBook().getAuthor())) {
                builder.append(data.getBook().getAuthor());
            }
            if (!TextUtils.isEmpty(data.getBook().getPublisher())) {
                // A separator is added only when something is already in the builder, so the line
                // never starts with " / ".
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

            // The listener is replaced on every bind, so a reused row's button deletes the book it
            // was bound to last.
            btn_delete.setOnClickListener(delSheildBook(data));

            TextView tx = new TextView(getActivity());
            // Clearing first keeps tag views from an earlier bind of a reused row from piling up.
            lyt.removeAllViews();
            for (ShieldBookTag shieldTag : data.getShieldTag()) {
                TextView txtag = new TextView(getActivity());
                txtag.setText(shieldTag.getTag().getTagName());
                // Height and padding are raw pixels, not dp, so the tag size changes with screen
                // density.
                txtag.setHeight(60);
                txtag.setPadding(10, 10, 10, 10);
                txtag.setGravity(Gravity.CENTER_VERTICAL);
                txtag.setTag(shieldTag);
                // The book's own tag list is passed, so a successful delete removes the tag from
                // the ShieldBookNew itself and the next bind leaves it out.
                txtag.setOnClickListener(delSheildTag(data.getShieldTag(), shieldTag));
                lyt.addView(txtag);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only a Desc click has a case, and it just writes a debug log.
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
                    // The path keeps its %1$s placeholder through getAbsoluteUrlWithSign, and the
                    // book ID is put into the returned string afterwards.
                    String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldBook?shieldBookID=%1$s");
                    url = String.format(url, shieldBook.getShieldBookID());
                    // The adapter's whole list and the book are handed on so that the response can
                    // remove that book from the list.
                    MyHttpClient.get(getActivity(), url, null, null, getResponseHandler(getArrayList(), shieldBook));
                }
            };
        }

        private View.OnClickListener delSheildTag(final ArrayList<ShieldBookTag> shieldTags, final ShieldBookTag shieldtag) {
            return new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldTag?shieldTagID=%1$s");
                    url = String.format(url, shieldtag.getShieldTagID());
                    MyHttpClient.get(getActivity(), url, null, null, getResponseHandler(shieldTags, shieldtag));
                }
            };
        }

        /**
         * A new handler is made per request, and book and tag deletions share it. On success the
         * deleted item leaves the list it is in and this adapter is refreshed.
         */
        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler(final ArrayList<?> list, final Object item) {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                    MyLog.d("rawJsonResponse", rawJsonResponse);
                    // Only the response code "10000" counts as success; any other code, or a
                    // missing one, leaves the list as it was.
                    if ("10000".equals(baseJson.getCode())) {
                        Toast.makeText(User_Points_ProductInfo_Adpater.this.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                        // remove uses equals, so the first element equal to the item is the one
                        // dropped.
                        list.remove(item);
                    } else {
                        Toast.makeText(User_Points_ProductInfo_Adpater.this.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                    }

                    // Runs on success and failure alike, so rows always rebind after a response.
                    User_Points_ProductInfo_Adpater.this.notifyDataSetChanged();

                }
            };
        }
    }
}
