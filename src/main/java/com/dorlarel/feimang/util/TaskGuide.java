package com.dorlarel.feimang.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.CaptureActivity_new;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.ModifyPersonalInfoActivity;
import com.dorlarel.feimang.activity.RegisterActivity;
import com.dorlarel.feimang.activity.User_Points_Action;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.UserCheckedIn;
import com.dorlarel.feimang.network.MyHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 任务引导: 新手任务的入口、每个任务页面上的提示、完成任务的恭喜, 以及每日签到。
 * <p>
 * The task list (from the points screen), the task being done and the entrance state are shared by
 * all instances; each instance shows its popups on the activity it was got for.
 * <p>
 * A task's IsComplete is "0" while open, "0.8" once done on this device (set by the screen that
 * finished it, before the server's list says "1") and "1" when the server reports it complete.
 */
public class TaskGuide {
	/**
	 * 刚注册的用户为"1": 首次进入首页时显示一次新手任务入口
	 */
	public static String Yichi = "0";

	private static final String SP_TaskEntrace = "TaskGuide_TaskEntrace";
	private static final String SP_ResistGuide = "TaskGuide_ResistGuide";
	private static final String SP_CheckInDate = "TaskGuide_CheckInDate";
	/**
	 * Request code of the task screens opened from the points screen; it reloads its rows on any
	 * result.
	 */
	private static final int RequestCode_Task = 0x7A5;

	private static ArrayList<IntegrationAction> sTasks = new ArrayList<IntegrationAction>();
	private static String sDoingTaskId;

	private Activity mActivity;
	private PopupWindow mPopupWindow;

	private TaskGuide(Activity activity) {
		mActivity = activity;
	}

	public static TaskGuide getInstance(Activity activity) {
		return new TaskGuide(activity);
	}

	/**
	 * 保存任务列表及其完成状态
	 */
	public void saveTaskStatus(ArrayList<IntegrationAction> tasks) {
		sTasks = tasks;
	}

	/**
	 * 记录任务的入口已经打开过, "1"为积分任务页面
	 */
	public void setTaskEntrace(String entrace) {
		MyApplicationUtil.getMyEditor().putString(SP_TaskEntrace, entrace).commit();
	}

	/**
	 * 用户是否跳过了任务引导
	 */
	public boolean isUserResistGuide() {
		return MyApplicationUtil.getMySharedPreferences().getBoolean(SP_ResistGuide, false);
	}

	public IntegrationAction getTaskById(String taskId) {
		for (IntegrationAction task : sTasks) {
			if (taskId.equals(task.getIAID()))
				return task;
		}
		return null;
	}

	/**
	 * The first task, in list order, whose IsComplete is status and whose ActionType is type
	 * ("2": 新手任务, "3": 每日任务).
	 */
	public IntegrationAction getNextTaskByTypeAndStatus(String status, String type) {
		for (IntegrationAction task : sTasks) {
			if (status.equals(task.getIsComplete()) && type.equals(task.getActionType()))
				return task;
		}
		return null;
	}

	/**
	 * True while the user works on this task: it was started from the points screen and is not
	 * done yet.
	 */
	public boolean isTaskDoing(String taskId) {
		IntegrationAction task = getTaskById(taskId);
		return task != null && taskId.equals(sDoingTaskId) && "0".equals(task.getIsComplete());
	}

