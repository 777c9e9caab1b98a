/*
 * Lists blocked users as rows with avatar, nickname, signature and a counts line, each with a
 * button that removes the block. Tapping the button posts a delete request for that row's user.
 * When the server replies with code 10000, the adapter drops the item from its list and refreshes,
 * which also toggles the screen's empty view. The holder remembers the last bound position so the
 * click handler can find the item.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import org.apache.http.Header;

public class BaseAdapter_BlockedPeople extends MyBaseAdapter<StudyBook> {
    public BaseAdapter_BlockedPeople(Activity activity) {
        super(activity);
    }

    /**
     * Keeps the activity's R.id.empty view in step with the list: shown when no items remain, GONE
     * otherwise. The null check lets screens without that view skip the toggle.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        View empty = mActivity.findViewById(R.id.empty);
        if (empty != null)
            empty.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_studyvisitor, null);
        }
        // A new holder is made on every call, whether or not the view is recycled. Its constructor
        // finds the child views again, resets the button label and replaces the tag, and then
        // binding fills the row.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private ImageView UserHead;
        private TextView NickName;
        private TextView Signature;
        private TextView StudyData;
        private TextView graphStatus;

        public ViewHolder(View v) {
            UserHead = (ImageView) v.findViewById(R.id.UserHead);
            NickName = (TextView) v.findViewById(R.id.NickName);
            Signature = (TextView) v.findViewById(R.id.Signature);
            StudyData = (TextView) v.findViewById(R.id.StudyData);
            graphStatus = (TextView) v.findViewById(R.id.graphStatus);
            graphStatus.setText("移除");
            v.setTag(this);
        }

        /**
         * Position last bound to this holder; deleteBlock reads the item through it, so
         * setDataToView must run before any click.
         */
        private int mPosition;

        public void setDataToView(int position) {
            mPosition = position;
            StudyBook data = getItem(position);
            ImageLoader.getInstance().displayImage(data.getUserHead().toString(), UserHead, MyApplicationUtil.getImageOptions());
            NickName.setText(data.getNickName());
            Signature.setText(data.getSignature());

            // Fills the three placeholders in order with the fans, tag and book counts, e.g. 12, 3
            // and 40 give "12人关注  • 3个书架  • 40本书".
            String dataCount = String.format("%1$s人关注  • %2$s个书架  • %3$s本书", data.getFansCount(), data.getTagCount(), data.getBookCount());

            StudyData.setText(dataCount);

            graphStatus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.graphStatus:
                    deleteBlock();
                    break;
                default:
                    break;
            }
        }

        private void deleteBlock() {
            String url = "/api/FM_ScreeningFriend/DeleteScreeningFriend?Formuid=%1$s&Screeningid=%2$s";
            // The template is signed first, and its placeholders are filled afterwards with the
            // account token and the blocked user's ID.
            url = MyHttpClient.getAbsoluteUrlWithSign(url);
            // The item is captured now so the callback removes this exact object, even if the list
            // or the holder's position changes before the reply.
            final StudyBook item = getItem(mPosition);
            url = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(),
                    item.getUserID());
            MyHttpClient.post(getActivity(), url, null, null,
                    new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                              BaseJson baseJson) {
                            super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                            // The code string is parsed as an int, so a non-numeric code throws
                            // here; 10000 is the only value treated as success.
                            switch (Integer.valueOf(baseJson.getCode())) {
                                case 10000:
                                    Toast.makeText(BaseAdapter_BlockedPeople.this.mActivity, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
                                    // Removing by object rather than by index, then refreshing,
                                    // hides the row and shows the empty view when it was the last
                                    // one.
                                    getArrayList().remove(item);
                                    BaseAdapter_BlockedPeople.this.notifyDataSetChanged();
                                    break;
                                default:
                                    Toast.makeText(BaseAdapter_BlockedPeople.this.mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
        }
    }
}
