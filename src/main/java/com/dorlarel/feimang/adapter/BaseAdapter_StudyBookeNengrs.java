/*
 * Shows one list of StudyBook users backed by mArrayList. The sizes of a separate
 * shared-acquaintance list and may-know list decide which rows get a 可能认识 label and a "more" link.
 * Callers fill all three lists through the getters, but only mArrayList supplies the count and the
 * items. Follow and unfollow work as a JSON POST or PUT whose handler, on code 10000, updates the
 * account's attention count and the item's state and fans count, then refreshes. Taps on a "more"
 * link go to an OnClickjjListener, which must be registered through setOnJMLiangClickListener
 * before such a tap.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 书友列表适配器
 *
 */
// 这个类负责显示共同认识与可能认识的用户(书友)列表信息
public class BaseAdapter_StudyBookeNengrs extends BaseAdapter {

    /**
     * Returned by getArrayList and filled by callers. It is the only list the count and items come
     * from.
     */
    private ArrayList<StudyBook> mArrayList = new ArrayList<StudyBook>();
    /**
     * Only its size is read here: it places the 可能认识 label and one "more" link.
     */
    private ArrayList<StudyBook> mArrayListGongTong = new ArrayList<StudyBook>();
    /**
     * Only its size is read here: when it holds more than 4 entries, the last row gets a "more"
     * link.
     */
    private ArrayList<StudyBook> mArrayListKnrs = new ArrayList<StudyBook>();
    protected Activity mActivity;
    /**
     * 构造函数
     */
    public BaseAdapter_StudyBookeNengrs(Activity activity) {
        mActivity = activity;
    }


    public ArrayList<StudyBook> getGongTongArrayList() {
        return mArrayListGongTong;
    }

    public ArrayList<StudyBook> getKnrsArrayList() {
        return mArrayListKnrs;
    }
    /**
     * 外界可能获取该数组列表
     */
    public ArrayList<StudyBook> getArrayList() {
        return mArrayList;
    }

    @Override
    public int getCount() {
        // The count comes from mArrayList alone. The two group lists add no rows of their own.
        int nCount = mArrayList == null ? 0 : mArrayList.size();

        return nCount;
    }

    @Override
    public StudyBook getItem(int position) {
        // A position outside mArrayList throws IndexOutOfBoundsException.
        StudyBook item = mArrayList.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across changes to the list.
        return position;
    }

