/*
 * Adapter that lists user entries, each row showing avatar, nickname, signature and a line with
 * follower, shelf and book counts. Rows are recycled: a holder is created once per inflated view
 * and read back from its tag afterwards. Tapping a row's graphStatus view posts a block request
 * with that row's user ID and the current account's token. The response only shows a success or
 * failure toast and leaves the list unchanged.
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

import org.apache.http.Header;

public class User_StudyVisitor_Adpater extends MyBaseAdapter<UserStudy> {


    public User_StudyVisitor_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.getview_studyvisitor, null);
            // The constructor stores itself as the view's tag, so the result need not be kept
            // here. The next line reads it back, and recycled views skip this step.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.setDataToView(position);
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private ImageView UserHead;
        private TextView NickName;
        private TextView Signature;
        private TextView StudyData;
        private TextView graphStatus;
        private int mPosition;

        public ViewHolder(View v) {
            UserHead = (ImageView) v.findViewById(R.id.UserHead);
            NickName = (TextView) v.findViewById(R.id.NickName);
            Signature = (TextView) v.findViewById(R.id.Signature);
            StudyData = (TextView) v.findViewById(R.id.StudyData);
            graphStatus = (TextView) v.findViewById(R.id.graphStatus);

            v.setTag(this);
        }

        public void setDataToView(int position) {

            // Remembered so onClick looks up the item at tap time from the last bound position
            // rather than holding the item itself.
            mPosition = position;

            UserStudy data = getItem(position);

            // toString() is called on the avatar value, so the avatar must not be null.
            ImageLoader.getInstance().displayImage(data.getUserHead().toString(), UserHead,
                    MyApplicationUtil.getImageOptions());
            NickName.setText(data.getNickName());
            Signature.setText(data.getSignature());
            // Fills the three counts in order; for example, 5 fans, 2 tags and 30 books give "5人关注
            // • 2个书架  • 30本书".
            String dataCount = String.format("%1$s人关注  • %2$s个书架  • %3$s本书",
                    data.getFansCount(), data.getTagCount(),
                    data.getBookCount());
            StudyData.setText(dataCount);
            // The holder itself is the listener, so clicks go to onClick below and use this
            // holder's position.
            graphStatus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.graphStatus:
                    shieldOthers(getItem(mPosition));
                    break;
                default:
                    break;
            }

        }


        private void shieldOthers(final UserStudy studyBook) {
            RequestParams params = new RequestParams();
            // Screeningid is the user being blocked, and Formuid is the signed-in account's token.
            params.put("Screeningid", studyBook.getUserID());
            params.put("Formuid",
                    MyApplicationUtil.getMyFeimangAccount().getToken());

            String url = MyHttpClient
                    .getAbsoluteUrlWithSign("/api/FM_ScreeningFriend/InsertScreeningFriend");
            MyHttpClient.post(getActivity(), url, null, params,
                    getResponseHandler_Shield());
        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Shield() {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(
                    getActivity(), BaseJson.class) {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse,
                            baseJson);
                    // Only code 10000 counts as success; the adapter's data does not change in
                    // either case.
                    switch (Integer.valueOf(baseJson.getCode())) {
                        case 10000:
                            Toast.makeText(getActivity(), "屏蔽成功", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            Toast.makeText(getActivity(), "屏蔽失败", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }

                }

            };

        }

    }
}
