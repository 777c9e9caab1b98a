/*
 * Shows a list of users the current account has blocked and lets each row be unblocked. getView
 * inflates or reuses a row view, builds a ViewHolder on it and binds one UserStudy item to the
 * avatar, name, signature, counts line and a "取消屏蔽" button. A click on that button posts an
 * unblock request carrying the account token and the target user id. When the response code is
 * 10000, the holder's item is removed from the adapter's list and the list is redrawn; any other
 * code only shows a failure toast.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;

import org.apache.http.Header;

/**
 * 屏蔽他人
 *
 */
public class User_WakeBookShieldList_Adpater extends MyBaseAdapter<UserStudy> {

    public User_WakeBookShieldList_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a new row is inflated from the layout.
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_studyvisitor, null);
        }
        // A holder is built on every call, so its view lookups run each time; the constructor also
        // stores it as the view's tag.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position), position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private ImageView UserHead;
        private TextView NickName;
        private TextView Signature;
        private TextView StudyData;
        private TextView graphStatus;

        private int Position;
        private UserStudy Data;

        public ViewHolder(View v) {
            UserHead = (ImageView) v.findViewById(R.id.UserHead);
            NickName = (TextView) v.findViewById(R.id.NickName);
            Signature = (TextView) v.findViewById(R.id.Signature);
            StudyData = (TextView) v.findViewById(R.id.StudyData);
            graphStatus = (TextView) v.findViewById(R.id.graphStatus);
            v.setTag(this);
        }

        public void setDataToView(UserStudy data, int position) {
            // The item is read later, when the unblock response arrives, to decide which row to
            // remove.
            Position = position;
            Data = data;

            // The avatar is loaded asynchronously from the string form of getUserHead(), using the
            // app's shared image options.
            ImageLoader.getInstance()
                    .displayImage(data.getUserHead().toString(), UserHead, MyApplicationUtil.getImageOptions());
            NickName.setText(data.getNickName());
            Signature.setText(data.getSignature());
            // The three counts fill the positional slots in order. For example, 12, 3 and 40 give
            // "12人关注  • 3个书架  • 40本书".
            String dataCount = String.format("%1$s人关注  • %2$s个书架  • %3$s本书",
                    data.getAttentionCount(), data.getTagCount(), data.getBookCount());
            MyLog.d("dataCount", dataCount);
            StudyData.setText(dataCount);

            // The item rides on the button's tag, so onClick reads the user from the clicked view
            // rather than from holder state.
            graphStatus.setTag(data);
            graphStatus.setText("取消屏蔽");
            graphStatus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.graphStatus:
                    unshieldUser((UserStudy) v.getTag());
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the blocked user's id as "Screeningid" and the account token as "Formuid", both as
         * form params and again in the query string.
         */
        private void unshieldUser(UserStudy user) {
            MyLog.d("userid", user.getUserID());

            RequestParams params = new RequestParams();
            params.put("Screeningid", user.getUserID());
            params.put("Formuid", MyApplicationUtil.getMyFeimangAccount().getToken());
            String urlTemplate = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/Fm_AtUserScreening_Delete?Formuid=%1$s&Screeningid=%2$s");
            // The token fills %1$s (Formuid) and the user id fills %2$s (Screeningid) in the
            // template returned by getAbsoluteUrlWithSign.
            String url = String.format(urlTemplate, MyApplicationUtil.getMyFeimangAccount().getToken(), user.getUserID());
            MyHttpClient.post(getActivity(), url, null, params, getResponseHandler_Unshield());
        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Unshield() {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                    // The code arrives as a string. Integer.valueOf throws NumberFormatException
                    // for a null or non-numeric code, so neither branch runs in that case.
                    switch (Integer.valueOf(baseJson.getCode())) {
                        case 10000:
                            Toast.makeText(User_WakeBookShieldList_Adpater.this.getActivity(), "取消屏蔽成功", Toast.LENGTH_SHORT).show();
                            // Removes the item this holder was bound to when the request was sent,
                            // rather than whatever now sits at Position.
                            User_WakeBookShieldList_Adpater.this.getArrayList().remove(ViewHolder.this.Data);
                            // Without this call the list would keep showing the removed row until
                            // the next redraw.
                            User_WakeBookShieldList_Adpater.this.notifyDataSetChanged();
                            break;
                        default:
                            Toast.makeText(User_WakeBookShieldList_Adpater.this.getActivity(), "取消屏蔽失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
        }
    }
}