    /**
     * 通知刷新，需要判断显示哪个引导布局
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // 通知刷新时，需要判断显示哪个引导布局
        try {
            // The guider view is shown only when mArrayList is empty. A missing guider view causes
            // an exception that is caught and printed.
            mActivity.findViewById(R.id.guider).setVisibility(getCount()==0? View.VISIBLE: View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 这个方法返回listView中每个item的视图
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 创建布局
        View itemView = mActivity.getLayoutInflater().inflate(R.layout.getview_search_studybook2, null);
        // 创建ViewHolder
        ViewHolder holder = new ViewHolder(itemView);
        // 赋值
        holder.setDataToView(position);
        // convertView is ignored. Each call inflates a new row with a new ViewHolder, so the label
        // and "more" views start from the freshly inflated layout, and setDataToView only ever
        // turns them on.
        return itemView;
    }

    /**
     * 取消关注
     */
    private void cancelAttention(View v, int position) {
        // 封住参数，准备发送
        Attention newAttention = new Attention();
        newAttention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        // The target user ID comes from the StudyBook stored on the attention button's tag in
        // setDataToView, so v must be that button.
        newAttention.setAttentionuid(((StudyBook)v.getTag()).getUserID());

        // 将参数使用JSON包装起来
        Gson gson = new Gson();
        String changeString = gson.toJson(newAttention);

        try {
            StringEntity entity = new StringEntity(changeString, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Building the handler shows the progress dialog before the PUT is sent.
            MyHttpClient.put_json(mActivity, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewCanelAttention"), entity, "application/json", getResponseHandler_CanelAttention(v, position));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加关注
     */
    private void addAttention(View v, int position) {
        // 封住参数，准备发送
        Attention newAttention = new Attention();
        newAttention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        newAttention.setAttentionuid(((StudyBook)v.getTag()).getUserID());

        // 将参数使用JSON包装起来
        Gson gson = new Gson();
        String changeString = gson.toJson(newAttention);

        try {
            StringEntity entity = new StringEntity(changeString, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Following goes by POST. The handler is built, and the dialog shown, before the
            // request.
            MyHttpClient.post_json(mActivity, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewAddAttention"), entity, "application/json", getResponseHandler_AddAttention(v, position));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddAttention(View v, final int position) {
        // The result is discarded. The call still throws for an index outside mArrayList, before
        // any dialog is shown.
        getItem(position);
        MyProgressDialogUtil.showProgressDialog(mActivity, null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        // 提示成功
                        Toast.makeText(BaseAdapter_StudyBookeNengrs.this.mActivity, "关注成功", Toast.LENGTH_SHORT).show();
                        // The refresh below rebinds the row, and setDataToView then sets selection
                        // again from the attention state "1".
                        v.setSelected(false);


                        //修改我的关注数量
                        UserStudy modifyMyUserStudy_AttentionCount = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
                        UserStudy.changeAttentionCount(1, modifyMyUserStudy_AttentionCount);

                        //修改被关注数量
                        //修改当前用户的粉丝的数量+1并修改请求更新列表

                        StudyBook current = getItem(position);
                        current.setAttentionState("1");
                        // The string fans count is parsed and incremented, so "4" becomes "5". A
                        // non-numeric value throws NumberFormatException.
                        current.setFansCount(Integer.toString((Integer.parseInt(current.getFansCount()) + 1)));
                        notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(BaseAdapter_StudyBookeNengrs.this.mActivity, "关注失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 取消关注请求处理
     *
     * @param v        当前条目视图
     * @param position 当前选中的条目索引
     * @return 处理
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_CanelAttention(View v, final int position) {
        MyProgressDialogUtil.showProgressDialog(mActivity, null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[]
                    headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        // 提示成功
                        Toast.makeText(BaseAdapter_StudyBookeNengrs.this.mActivity, "取消关注成功", Toast.LENGTH_SHORT).show();
                        // 将关注按钮完成取消关注
                        v.setSelected(true);
                        // 修改我的关注数量

                        UserStudy modifyMyUserStudy_AttentionCount = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
                        UserStudy.changeAttentionCount(-1, modifyMyUserStudy_AttentionCount);
                        // 修改被关注者数量
                        getItem(position).setAttentionState("0");
                        // Decrements the same way, so "5" becomes "4".
                        getItem(position).setFansCount(Integer.toString(Integer.parseInt(getItem(position).getFansCount()) - 1));
                        // 刷新
                        notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(BaseAdapter_StudyBookeNengrs.this.mActivity, "取消关注失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 单条数据ViewHolder
     */
    class ViewHolder implements View.OnClickListener {

        private TextView mCounts, mNickName, mSignature, mAttenState,tv_gengduorenshi,tv_fujinderen,yibaim;
        // 转圆形是使用
        private ImageView mUserHead;
        private RelativeLayout item_total;
        /**
         * Set on every bind. The "more" listener and onClick read it when tapped.
         */
        private int mPosition;

        /**
         * 创建视图索引
         *
         * @param view 当前条目
         */
        public ViewHolder(View view) {
            //依赖于itemView

            mCounts = (TextView) view.findViewById(R.id.Counts);
            mUserHead = (ImageView) view.findViewById(R.id.roundHeadImage);
            mUserHead.setOnClickListener(this);
            mNickName = (TextView) view.findViewById(R.id.bookgraph);
            mNickName.setOnClickListener(this);
            mSignature = (TextView) view.findViewById(R.id.Signature);
            mAttenState = (TextView) view.findViewById(R.id.AttentionState);
            tv_gengduorenshi = (TextView) view.findViewById(R.id.tv_gengduorenshi);
			tv_fujinderen = (TextView) view.findViewById(R.id.tv_fujinderen);
            yibaim = (TextView) view.findViewById(R.id.yibaim);
            // Unlike the other adapter, the view is not tagged with the holder, since getView
            // never reuses rows. The holder stays reachable only through the listeners it
            // registers.
            item_total = (RelativeLayout)view.findViewById(R.id.item_total);

			
        }

        /**
         * 设置数据
         *
         * @param position 当前条目对象索引
         */
        // 该方法完成条目数据及用户头像的显示
        public void setDataToView(int position) {
            mPosition = position;

			 // With more than 4 shared users, say 6, row 3 shows the 可能认识 label and the "more"
			 // link. With 3 shared users the label goes on row 2, the last shared index.
			 if(mArrayListGongTong.size()>4){
                if(mPosition==3){
                    tv_gengduorenshi.setVisibility(View.VISIBLE);
                    tv_fujinderen.setVisibility(View.VISIBLE);
                    tv_fujinderen.setText("可能认识");
                }
            }else{
                // With an empty shared list, size() - 1 is -1, which matches no row, so no label
                // appears.
                if(mPosition==mArrayListGongTong.size()-1){
                    tv_fujinderen.setVisibility(View.VISIBLE);
                    tv_fujinderen.setText("可能认识");
                }

            }
            // When the may-know list has more than 4 entries, the last row of mArrayList shows the
            // "more" link. With 6 shared users and 5 may-know users, row 3 and the last row both
            // show one.
            if(mArrayListKnrs.size()>4){
                if(mPosition==mArrayList.size()-1){
                    tv_gengduorenshi.setVisibility(View.VISIBLE);
                }
            }
            // A new listener is set on each bind.
            tv_gengduorenshi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("tv_gengduorenshi", "点击的position"+mPosition);
                    // Only the last row counts as the may-know link; any other row with a visible
                    // link, such as row 3, reports the shared group. A null listener throws
                    // NullPointerException here.
                    if(mPosition==mArrayList.size()-1){
                        mOnmyClickListener.onKeNengClick(mPosition);
                    }else{
                        mOnmyClickListener.onGoneTongClick(mPosition);
                    }

                }
            });

            // 设置属性
            StudyBook friend = getItem(position);
                // Unlike the other adapter, the figure is always the book count, such as "7本书".
                yibaim.setText(friend.getBookCount()+"本书");
            // 字符串拼接format方法
            mCounts.setText(String.format("%s人关注 · %s个书架 · %s本书", friend.getFansCount(), friend.getTagCount(), friend.getBookCount()));
            // 按性别选择默认头像配置加载头像
            ImageLoader.getInstance()
                    .displayImage(friend.getUserHead(), mUserHead, MyApplicationUtil.getUserImageOptionsBySex(friend.getSex()));
            mNickName.setText(friend.getNickName());
            mSignature.setText(friend.getSignature());
            // 根据关注状态设置选中状态
            mAttenState.setSelected(friend.getAttentionState().equals("1"));

            // 需要处理用户自身不能关注自身
            mAttenState.setOnClickListener(this);
            mAttenState.setText(mAttenState.isSelected() ? "取消关注" : "关注");
            mAttenState.setVisibility(View.VISIBLE);
            // The button is hidden when the item's user ID equals the account token. onClick
            // compares against the UserStudy user ID instead.
            if (friend.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken())) {
                mAttenState.setVisibility(View.GONE);

            }
            // 相当于将数据对象封装到了View中，便于点击时使用
            mAttenState.setTag(friend);
            // A tap on the row body opens the user's page, except for the viewer's own row.
            item_total.setOnClickListener(this);
        }

        /**
         * 点击事件
         * @param v 当前条目视图
         */
        @Override
        public void onClick(View v) {
            // One listener serves the head, the name, the row body and the attention button. The
            // "more" link has its own listener.
            switch (v.getId()) {
                case R.id.roundHeadImage:
                case R.id.bookgraph:
                case R.id.item_total:
                    // 一定要重新获取当前对象，否则使用的为创建条目时的数据(位置上可能已经覆盖)
                    StudyBook friend = getItem(mPosition);
                    // 当用户头像、名称不能是自身进入
                    if (!friend.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserID())) {
                        MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, friend);
                    }
                    break;
                case R.id.AttentionState:

                    // 添加关注功能 完成点击事件
                    if (v.isSelected()) {   //如果是已经关注的人
                        // Selection mirrors attention state "1", so a selected button sends an
                        // unfollow and an unselected one sends a follow.
                        cancelAttention(v, mPosition);      //取消关注
                    } else {
                        addAttention(v, mPosition);         //添加关注
                    }
                    break;
            }
        }
    }

    //定义接口
    public interface OnClickjjListener{
         /**
          * Receives the position of the row whose link was tapped. Every row but the last takes
          * this path.
          */
         void onGoneTongClick(int position);//点击共同认识的更多
         /**
          * Receives the position of the last row, the only one routed here.
          */
         void onKeNengClick(int position);//点击可能认识的更多
    }
    //Adapter中添加接口设置方法
    public void setOnJMLiangClickListener(OnClickjjListener onmyClickListener){
        // Replaces any earlier listener. Only one is held at a time.
        mOnmyClickListener = onmyClickListener;
    }
    /**
     * Null until the setter is called, and read only when a "more" link is tapped.
     */
    private OnClickjjListener mOnmyClickListener;

}
