/*
 * Shows a list of StudyBook users, reusing row views through a ViewHolder kept as the row's tag,
 * and lets the viewer follow or unfollow each listed user. A tap on a row's attention button reads
 * the StudyBook stored on that button, sends an Attention body as JSON by POST to follow or PUT to
 * unfollow, and the matching response handler, on code 10000, changes the account's attention
 * count and the item's attention state and fans count, then refreshes the list. The shei value,
 * fixed in the constructor, picks which extra figure each row shows. Every refresh also shows or
 * hides a guider view in the host activity depending on whether the list is empty.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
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
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 书友列表适配器
 *
 */
// 这个类负责显示用户(书友)列表信息
public class BaseAdapter_StudyBook extends MyBaseAdapter<StudyBook> {

	// 判断点击了哪个
	public static HashMap<Integer,Boolean> isCheck;


    // 列表类型：1 显示距离，2 显示相识度，3 显示书本数量
    private Integer shei;

    /**
     * 构造函数
     */
    public BaseAdapter_StudyBook(Activity activity,Integer shei) {
        super(activity);
        // Kept for the adapter's lifetime; it is private and nothing here reassigns it, so every
        // row of one adapter shows the same kind of figure.
        this.shei = shei;
    }
    /**
     * 外界可能获取该数组列表
     */
    @Override
    public ArrayList<StudyBook> getArrayList() {
        return super.getArrayList();
    }


