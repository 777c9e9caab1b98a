/*
 * Shows the user's points page: the totals, the sign-in state, point-earning actions fetched from
 * the server and a guide for pending new-user tasks. onCreate builds the views and starts two
 * separate requests. The action-list response saves task status into the shared TaskGuide and
 * fills the PersonEachAcion and PersonOnceAcion sections. The sign-in response fills the score and
 * sign-in labels. Each action row's view id is its numeric IAID, and onActivityResult and
 * checkNewUserTask use that id to find the row again, scroll to it and ask TaskGuide to draw a
 * cover over it.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.IntegrationGetSign;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.TaskGuide;

import java.util.ArrayList;

import org.apache.http.Header;

public class User_Points_Action extends MyBaseActivity implements View.OnClickListener {
	private TextView sMyPoints;// 用户当前总积分
	private ScrollView mScrollView;
	/**
	 * Account token sent as the fromuid query parameter of every request made here.
	 */
	private String mUid;
	private TextView sTodayPoints;// 用户今日积分
	private LinearLayout lytGetUserSign;
	private TextView mIsUserSign;
	private TextView mUserSignInfo;
	/**
	 * Shared guide instance that holds the task status saved from the action list; it is fetched
	 * again from getInstance after each activity result.
	 */
	private TaskGuide mTaskGuide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Both requests start right away and finish in either order; each response writes to
		// views, so init must run first.
		getIntegrationAction();
		GetUserSign();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		if(mTaskGuide!=null){
			// Looks up a task with these type and status arguments; when one is found, its row is
			// redrawn as completed without fetching the list again.
			IntegrationAction task = mTaskGuide.getNextTaskByTypeAndStatus("0.8", "2");
			if(task!=null){
				LinearLayout mPersonOnceAcion = (LinearLayout) this.findViewById(R.id.PersonOnceAcion);
				// The once-only section is hidden when all its actions were complete, so there is
				// no row to update.
				if (mPersonOnceAcion.getVisibility() == View.GONE){
					return;
				}
				// setDataToView set each row's view id to the parsed IAID, so this finds that row;
				// IAID must be a numeric string or parseInt throws.
				View sView =mPersonOnceAcion.findViewById(Integer.parseInt(task.getIAID()));
				TextView sTextView =  (TextView)sView.findViewById(R.id.ActionScore);
			 	sTextView.setText(String.format("已完成  %s积分",task.getActionScore()));
			 	sTextView.setTextColor(MyApplicationUtil.getColor(R.color.txt_gray_v2));
				
			}
		}
		
		mTaskGuide = TaskGuide.getInstance(this);
		// Checks the guide again, so it can move on to the next pending task after the user
		// returns.
		checkNewUserTask();
	}
	private void init() {
		setContentView(R.layout.user_points_action);
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken(); 
	    mTaskGuide = TaskGuide.getInstance(this);
		mTaskGuide.setTaskEntrace("1");
		sMyPoints = (TextView) this.findViewById(R.id.MyPoints);
		mScrollView = (ScrollView) this.findViewById(R.id.scrollview);
		sTodayPoints = (TextView) this.findViewById(R.id.TodayPoints);
		mIsUserSign = (TextView) this.findViewById(R.id.IsUserSign);
		mUserSignInfo = (TextView) this.findViewById(R.id.UserSignInfo);
		lytGetUserSign = (LinearLayout) this.findViewById(R.id.GetUserSign);
	}
	/**
	 * 获取任务动作列表
	 */
	private void getIntegrationAction(){
		String urlFormat = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_Integral/GetIntegralActionList?fromuid=%1$s");
		String url = String.format(urlFormat, mUid);
		MyHttpClient.get(this, url, null, null, getResponseHandler());
	}
   /**
    * 获取你的responseHandler
    * @return
    */
	private MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationAction>> getResponseHandler(){
		 // The TypeToken carries the full generic list type, which lets Gson parse the JSON array
		 // into IntegrationAction objects.
		 return new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<IntegrationAction>>(new TypeToken<ArrayList<IntegrationAction>>() {}.getType()){
			 @Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<IntegrationAction> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				setDataToView(response);
			}
		};
	}
	/**
	 * 签到 
	 */
	@Deprecated
	private void SetUserSign(){
		String urlFormat = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_Integral/SetUserSign?fromuid=%1$s");
		String url = String.format(urlFormat, mUid);
		MyHttpClient.get(this, url, null, null, getResponseHandler_GetIntegrationSetUserSign());
	}
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_GetIntegrationSetUserSign(){
		return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// Only the code string "10000" counts as success; on success the sign state is
				// fetched again so the labels show the new totals.
				if ("10000".equals(response.getCode())) {
					Toast.makeText(User_Points_Action.this, "成功", Toast.LENGTH_SHORT).show();
					GetUserSign();
					return;
				}
				Toast.makeText(User_Points_Action.this, "失败", Toast.LENGTH_SHORT).show();
			}
		};
		
	}
	/**
	 * 用户是否已签到
	 */
	private void GetUserSign(){
		String urlFormat = MyHttpClient.getAbsoluteUrlWithSign("/api/BP_Integral/GetUserSign?fromuid=%1$s");
		String url = String.format(urlFormat, mUid);
		MyHttpClient.get(this, url, null, null, getResponseHandler_GetUserSign());
	}
    /**
     * 签到处理返回
     * @return
     */
	private MySimpleJsonHttpResponseHandler_Refresh<com.dorlarel.feimang.bean.IntegrationGetSign> getResponseHandler_GetUserSign(){
		return new MySimpleJsonHttpResponseHandler_Refresh<IntegrationGetSign>(IntegrationGetSign.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, IntegrationGetSign response) {
				 super.onSuccess(statusCode, headers, rawJsonResponse, response);
				 Log.i("新手任务4", "asdasdasd");
				 sMyPoints.setText(response.getTotalScore());
				 sTodayPoints.setText(response.getTodayScore());
				 lytGetUserSign.setTag(response.getIsSign());
				 if(response.getIsSign()==1){
					 // When already signed, the label is taken from the action entry that matches
					 // the streak length: days 3 reads index 2, so days must be at least 1 and no
					 // larger than the list size.
					 mUserSignInfo.setText(response.getActionList().get(response.getDays()-1).getActionName());
					 mIsUserSign.setText("已签到");
				 }else{
					 // When not signed, the streak count is shown instead; for example, days 4
					 // gives "连续签到4天".
					 mUserSignInfo.setText("连续签到"+Integer.toString(response.getDays())+"天");
					 mIsUserSign.setText("签到");
				 }
			}
		};
	}
	/***
	 * 将数据动态加入到相应的位置
	 * @param response
	 */
	private void setDataToView(ArrayList<IntegrationAction> response){
		Log.i("新手任务3", "asdasdasd");
		// Task status goes into the shared TaskGuide before the rows are built and before
		// checkNewUserTask reads it at the end.
		mTaskGuide.saveTaskStatus(response);
        LinearLayout mPersonEachAcion = (LinearLayout) this.findViewById(R.id.PersonEachAcion);
        // Both sections are cleared first, so a repeated response does not duplicate rows.
        mPersonEachAcion.removeAllViews();
        LinearLayout mPersonOnceAcion = (LinearLayout) this.findViewById(R.id.PersonOnceAcion);
        mPersonOnceAcion.removeAllViews();
        
        // Stays true when no type "2" action is incomplete, including for an empty list; the
        // once-only title, divider and section are then hidden.
        boolean allIsComplete = true;
        for (IntegrationAction ia : response) {
			if(ia.getActionType().equals("2")){
				if(!ia.isComplete()){
					allIsComplete = false;
					break;
				}
			}
		}
        if(allIsComplete){
        	this.findViewById(R.id.PersonOnceAcion_txt).setVisibility(View.GONE);
        	this.findViewById(R.id.PersonOnceAcion_divider).setVisibility(View.GONE);
        	this.findViewById(R.id.PersonOnceAcion).setVisibility(View.GONE);
        }
        
		for (IntegrationAction ia : response) {
			// Once-only actions are skipped while their section is hidden.
			if(allIsComplete && ia.getActionType().equals("2")){
				continue;
			}
			
			View view = getLayoutInflater().inflate(R.layout.getview_points_action_item, null);
		    view.setId(Integer.parseInt(ia.getIAID()));
		    // Only unfinished actions are clickable, and TaskGuide supplies the listener for each
		    // task.
		    if(!ia.isComplete()){
		    	view.setOnClickListener(mTaskGuide.getOnClickListenerByTask(ia));
		    }
		    
			TextView mActionName =  (TextView)view.findViewById(R.id.ActionName);
			TextView mActionScore =  (TextView)view.findViewById(R.id.ActionScore);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ia.getActionName());
			ForegroundColorSpan fcs = new ForegroundColorSpan(MyApplicationUtil.getColor(R.color.txt_notice_v2));
			RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
			
			String iaid = ia.getIAID();
			switch (iaid) {
			case "14":
				ssb.append(" 需审核通过");
				// " 需审核通过" is six characters long; styling the last five leaves the leading space
				// plain.
				ssb.setSpan(fcs, ssb.length()-5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				ssb.setSpan(rss, ssb.length()-5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				mActionName.setText(ssb);
				break;
			case "19":
				ssb.append(" 总计最高可获得100积分");
				// " 总计最高可获得100积分" is 13 characters, so length minus 12 also styles everything
				// except the leading space; the count must change if the suffix text changes.
				ssb.setSpan(fcs, ssb.length()-12, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				ssb.setSpan(rss, ssb.length()-12, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				mActionName.setText(ssb);
				break;
			case "20":
				ssb.append(" 总计最高可获得100积分");
				ssb.setSpan(fcs, ssb.length()-12, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
				ssb.setSpan(rss, ssb.length()-12, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
				mActionName.setText(ssb);
				break;
			case "21":
				ssb.append(" 需审核通过");
				ssb.setSpan(fcs, ssb.length()-5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				ssb.setSpan(rss, ssb.length()-5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				mActionName.setText(ssb);
				break;

			default:
				mActionName.setText(ssb);
				break;
			}
			
			StringBuffer a_score = new StringBuffer();
			if(ia.isComplete()){
				a_score.append("已完成  ");
				mActionScore.setTextColor(MyApplicationUtil.getColor(R.color.txt_gray_v2));
			}
			// Example: a completed action with score 5 and IAID 19 reads "已完成  5积分/次" in gray.
			a_score.append(ia.getActionScore()).append("积分");
			if(ia.getIAID().equals("19") || ia.getIAID().equals("20") || ia.getIAID().equals("21") ){
				a_score.append("/次");
			}
			mActionScore.setText(a_score);
			
			// Type "3" rows lose their arrow and go to the PersonEachAcion section, and type "2"
			// rows go to the once-only section; a row of any other type is inflated but never
			// added.
			if(ia.getActionType().equals("3")){
                 view.findViewById(R.id.arrow).setVisibility(View.GONE);				
				mPersonEachAcion.addView(view);
			}else if(ia.getActionType().equals("2")){
				mPersonOnceAcion.addView(view);
			}
		}
		
		// Runs after the rows exist, so the guide can find the next task's row by id.
		checkNewUserTask();

	}
	
	private void checkNewUserTask(){
		// Acts only while isUserResistGuide returns false.
		if (!mTaskGuide.isUserResistGuide()){
			final LinearLayout content = (LinearLayout) findViewById(R.id.content);
			
			final IntegrationAction task = mTaskGuide.getNextTaskByTypeAndStatus("0", "2");
			if(task != null){
				// Positions are read after 1000 ms so the rows just added have been laid out;
				// getTop returns zero before layout.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("新手任务2", "asdasdasd");
						LinearLayout baseView = (LinearLayout) findViewById(R.id.PersonOnceAcion);
						int baseLocation = baseView.getTop();
						View view = baseView.findViewById(Integer.parseInt(task.getIAID()));
						// The row's top is measured from the section, so the section's own top is
						// added to give the offset inside the scroll content.
						int toScrollOffset = baseLocation + view.getTop();
						mScrollView.smoothScrollTo(0,toScrollOffset);
						
						int scrollableOffset = content.getHeight() - mScrollView.getHeight();
						// Portion of the target that scrolling cannot reach: a content height of
						// 2000 and a scroll view of 800 leave 1200 scrollable, so a target at 1500
						// passes 300 to the cover.
						int cannotScrollOffset = Math.max(0, toScrollOffset - scrollableOffset);
						mTaskGuide.displayGuide_TaskCover(task, cannotScrollOffset);
					}
					
				}, 1000);
			}else{
				// With no pending task, the once-only title, divider and section are removed from
				// the content layout.
				content.removeView(findViewById(R.id.PersonOnceAcion_txt));
				content.removeView(findViewById(R.id.PersonOnceAcion_divider));
				content.removeView(findViewById(R.id.PersonOnceAcion));
			}
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;//返回
		case R.id.scorerules:
			Intent intent =new Intent(User_Points_Action.this, ScoreRulesActivity.class);
			startActivity(intent);
			break;//积分规则
		case R.id.GetUserSign:
			// Tapping sign-in only shows the check-in guide; no sign-in request is sent from here.
			if(mTaskGuide.displayGuide_UserCheckins(true)){
				return;
			}
			break;
		case R.id.lyt_PointDetail:// 点击查看积分明细
			startActivity(new Intent(this, User_Points_Records.class));
			break;
		default:
			break;
		}
	}
}
