/*
 * Adapter for entries that pair a sending user with a book photograph. Each row shows the sender's
 * avatar, nickname, photo text and date, plus a status view that either offers to block the sender
 * or reads "已屏蔽". Every data change shows the activity's guide view when the list is empty and
 * hides it otherwise. Tapping the status view shows a progress dialog and posts a block request
 * for that sender. On code 10000 the tapped view is relabeled and disabled, and every entry from
 * the same sender is flagged as screened so all of that sender's rows redraw as blocked.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhotoWakeEntirety;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class User_WakeBookPhotographAdapter extends
        MyBaseAdapter<BookPhotoWakeEntirety> {
    /**
     * The same activity that is handed to the base class; it is passed on to each holder.
     */
    private Activity activity;

    public User_WakeBookPhotographAdapter(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    /**
     * Calls the base refresh first, then shows the guide view only when the list is empty.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (this.getArrayList().size() == 0) {
            this.getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
        } else {
            this.getActivity().findViewById(R.id.guider).setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not consulted: a fresh row is inflated on every call, so the holder and
        // its listener are always new.
        View view = null;
        if (view == null) {
            view = this.getActivity().getLayoutInflater()
                    .inflate(R.layout.getview_user_wakebookphotograph, null);
            new ViewHolder(view, activity);
        }
        // The holder must be read before the next line, which replaces the row's tag with the data
        // item.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.setDateToView(this.getItem(position));
        view.setTag(this.getItem(position));
        return view;
    }

    @Override
    public ArrayList<BookPhotoWakeEntirety> getArrayList() {
        return super.getArrayList();
    }

    /**
     * 屏蔽该条消息的发送用户
     */
    private void shieldSender(View v) {
        // The tapped status view carries its entry as its tag, set in setDateToView.
        BookPhotoWakeEntirety bp = (BookPhotoWakeEntirety) v.getTag();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Formuid", MyApplicationUtil.getMyFeimangAccount().getToken());
        map.put("Screeningid", bp.getFromuser().getUserID());
        RequestParams params = new RequestParams();

        // These form fields are passed to the post: Screeningid is the sender to block, and
        // Formuid is the current account's token.
        params.put("Screeningid", bp.getFromuser().getUserID());
        params.put("Formuid", MyApplicationUtil.getMyFeimangAccount().getToken());
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/Fm_AtUserScreening_Insert");
        String.format(url,
                MyApplicationUtil.getMyFeimangAccount().getToken(),
                bp.getFromuser().getUserID());
        try {
            StringEntity entity = new StringEntity(new Gson().toJson(map),
                    "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            MyHttpClient.post(getActivity(), url,
                    null, params,
                    getResponseHandler_Shield(v));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Shield(final View v) {
        // The progress dialog appears as soon as the handler is built, which is just before the
        // request is sent.
        MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(
                getActivity(), BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse,
                        baseJson);
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        Toast.makeText(getActivity(), "屏蔽成功", Toast.LENGTH_SHORT)
                                .show();
                        ((TextView) v).setText("已屏蔽");
                        ((TextView) v).setClickable(false);
                        // Matches by sender ID so every entry from the blocked user is flagged,
                        // not only the tapped one; for example, three rows from the same sender
                        // all get isScreen 1.
                        BookPhotoWakeEntirety bpwe = (BookPhotoWakeEntirety) v.getTag();
                        for (int i = 0; i < getArrayList().size(); i++) {
                            if (getArrayList().get(i).getFromuser().getUserID().equals(bpwe.getFromuser().getUserID())) {
                                getArrayList().get(i).setIsScreen(1);
                            }
                        }
                        // Redraws the rows so flagged entries show the blocked label, and checks
                        // the guide view again.
                        notifyDataSetChanged();
                        break;
                    default:
                        MyLog.d("NickName", "屏蔽失败");
                        Toast.makeText(getActivity(),
                                "屏蔽失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    class ViewHolder {
        protected ImageView roundHeadImage;
        protected TextView NickName;
        protected TextView graph;
        protected TextView graphdate;
        protected TextView graphStatus;

        public ViewHolder(final View view, Activity activity) {
            roundHeadImage = (ImageView) view.findViewById(R.id.roundHeadImage);
            NickName = (TextView) view.findViewById(R.id.NickName);
            graph = (TextView) view.findViewById(R.id.graph);
            // Caps the photo text at three lines in the row.
            graph.setMaxLines(3);
            graphdate = (TextView) view.findViewById(R.id.graphdate);
            graphStatus = (TextView) view.findViewById(R.id.graphStatus);
            view.setTag(this);
        }

        public void setDateToView(BookPhotoWakeEntirety bookPhotoWakeEntirety) {
            // Each field is set inside its own try block, so a missing sender or photo skips only
            // that field and the rest of the row still binds.
            try {
                ImageLoader.getInstance().displayImage(bookPhotoWakeEntirety.getFromuser().getUserHead(), roundHeadImage,
                        MyApplicationUtil.getImageOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                NickName.setText(bookPhotoWakeEntirety.getFromuser().getNickName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Log.e("红彤彤下边", "====" + bookPhotoWakeEntirety.getPhoto().getPhotoContents());
                graph.setText(bookPhotoWakeEntirety.getPhoto().getPhotoContents());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                graphdate.setText(bookPhotoWakeEntirety.getCreateDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isScreen 0 means the sender is not yet blocked, so the status view gets the entry as
            // its tag and a click handler that starts the block. Any other value shows the blocked
            // label and turns clicks off.
            if (bookPhotoWakeEntirety.getIsScreen() == 0) {
                graphStatus.setTag(bookPhotoWakeEntirety);
                graphStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyLog.d("NickName", NickName.getText().toString());
                        User_WakeBookPhotographAdapter.this.shieldSender(v);
                    }
                });
            } else {
                graphStatus.setText("已屏蔽");
                graphStatus.setClickable(false);
            }
        }
    }
}
