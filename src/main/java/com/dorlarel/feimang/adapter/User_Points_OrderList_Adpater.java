/*
 * Lists IntegrationEntity records, each an exchange of goods for points, as rows with the goods
 * cover, an exchange title, creation time, shipping status and points spent. getView reuses a
 * given row when there is one, creates a new ViewHolder over it and calls setDataToView with the
 * item at that position. All shown values come from the entity and its nested goods object.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.IntegrationEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;

public class User_Points_OrderList_Adpater extends MyBaseAdapter<IntegrationEntity> {

    public User_Points_OrderList_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_points_orderlist, null);
        }
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position));
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {
        private ImageView mGoodsCover;
        private TextView  mTitle;
        private TextView  mOrderStatus;
        private TextView  mCreatTime;
        private TextView  mPoint;
        public ViewHolder(View v) {
            mGoodsCover  = (ImageView) v.findViewById(R.id.GoodsCover);
            mTitle       = (TextView) v.findViewById(R.id.Title);
            mOrderStatus = (TextView) v.findViewById(R.id.OrderStatus);
            mCreatTime   = (TextView) v.findViewById(R.id.CreatTime);
            mPoint       = (TextView) v.findViewById(R.id.Point);
            v.setTag(this);
        }

        public void setDataToView(IntegrationEntity data) {
            String imgurl;
            // The image host is chosen by the goods' imgFlg: exactly "1" selects the first host,
            // any other value the second, and the cover string is appended as the path. This flag
            // and orderStatus below must be non-null, because equals is called on them.
            if (data.getGoods().getImgFlg().equals("1")) {
                imgurl = String.format("http://img1.bookshop.example/%1$s", data.getGoods().getGoodsCover());
            } else {
                imgurl = String.format("http://img3.bookshop.example/%1$s", data.getGoods().getGoodsCover());
            }
            ImageLoader.getInstance().displayImage(imgurl, mGoodsCover, MyApplicationUtil.getImageOptions());
            String txt = String.format("兑换 %1$s", data.getGoods().getGoodsName());
            mTitle.setText(txt);
            mCreatTime.setText(data.getCreateTime());
            // The default is the not-shipped label; only an orderStatus of exactly "1" switches to
            // shipped, so "0", "2" or "" all show not shipped.
            String strOrderStatus = "未发货";
            if (data.getOrderStatus().equals("1")) {
                strOrderStatus = "已发货";
            }
            mOrderStatus.setText(strOrderStatus);
            // Plain string concatenation, so a score of 50 shows as "50分".
            mPoint.setText(data.getGoodsScore() + "分");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }
        }
    }
}
