/*
 * Lists IntegrationDetail entries as rows of an action description and its score. getView reuses a
 * given row when there is one and builds a new ViewHolder that looks up both text views. The
 * holder then fills them from the item at that position.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.IntegrationDetail;

public class User_Points_Record_Adpater extends MyBaseAdapter<IntegrationDetail> {

    public User_Points_Record_Adpater(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_points_record_item, null);
        }
        ViewHolder holder = new ViewHolder(convertView);
        holder.setDataToView(getItem(position));
        return convertView;
    }

    class ViewHolder implements View.OnClickListener {

        private TextView mActionName;
        private TextView mActionScore;
        public ViewHolder(View v) {
            this.mActionName  = (TextView) v.findViewById(R.id.ActionName);
            this.mActionScore = (TextView) v.findViewById(R.id.ActionScore);
            v.setTag(this);
        }

        public void setDataToView(IntegrationDetail data) {

            mActionName.setText(data.getIntegraContent());
            // %1$d needs getDetailsScore to return an integer type; a score of 15 shows as "15积分",
            // and a non-integer value would make format throw IllegalFormatConversionException.
            mActionScore.setText(String.format("%1$d积分", data.getDetailsScore()));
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