    /**
     * 通知刷新，需要判断显示哪个引导布局
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // 通知刷新时，需要判断显示哪个引导布局
        try {
            // The guider view is shown only when the count is 0. If the activity has no view with
            // that id, findViewById returns null and the exception is caught and printed, so the
            // list refresh above still takes effect.
            getActivity().findViewById(R.id.guider).setVisibility(getCount()==0?View.VISIBLE:View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单条数据视图
     * @param position 当前索引
     * @param convertView 可复用布局
     * @param parent 父容器
     */
    // 这个方法返回listView中每个item的视图
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is free to reuse. The layout is inflated with a null
        // parent, which is why InflateParams is suppressed, and the ViewHolder constructor tags
        // the view with itself, so the new object need not be kept here.
        if (convertView == null) {
            // 创建布局
            convertView = getActivity().getLayoutInflater().inflate(R.layout.getview_search_studybook2, null);
            // 创建ViewHolder
            new ViewHolder(convertView);

        }
        // A reused row already carries its holder from the constructor's setTag, so its child
        // views are not looked up again.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // 赋值
        holder.setDataToView(position);
        return convertView;
    }

    /**
     * 取消关注
     */
    private void cancelAttention(View v, int position) {
        // 封住参数，准备发送
        Attention newAttention = new Attention();
        // The sender field is filled with the account token. The target user ID comes from the
        // StudyBook that setDataToView stored on the attention button's tag, so v must be that
        // button; the row root's tag is a ViewHolder instead.
        newAttention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        newAttention.setAttentionuid(((StudyBook)v.getTag()).getUserID());

        // 将参数使用JSON包装起来
        Gson gson = new Gson();
        String changeString = gson.toJson(newAttention);

        try {
            // The StringEntity constructor that takes a charset name declares
            // UnsupportedEncodingException. UTF-8 is a charset every Java platform must support,
            // so the catch only logs.
            StringEntity entity = new StringEntity(changeString, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // The handler is built before the request goes out, and building it shows the progress
            // dialog. Unfollowing goes by PUT.
            MyHttpClient.put_json(getActivity(), MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewCanelAttention"), entity, "application/json", getResponseHandler_CanelAttention(v, position));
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
            // Following goes by POST to a different path, with the same JSON body shape as
            // unfollowing.
            MyHttpClient.post_json(getActivity(), MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewAddAttention"), entity, "application/json", getResponseHandler_AddAttention(v, position));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the progress dialog when called, then returns the handler. Position is captured as is,
     * so on success the update goes to whatever item sits at that index when the response arrives.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddAttention(View v, final int position) {
        StudyBook sb = getItem(position);
        MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                // The code string is parsed as an integer. Only 10000 takes the success branch;
                // any other number shows a failure toast, and a non-numeric code throws
                // NumberFormatException.
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        // 提示成功
                        Toast.makeText(BaseAdapter_StudyBook.this.getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                        // This selected state does not last: the refresh below rebinds the row,
                        // and setDataToView derives selection from the attention state set to "1"
                        // here.
                        v.setSelected(false);


                        //修改我的关注数量
                        UserStudy modifyMyUserStudy_AttentionCount = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
                        // Adds 1 to the logged-in account's own attention count through UserStudy.
                        UserStudy.changeAttentionCount(1, modifyMyUserStudy_AttentionCount);

                        //修改被关注数量
                        //修改当前用户的粉丝的数量+1并修改请求更新列表

                        StudyBook current = getItem(position);
                        current.setAttentionState("1");
                        // The fans count is stored as a string, so it is parsed, incremented and
                        // written back: "12" becomes "13". A non-numeric value throws
                        // NumberFormatException.
                        current.setFansCount(Integer.toString((Integer.parseInt(current.getFansCount()) + 1)));
                        // Rebinding turns the button text to 取消关注 and shows the new fans figure in
                        // the counts line. It also rechecks the guider view.
                        notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(BaseAdapter_StudyBook.this.getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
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
        // Unlike the follow handler, this one never reads the item before the response.
        MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[]
                    headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        // 提示成功
                        Toast.makeText(BaseAdapter_StudyBook.this.getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
                        // 将关注按钮完成取消关注
                        v.setSelected(true);
                        // 修改我的关注数量

                        UserStudy modifyMyUserStudy_AttentionCount = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
                        UserStudy.changeAttentionCount(-1, modifyMyUserStudy_AttentionCount);
                        // 修改被关注者数量
                        getItem(position).setAttentionState("0");
                        // Decrements the string fans count the same way, so "13" becomes "12".
                        getItem(position).setFansCount(Integer.toString(Integer.parseInt(getItem(position).getFansCount()) - 1));
                        // 刷新
                        notifyDataSetChanged();
                        break;
                    default:
                        Toast.makeText(BaseAdapter_StudyBook.this.getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 单条数据ViewHolder
     */
    class ViewHolder implements View.OnClickListener {

        private TextView mCounts, mNickName, mSignature, mAttenState,tv_fujinderen,yibaim;
        // 转圆形是使用
        private ImageView mUserHead;
        private RelativeLayout item_total;
        /**
         * Reset on every bind. Click handling reads the item through it, so a reused row acts on
         * its current item and not on the one it was created for.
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
            // The head image and the nickname both route to onClick and open the user's page.
            mUserHead.setOnClickListener(this);
            mNickName = (TextView) view.findViewById(R.id.bookgraph);
            mNickName.setOnClickListener(this);
            mSignature = (TextView) view.findViewById(R.id.Signature);
            mAttenState = (TextView) view.findViewById(R.id.AttentionState);
			tv_fujinderen = (TextView) view.findViewById(R.id.tv_fujinderen);
            yibaim = (TextView) view.findViewById(R.id.yibaim);
            item_total = (RelativeLayout)view.findViewById(R.id.item_total);
            // Tagging the root with the holder lets getView recover it when the row is reused.
            view.setTag(this);
			
        }

        /**
         * 设置数据
         *
         * @param position 当前条目对象索引
         */
        // 该方法完成条目数据及用户头像的显示
        public void setDataToView(int position) {
            mPosition = position;
            // Reset to hidden first, because a reused row may still show the label from an earlier
            // item. It is shown only for items whose getISdiyitiaoMu is true.
            tv_fujinderen.setVisibility(View.GONE);
            if(getItem(mPosition).getISdiyitiaoMu()){
                tv_fujinderen.setVisibility(View.VISIBLE);
            }

            // 设置属性
            StudyBook friend = getItem(position);
            // shei must not be null, because the comparison unboxes it. 1 shows distance, 2 shows
            // the similarity or clears the text when it is null, and 3 shows the book count. Any other case
            // leaves the previous text in yibaim.
            if(BaseAdapter_StudyBook.this.shei == 1){
                yibaim.setText(friend.getDis());
            }else if(BaseAdapter_StudyBook.this.shei == 2){
                yibaim.setText(friend.getSame() != null ? "相识度"+friend.getSame() : "");
            }else if(BaseAdapter_StudyBook.this.shei == 3) {
                yibaim.setText(friend.getBookCount()+"本书");
            }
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
            // The text follows the selected state just set: attention state "1" gives 取消关注,
            // anything else gives 关注.
            mAttenState.setText(mAttenState.isSelected() ? "取消关注" : "关注");
            mAttenState.setVisibility(View.VISIBLE);
            // Visibility is reset to VISIBLE first for reused rows. The button is then hidden when
            // the item's user ID equals the account token; onClick instead compares against the
            // account's UserStudy user ID.
            if (friend.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken())) {
                mAttenState.setVisibility(View.GONE);

            }
            // 相当于将数据对象封装到了View中，便于点击时使用
            mAttenState.setTag(friend);
            mAttenState.setOnClickListener(this);
            // A tap anywhere on the row body opens the user's page through the same onClick path
            // as the head and the name.
            item_total.setOnClickListener(this);
        }

        /**
         * 点击事件
         * @param v 当前条目视图
         */
        @Override
        public void onClick(View v) {
            // Branches on the id of the clicked view, so one listener serves the head, the name,
            // the row body and the attention button.
            switch (v.getId()) {
                case R.id.roundHeadImage:
                case R.id.bookgraph:
                case R.id.item_total:
                    // 一定要重新获取当前对象，否则使用的为创建条目时的数据(位置上可能已经覆盖)
                    StudyBook friend = getItem(mPosition);
                    // 当用户头像、名称不能是自身进入
                    if (!friend.getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().getUserID())) {
                        // Only a user other than the viewer gets a page opened; tapping one's own
                        // row does nothing.
                        MyApplicationUtil.startStudyBookActivityBasedOnLimit(getActivity(), friend);
                    }
                    break;
                // Selection mirrors attention state "1" from setDataToView. A selected button
                // therefore sends an unfollow, and an unselected one sends a follow.
                case R.id.AttentionState:
                    // 添加关注功能 完成点击事件
                    if (v.isSelected()) {   //如果是已经关注的人
                        cancelAttention(v, mPosition);      //取消关注
                    } else {
                        addAttention(v, mPosition);         //添加关注
                    }
                    break;
            }
        }
    }
}
