/*
 * Shows the second-level replies under one photo review as single coloured text rows and lets the
 * user reply to them or delete them. getView binds each row through a ViewHolder kept as the
 * TextView's tag. A tap hands the tapped reply's author to TakeBookDetailCommentActivity and
 * triggers its comment button, while a long press on one's own reply asks for confirmation and
 * posts a delete request. A successful delete removes the reply, lowers the activity's review
 * reply count and calls notifyDataSetChanged, which adds or removes an empty-list hint footer in
 * the activity's pull-to-refresh list before the base refresh.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.TakeBookDetailCommentActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.SecondReview;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import org.apache.http.Header;

/**
 *@description 拍书详情评论的adapter
 */
public class BaseAdapter_TakeBookDetailComment extends MyBaseAdapter<SecondReview>
{

	/**
	 * Hint footer currently attached to the list, kept so that the next notifyDataSetChanged can
	 * remove it; it stays null until the list is first found empty.
	 */
	private TextView FooterView;
	
    public BaseAdapter_TakeBookDetailComment(Activity activity)
    {
        super(activity);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The holder stores itself as the tag of the view found by R.id.textview, and the tag is
        // read back from convertView below, so the inflated root must be that same TextView; a
        // recycled row keeps its holder and is only rebound.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.textview_booktakesdetail_comment, null);
            new ViewHolder((TextView) convertView);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A false return means building the row text threw, for example on a null reply content;
        // the row then keeps whatever text it had before, and a toast shows the position.
        if (!holder.setDataToView(position))
        {
            Toast.makeText(mActivity, String.format("第%s评论发生错误,请联系管理员!", position), Toast.LENGTH_SHORT).show();
        }
        return convertView;
    }

    /**
     * @des 评论view的 ViewHolder
     */
    class ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private TextView CommentContext;

        // 每条评论的位置的position
        private int Position;

