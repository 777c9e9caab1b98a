/*
 * Adapter that lists a user's blocked book tags, one row per ShieldBookTag, showing only the tag
 * name. Each row's holder stores the position it was last bound to, and a successful delete
 * response later removes the list item at that index. The delete path sends a GET request carrying
 * the shield tag ID. On a response code of "10000" it drops the item and refreshes; any other code
 * only shows a failure toast.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.ShieldBookTag;
import com.dorlarel.feimang.network.MyHttpClient;

import org.apache.http.Header;

public class User_ShieldTags_Adpater extends MyBaseAdapter<ShieldBookTag> {

    public User_ShieldTags_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.getview_shield_tags, null);
        }
        // A new holder is built on every call, even for a recycled row, and sets itself as the
        // view's tag again, so the view lookups repeat on each bind.
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position), position);
        return convertView;
    }

    class ViewHolder {
        private TextView tag;
        private LinearLayout lyt_tag;

        private int mPosition;

        public ViewHolder(View v) {
            tag = (TextView) v.findViewById(R.id.tag);
            lyt_tag = (LinearLayout) v.findViewById(R.id.lyt_tag);
            v.setTag(this);
        }

        public void setDataToView(ShieldBookTag data, int position) {
            // Saved so the response handler knows which list index to remove; it holds the last
            // position bound to this holder.
            mPosition = position;
            tag.setText(data.getTag().getTagName());
        }

        private View.OnClickListener delSheildTag(final ShieldBookTag tag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlTemplate = MyHttpClient
                            .getAbsoluteUrlWithSign("/api/TB_Shield/DeleteShieldTag?shieldTagID=%1$s");
                    // The %1$s placeholder is replaced by the tag's ID once the path has been
                    // turned into a URL, so ID 42 ends the query with shieldTagID=42.
                    String url = String.format(urlTemplate,
                            tag.getShieldTagID());
                    MyHttpClient.get(getActivity(), url, null, null,
                            getResponseHandler());
                }
            };
        }

        private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
            return new MySimpleJsonHttpResponseHandler<BaseJson>(
                    getActivity(), BaseJson.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String rawJsonResponse, BaseJson baseJson) {
                    super.onSuccess(statusCode, headers, rawJsonResponse,
                            baseJson);
                    if ("10000".equals(baseJson.getCode())) {
                        Toast.makeText(getActivity(), "成功", Toast.LENGTH_SHORT)
                                .show();
                        getArrayList().remove(mPosition);
                    } else {
                        Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Runs on both outcomes, so the list redraws whether or not an item was
                    // removed.
                    notifyDataSetChanged();
                }
            };
        }
    }
}