	/**
	 * 点击任务时打开完成这个任务的页面; 没有对应页面的任务返回null
	 */
	public View.OnClickListener getOnClickListenerByTask(final IntegrationAction task) {
		final Intent intent;
		// The main tab to show, or -1 for a screen of its own
		final int page;
		switch (task.getIAID()) {
		case "9":// 扫描添加图书
			intent = new Intent(mActivity, CaptureActivity_new.class);
			page = -1;
			break;
		case "10":// 添加飞芒号
			intent = new Intent(mActivity, RegisterActivity.class);
			intent.putExtra(MyConstants.EXTRA, MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity());
			page = -1;
			break;
		case "11":// 完善个人资料
			intent = new Intent(mActivity, ModifyPersonalInfoActivity.class);
			page = -1;
			break;
		case "12":// 关注书友
			intent = new Intent(mActivity, MainTabActivity.class);
			page = MainTabActivity.mIndex_BookFriend;
			break;
		case "17":// 评论书拍
			intent = new Intent(mActivity, MainTabActivity.class);
			page = MainTabActivity.mIndex_TakeBooks;
			break;
		case "13":// 添加淘书标签
		case "18":// 短评
			intent = new Intent(mActivity, MainTabActivity.class);
			page = MainTabActivity.mIndex_Taoshu;
			break;
		default:
			return null;
		}

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tasks finished earlier are already shown as complete on the points screen.
				for (IntegrationAction t : sTasks) {
					if ("0.8".equals(t.getIsComplete()))
						t.setIsComplete("1");
				}
				sDoingTaskId = task.getIAID();
				dismiss();

				if (page != -1) {
					// Back to the main tabs below, which show this page when they resume.
					MainTabActivity.mDefaultPage = page;
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mActivity.startActivity(intent);
				} else {
					if (task.getIAID().equals("10"))
						RegisterActivity.Type = RegisterActivity.Type_Task;
					mActivity.startActivityForResult(intent, RequestCode_Task);
				}
			}
		};
	}

	/**
	 * 新手任务入口: 刚注册的用户第一次进入首页、且还没打开过积分任务页面时显示
	 * 
	 * @return 是否显示
	 */
	@SuppressLint("InflateParams")
	public boolean displayGuideIfNeed_UserNewTaskEntrance() {
		if (!"1".equals(Yichi) || isUserResistGuide()
				|| "1".equals(MyApplicationUtil.getMySharedPreferences().getString(SP_TaskEntrace, "")))
			return false;
		Yichi = "0";

		View view = mActivity.getLayoutInflater().inflate(R.layout.task_newuser_entrance, null);
		view.setOnClickListener(getDismissListener());
		view.findViewById(R.id.btn_entrance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mActivity.startActivity(new Intent(mActivity, User_Points_Action.class));
			}
		});
		showFullScreen(view);
		return true;
	}

	/**
	 * 积分任务页面上盖住下一个新手任务的引导
	 * 
	 * @param cannotScrollOffset
	 *            how far below the top of its scroll view the task's row stays once scrolled
	 */
	@SuppressLint("InflateParams")
	public void displayGuide_TaskCover(final IntegrationAction task, int cannotScrollOffset) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.task_newuser_itemcover, null);
		TextView detail = (TextView) view.findViewById(R.id.task_detail);
		detail.setText(String.format("新手任务: %s  +%s积分", task.getActionName(), task.getActionScore()));

		// The card goes where the row ends up: its scroll view's top plus the offset left over.
		View row = mActivity.findViewById(Integer.parseInt(task.getIAID()));
		ViewParent parent = row == null ? null : row.getParent();
		while (parent != null && !(parent instanceof ScrollView)) {
			parent = parent.getParent();
		}
		int top = cannotScrollOffset;
		if (parent != null) {
			int[] location = new int[2];
			((View) parent).getLocationInWindow(location);
			top += location[1];
		}
		View cover = view.findViewById(R.id.task_cover);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cover.getLayoutParams();
		lp.topMargin = top;
		cover.setLayoutParams(lp);

		final View.OnClickListener doTask = getOnClickListenerByTask(task);
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (doTask != null)
					doTask.onClick(v);
			}
		});
		view.findViewById(R.id.task_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplicationUtil.getMyEditor().putBoolean(SP_ResistGuide, true).commit();
				dismiss();
			}
		});
		view.setOnClickListener(getDismissListener());
		showFullScreen(view);
	}

	/** 任务9: 扫描页面的提示 */
	public void displayGuide_ScanBook() {
		showTip("将图书背面的条形码放入框内扫描, 扫描完成后点击加入书房", null);
	}

	/** 任务9: 扫描结果页面的提示, 指向完成按钮 */
	public void displayGuide_ScanBookResult(View complete) {
		showTip("确认扫描结果, 点击完成把图书加入书房", complete);
	}

	/** 任务10: 添加飞芒号页面的提示 */
	public void displayGuide_SignInFeiMangAccount() {
		showTip("设置飞芒号、密码和昵称, 以后就可以用飞芒号登录", null);
	}

	/** 任务11: 个人资料页面的提示 */
	public void displayGuide_UpdateUserData() {
		showTip("完善头像、昵称、性别、地区和签名, 然后点击保存", null);
	}

	/** 任务12: 书友页面的提示 */
	public void displayGuide_AttenBookFriend() {
		showTip("关注一位和你兴趣相投的书友", null);
	}

	/** 任务13: 淘书页面的提示, 指向添加标签按钮 */
	public void displayGuide_TaoshuTags(View taoaddTab) {
		showTip("点击这里, 添加你感兴趣的淘书标签", taoaddTab);
	}

	/** 任务13: 编辑淘书标签页面的提示 */
	public void displayGuide_TaoshuAddTags() {
		showTip("选择你感兴趣的标签, 完成后返回淘书", null);
	}

	/**
	 * 恭喜完成新手任务. Closing it ends the task screen, back to the points screen, unless the screen
	 * is one of the main tabs.
	 */
	@SuppressLint("InflateParams")
	public void displayUserNewGuide_Congratulation(String taskId) {
		sDoingTaskId = null;
		IntegrationAction task = getTaskById(taskId);

		View view = mActivity.getLayoutInflater().inflate(R.layout.task_newuser_congratulation, null);
		((TextView) view.findViewById(R.id.finish_task_description)).setText(String.format(
				"恭喜你完成了新手任务「%s」", task.getActionName()));
		((TextView) view.findViewById(R.id.score_value)).setText(String.format("+%s积分",
				task.getActionScore()));
		view.findViewById(R.id.next_task).setOnClickListener(getDismissListener());
		showFullScreen(view);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mActivity.getParent() == null)
					mActivity.finish();
			}
		});
	}

	/**
	 * 恭喜完成每日任务
	 * 
	 * @param score
	 *            the points the server gave
	 * @param finishActivity
	 *            whether closing it also ends the current screen
	 */
	@SuppressLint("InflateParams")
	public void displayDailyGuide_Congratulation(String taskId, String score, final boolean finishActivity) {
		IntegrationAction task = getTaskById(taskId);

		View view = mActivity.getLayoutInflater().inflate(R.layout.task_daily_congratulation, null);
		((TextView) view.findViewById(R.id.finish_task_description)).setText(task == null ? "完成每日任务"
				: String.format("完成每日任务「%s」", task.getActionName()));
		((TextView) view.findViewById(R.id.score_value)).setText(String.format("+%s积分", score));
		view.findViewById(R.id.btn_confirm).setOnClickListener(getDismissListener());
		showFullScreen(view);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (finishActivity)
					mActivity.finish();
			}
		});
	}

	/**
	 * 每日签到. From the points screen (fromPointsScreen true) the check-in popup always opens;
	 * elsewhere it opens at most once a day, and only if the user has not checked in today.
	 * 
	 * @return whether the popup is on its way (it opens when the sign state arrives)
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean displayGuide_UserCheckins(final boolean fromPointsScreen) {
		if (!fromPointsScreen) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(MyApplicationUtil.getMySharedPreferences().getString(SP_CheckInDate, "")))
				return false;
			MyApplicationUtil.getMyEditor().putString(SP_CheckInDate, today).commit();
		}
		getUserSign(new MySimpleJsonHttpResponseHandler_Refresh<UserCheckedIn>(UserCheckedIn.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserCheckedIn response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// An answer without IsSign carries no sign state, and nothing is shown.
				if (response == null || response.getIsSign() == null || mActivity.isFinishing())
					return;
				if (fromPointsScreen || !response.isSign())
					showCheckIns(response);
			}
		});
		return true;
	}

	@SuppressLint("InflateParams")
	private void showCheckIns(UserCheckedIn checkedIn) {
		final View view = mActivity.getLayoutInflater().inflate(R.layout.popupview_checkins, null);
		view.setOnClickListener(getDismissListener());
		// A tap on the panel itself must not close it.
		view.findViewById(R.id.checkin_panel).setOnClickListener(null);
		setCheckInsToView(view, checkedIn);
		view.findViewById(R.id.checkin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				setUserSign(view);
			}
		});
		showFullScreen(view);
	}

	private void setCheckInsToView(View view, UserCheckedIn checkedIn) {
		int days = 0;
		try {
			days = Integer.parseInt(checkedIn.getDays());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.checkedin_txt)).setText(String.format(Locale.getDefault(),
				"已连续签到%d天", days));

		// One cell per day of the week's check-in actions; the days already checked in are selected.
		LinearLayout coins = (LinearLayout) view.findViewById(R.id.coins);
		ArrayList<UserCheckedIn.Action> actions = checkedIn.getActionList();
		for (int i = 0; i < coins.getChildCount(); i++) {
			TextView coin = (TextView) coins.getChildAt(i);
			if (actions != null && i < actions.size()) {
				coin.setText(String.format("%s\n+%s", actions.get(i).getActionName(), actions.get(i)
						.getActionScore()));
			}
			coin.setSelected(i < days);
		}

		Button checkin = (Button) view.findViewById(R.id.checkin);
		if (checkedIn.isSign()) {
			checkin.setText("已签到");
			checkin.setEnabled(false);
		} else {
			checkin.setText("签到");
			checkin.setEnabled(true);
		}
	}

	private void setUserSign(final View view) {
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/BP_Integral/SetUserSign?fromuid=%1$s"),
				MyApplicationUtil.getToken());
		MyHttpClient.get(mActivity, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(BaseJson.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseJson errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				view.findViewById(R.id.checkin).setEnabled(true);
				MyToast.show_SHORT(mActivity, "签到失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (response == null || !MyConstants._10000.equals(response.getCode())) {
					view.findViewById(R.id.checkin).setEnabled(true);
					MyToast.show_SHORT(mActivity, "签到失败");
					return;
				}
				// The new days and scores come from the sign state asked for again.
				getUserSign(new MySimpleJsonHttpResponseHandler_Refresh<UserCheckedIn>(UserCheckedIn.class) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							UserCheckedIn checkedIn) {
						super.onSuccess(statusCode, headers, rawJsonResponse, checkedIn);
						if (checkedIn == null || checkedIn.getIsSign() == null)
							return;
						setCheckInsToView(view, checkedIn);
						((TextView) view.findViewById(R.id.checkedin_txt)).setText(String.format(
								"签到成功, 已连续签到%s天\n今日+%s积分, 共%s积分", checkedIn.getDays(),
								checkedIn.getTodayScore(), checkedIn.getTotalScore()));
					}
				});
			}
		});
	}

	private void getUserSign(MySimpleJsonHttpResponseHandler_Refresh<UserCheckedIn> responseHandler) {
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/BP_Integral/GetUserSign?fromuid=%1$s"),
				MyApplicationUtil.getToken());
		MyHttpClient.get(mActivity, url, null, null, responseHandler);
	}

	/**
	 * 关闭当前显示的引导
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private View.OnClickListener getDismissListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	/**
	 * A modal popup over the whole screen; back or a tap on the dimmed part closes it.
	 */
	private void showFullScreen(View view) {
		dismiss();
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		show(null, Gravity.NO_GRAVITY);
	}

	/**
	 * A small tip that leaves the screen usable: under the anchor when there is one, else at the
	 * bottom. A tap on it closes it.
	 */
	@SuppressLint("InflateParams")
	private void showTip(String text, View anchor) {
		dismiss();
		View view = mActivity.getLayoutInflater().inflate(R.layout.task_newuser_guide, null);
		((TextView) view.findViewById(R.id.task_detail)).setText(text);
		view.setOnClickListener(getDismissListener());
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		show(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Shown once the screen's window is attached (callers ask from onCreate and onResume).
	 */
	private void show(final View anchor, final int gravity) {
		final PopupWindow popupWindow = mPopupWindow;
		final View decorView = mActivity.getWindow().getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				if (mActivity.isFinishing() || popupWindow != mPopupWindow)
					return;
				if (anchor != null) {
					popupWindow.showAsDropDown(anchor);
				} else {
					popupWindow.showAtLocation(decorView, gravity, 0, 0);
				}
			}
		});
	}
}