        public ViewHolder(TextView v)
        {
            CommentContext = (TextView) v.findViewById(R.id.textview);
            CommentContext.setTextSize(14);
            CommentContext.setOnClickListener(this);
            CommentContext.setOnLongClickListener(this);
            CommentContext.setTag(this);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // 回复评论
                case R.id.textview:
                    // 获取当前被评论对象
                    UserStudy fromUserStudy = getItem(Position).getFromuser();

                    // The reply author's UserID is compared with the account token; only when they
                    // differ is the author passed on, and getActivity() must then be a
                    // TakeBookDetailCommentActivity for the cast to succeed.
                    String uid = MyApplicationUtil.getMyFeimangAccount().getToken();

                    // 自己发的评论不回复
                    if (!fromUserStudy.getUserID().equals(uid))
                    {
                        // 传递参数

                        ((TakeBookDetailCommentActivity) getActivity()).setToUserStudy(fromUserStudy);

                        // 触发评论按钮

                        getActivity().findViewById(R.id.TV_CommentBtn).performClick();
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v)
        {

            switch (v.getId())
            {

            // 弹出删除评论框
                case R.id.textview:
                    // 自己的才会显示删除
                    if (getItem(Position).getFromuser().getUserID().equals(MyApplicationUtil.getMyFeimangAccount().getToken()))
                    {
                        // The dialog cannot be cancelled, so it closes only through 否, which does
                        // nothing, or through 是, which starts the delete request.
                        AlertDialog aDialog = new AlertDialog(mActivity).builder().setCancelable(false).setTitle("提示").setMsg("是否删除此评论?")
                                .setNegativeButton("否", null).setPositiveButton("是", new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View view)
                                    {
                                        delete2Comment();
                                    }
                                });
                        aDialog.show();
                    }

                    break;

                default:
                    break;
            }
            // Returning true consumes the long press, so onClick does not also fire and open the
            // reply input.
            return true;
        }

        // 删除二级评论接口
        protected void delete2Comment()
        {
        
            // 根据当前position获取二级评论对象
            final SecondReview secondReview = getItem(Position);

            // The reply is captured when the delete starts, so the success callback removes that
            // same object even if rows changed while the request was in flight; PhotoRewID and
            // RewSecondID together identify it to the server.
            RequestParams params = new RequestParams();
            
            
            params.put("PhotoRewID", secondReview.getPhotoRewID());
            params.put("RewSecondID", secondReview.getRewSecondID());
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/DelBookPhotoSecondReview");

            MyHttpClient.post(mActivity, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(mActivity, BaseJson.class)
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response)
                {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    // Only code 10000 counts as success; any other code leaves the list and the
                    // count as they were and shows the code in a toast.
                    if (response.getCode().equals("10000"))
                    {
                        // Removes the reply that was deleted, wherever it now sits in the list.
                        getArrayList().remove(secondReview);
                        
                        // The reply count lives on the activity's BookPhtotoReview and drops by
                        // one per successful delete; notifyDataSetChanged then redraws and shows
                        // the empty hint if this was the last reply.
                        BookPhtotoReview BookPhotoReview = ((TakeBookDetailCommentActivity)mActivity).getBookPhotoReview();
                        int count = BookPhotoReview.getRewCount();
                        BookPhotoReview.setRewCount(count-1);
                        notifyDataSetChanged();
                     
                    }
                    else
                    {
                        Toast.makeText(mActivity, "错误代码:" + response.getCode() + "删除失败,请联系管理员。", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        
        }

        /**
         * 设置数据到View
         * 
         * @param position
         */
        private boolean setDataToView(int position)
        {

            // Recorded so that the click, long-click and delete handlers look up the reply this
            // row shows now, because the holder is reused along with its view.
            Position = position;

            SecondReview secReview = getItem(position);

            try
            {
            	ForegroundColorSpan FCS_AppMainColor = new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.app_maincolor));

        		ForegroundColorSpan FCS_ReTxtColor = new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.atten_bookname_colors));
        		
            	// Builds "nick: content", or "nick: 回复 target content" when the reply has a target
            	// with a nickname; a target without a nickname is skipped.
            	SpannableStringBuilder ssb = new SpannableStringBuilder();
                
            	//发送者昵称
            	String FUser_NN=secReview.getFromuser().getNickName();
            	
            	ssb.append(FUser_NN+": ");
            	
            	//回复给谁
            	if (secReview.getTouser()!=null && secReview.getTouser().getNickName()!=null)
            	{
            		String TUser_NN=secReview.getTouser().getNickName();
            		
            		ssb .append("回复 ");
            		
            		ssb .append(TUser_NN);
            	}
            	
            	//评论的内容
            	String  content=secReview.getRewContent();
            	
            	ssb .append(" ");
            	
            	// A null content throws inside this try (at the latest at content.length()), so
            	// the method returns false and getView shows its toast.
            	ssb .append(content);
            	
            	//发送者昵称颜色
            	ssb.setSpan(FCS_AppMainColor, 0, ssb.length()-content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            	
            	//冒号的颜色
            	ssb.setSpan(FCS_ReTxtColor,FUser_NN.length(), FUser_NN.length()+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            
            	//评论内容颜色
            	ssb.setSpan(new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.atten_bookname_colors)),ssb.length()-content.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            	
            	CommentContext.setText(ssb);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;

        }
    }

    @Override
    public void notifyDataSetChanged()
    {
    	// Requires the activity to contain R.id.TakeBookListView; the footer goes on the inner
    	// ListView returned by getRefreshableView.
    	PullToRefreshListView mListView = (PullToRefreshListView) mActivity.findViewById(R.id.TakeBookListView);
		ListView listview = mListView.getRefreshableView();
		
		if (getCount() ==0) 
		{
			if (FooterView != null)
			{
				// Removing the previous footer first keeps repeated notifications on an empty list
				// from stacking several hint footers.
				listview.removeFooterView(FooterView);
			}
			FooterView = new TextView(getActivity());
			FooterView.setText("本条评论暂无回复，抢先做第一个回复者");
			FooterView.setTextColor(getActivity().getResources().getColor(R.color.txt_notice_color));
			// Top and bottom padding come from px2dp of 80 and 40, which spaces the hint away from
			// the review header above it.
			FooterView.setPadding(0, MyApplicationUtil.px2dp(80.0F), 0, MyApplicationUtil.px2dp(40.0F));
			FooterView.setGravity(Gravity.CENTER_HORIZONTAL);
			
			listview.addFooterView(FooterView);
			
		} else
		{
			// Once any reply exists, the hint is taken off so that it does not trail the real
			// rows.
			if (FooterView != null)
			{
				listview.removeFooterView(FooterView);
			}
		}
    	
    	super.notifyDataSetChanged();
    }
    
}
