/*
 * Shows a horizontal strip of tag tabs above a ViewPager holding one TaoshuFragment per tag. On an
 * account's first visit, tracked by a SharedPreferences flag keyed by its token, it fetches
 * recommended tags, and only when exactly 24 come back it shows a dialog whose picks are posted to
 * the server. In the other cases, and after that post returns code "10000", it loads the user's
 * own tags and builds the tabs and pages through initTabTag. Tags are edited in
 * TaoshuAddTabTagActivity, and its result rebuilds the tabs through updateTabTag, which reuses
 * existing fragments where it can. A tab's index in mTabTags selects the page and the mTabTagMine
 * entry at the same index.
 */
package com.dorlarel.feimang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseFragmentActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_EditTaoshuTab;
import com.dorlarel.feimang.adapter.FragmentPagerAdapter_Taoshu;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.bean.TaoshuTabTagAdd;
import com.dorlarel.feimang.fragment.TaoshuFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.TaskGuide;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class TaoshuActivity extends MyBaseFragmentActivity implements
		View.OnClickListener {

	/** tab文字布局 */
	private LinearLayout mTabsLayout;
	/** 横向滚动条 */
	private HorizontalScrollView mHSView;
	/** 切换界面 */
	private ViewPager mViewPager;
	/** 用户的TabTag */
	private ArrayList<TaoshuTabTag> mTabTagMine;
	/** tabtag的集合 */
	private ArrayList<TextView> mTabTags = new ArrayList<TextView>();
	/** 用户id */
	private String mUid;
	/** 用户是不是首次使用,是则获取推荐 */
	private boolean isUserFirstCome;
	/** 新手任务引导 */
	private TaskGuide mTaskGuide;
	/** fragments */
	private ArrayList<TaoshuFragment> mFragments;

	/**
	 * TaoshuAddTabTagActivity.RequestCode is used for the tag editor started from the taoadd_tab click.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed edit rebuilds the tabs; a cancelled edit only restores the page that was
		// current before the editor opened.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TaoshuAddTabTagActivity.RequestCode: {
				ArrayList<TaoshuTabTag> tags = (ArrayList<TaoshuTabTag>) data
						.getSerializableExtra("extra");
				// A missing or empty tag list leaves the existing tabs and pages untouched.
				if (tags == null || tags.size() == 0) {
					return;
				}
				// Only while guide task "13" is in progress is its completion value set to "0.8"
				// and its congratulation guide shown.
				if (mTaskGuide != null && mTaskGuide.isTaskDoing("13")) {
					IntegrationAction task = mTaskGuide.getTaskById("13");
					if (task != null) {
						task.setIsComplete("0.8");
						mTaskGuide
								.displayUserNewGuide_Congratulation("13");
					}
				}
				// 重新加载tab页面
				TaoshuTabTag curTag = (TaoshuTabTag) data
						.getSerializableExtra("extra_second");
				// curTag is the tag that was current when the editor was opened; updateTabTag
				// re-selects it when it is still in the new list.
				updateTabTag(tags, curTag);
				break;
			}
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// 如果取消,则重置viewpager的焦点
			switch (requestCode) {
			case TaoshuAddTabTagActivity.RequestCode: {
				TaoshuTabTag curTag = (TaoshuTabTag) data
						.getSerializableExtra("extra_second");
				// contains and indexOf rely on TaoshuTabTag equality; if the tag is no longer
				// present, the pager stays where it is.
				if (curTag != null && mTabTagMine.contains(curTag)) {
					mViewPager.setCurrentItem(mTabTagMine.indexOf(curTag),
							true);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because it sets mUid and the first-visit flag that getTaoshuTag
		// reads, and initView must come before the request because the response handlers fill
		// mTabsLayout and mViewPager.
		initData();
		initView();
		getTaoshuTag();
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the hosting parent activity, so this activity is expected to run
		// embedded inside another one.
		getParent().onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mTaskGuide is created on the first resume, and the user-tag response handler
		// dereferences it without a null check, so it relies on onResume having run before that
		// response arrives.
		if (mTaskGuide == null) {
			mTaskGuide = TaskGuide.getInstance(this);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
		// The key is the token followed by "TaoshuFristCome", and the default of true makes an
		// account with no stored value count as a first visit.
		isUserFirstCome = MyApplicationUtil.getMySharedPreferences()
				.getBoolean(String.format("%sTaoshuFristCome", mUid), true);
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.activity_taoshu);
		mTabsLayout = (LinearLayout) findViewById(R.id.title_content);
		mHSView = (HorizontalScrollView) findViewById(R.id.navi_hsview);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeTheTabText(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		mViewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * 获取淘书Tag
	 */
	private void getTaoshuTag() {
		if (isUserFirstCome) {
			getSysRecTags(); // 获取推荐
			// The in-memory flag is cleared right away, so the next getTaoshuTag call made from
			// the recommendation flow takes the user-tag branch; the stored flag is written
			// separately.
			isUserFirstCome = false;
		} else {
			String url = MyHttpClient
					.getAbsoluteUrlWithSign("/api/TB_Tag/GetMyTB_TagList?fromuid=%1$s");
			String finalUrl = String.format(url, mUid);
			MyHttpClient.get(this, finalUrl, null, null, getResponseHandler());
			// This progress dialog is dismissed in the user-tag handler's onSuccess.
			MyProgressDialogUtil.showProgressDialog(this, null, null);
		}
	}

	/**
	 * 获取系统推荐的Tags
	 */
	@SuppressLint("InflateParams")
	private void getSysRecTags() {
		String url = MyHttpClient
				.getAbsoluteUrlWithSign("/api/TB_Tag/GetRecommendTB_TagList?fromuid=%1$s");
		String finalUrl = String.format(url, mUid);
		MyHttpClient.get(this, finalUrl, null, null,
				new MySimpleJsonHttpResponseHandler<ArrayList<TaoshuTabTag>>(
						this, new TypeToken<ArrayList<TaoshuTabTag>>() {
						}.getType()) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							ArrayList<TaoshuTabTag> response) {
						super.onSuccess(statusCode, headers, rawJsonResponse,
								response);
						// Exactly 24 recommendations opens the pick dialog. Any other count skips
						// it, loads the user's tags, and stores the flag as false so
						// recommendations are not fetched again for this account.
						if (response.size() == 24) {
							disPlayTagPickDialog(response);
						} else {
							// 推荐数不是24个时直接获取用户的Tag
							getTaoshuTag();
							// 记录更改
							SharedPreferences.Editor editor = MyApplicationUtil
									.getMyEditor();
							editor.putBoolean(
									String.format("%sTaoshuFristCome",
											mUid), false);
							editor.commit();
						}
					}
				});
	}
	
	/**
	 * 展示给用户的选词列表
	 * 
	 * @param response
	 */
	protected void disPlayTagPickDialog(ArrayList<TaoshuTabTag> response) {
		View view = getLayoutInflater().inflate(
				R.layout.popupview_taoshutag_firstpickup, null);
		GridView tagsGView = (GridView) view.findViewById(R.id.gview_taoshutag);
		// 加载列表
		final BaseAdapter_EditTaoshuTab mAdapter = new BaseAdapter_EditTaoshuTab(
				this);
		mAdapter.setDeletable(false);
		mAdapter.setArrayList(response);
		tagsGView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Dialog
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setCancelable(false).create();
		// setCancelable(false) means the dialog closes only when the post below succeeds with code
		// "10000". The width and content view are applied to the window after show(), and the
		// width is set to the full screen width.
		dialog.show();
		// 获得完成按钮
		Button btn = (Button) view.findViewById(R.id.complete);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = MyApplicationUtil.getScreenWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(view);
		// 完成按钮
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = MyApplicationUtil
						.getMyEditor();
				// The flag is stored before the post is sent, so even if the post fails, the next
				// launch does not offer recommendations again.
				editor.putBoolean(
						String.format("%sTaoshuFristCome", mUid), false);
				editor.commit();
				// 记录成功,发送给服务器
				String url = MyHttpClient
						.getAbsoluteUrlWithSign("/api/TB_Tag/AddTBTagUserRel");
				ArrayList<TaoshuTabTag.UserRel> userRels = new ArrayList<TaoshuTabTag.UserRel>();
				TaoshuTabTag tempTab = new TaoshuTabTag();
				for (TaoshuTabTag tabTag : mAdapter.getSelectedItems()) {
					// Tags with rttype 1 are skipped, and seq comes from the list size, so
					// numbering stays consecutive: picks A (rttype 1), B and C give B seq 1 and C
					// seq 2.
					if (tabTag.getRttype() == 1)
						continue; // rttype为1的不发送
					TaoshuTabTag.UserRel rel = null;
					if (tabTag.getUserrel() == null) {
						// tempTab exists only as the outer instance that Java requires in order to
						// create the inner UserRel.
						rel = tempTab.new UserRel(tabTag, mUid);
					} else {
						// An existing UserRel is reused, and its seq is overwritten on the next
						// line.
						rel = tabTag.getUserrel();
					}
					rel.setSeq(userRels.size() + 1);
					userRels.add(rel);
				}
				TaoshuTabTagAdd tabTagsAdd = new TaoshuTabTagAdd();
				tabTagsAdd.setFromuid(mUid);
				tabTagsAdd.setTags(userRels);
				try {
					// 发送服务器
					StringEntity entity = new StringEntity(new Gson().toJson(tabTagsAdd), "UTF-8");
					entity.setContentType(new BasicHeader(
							"Content-Type", "application/json"));
					MyHttpClient.post_json(TaoshuActivity.this, url, entity,
							"application/json",
							new MySimpleJsonHttpResponseHandler<BaseJson>(
									TaoshuActivity.this, BaseJson.class) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										String rawJsonResponse,
										BaseJson baseJson) {
									super.onSuccess(statusCode, headers,
											rawJsonResponse, baseJson);
									// Any other code leaves the dialog open, so the user can press
									// the button again and resend.
									if ("10000".equals(baseJson.getCode())) {
										// 成功,关闭对话框并重新获取Tag
										dialog.dismiss();
										// isUserFirstCome is already false at this point, so this
										// call loads the user's own tags.
										getTaoshuTag();
									}
								}
							});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取请求的responsehandler
	 * 
	 * @return
	 */
	private MySimpleJsonHttpResponseHandler<ArrayList<TaoshuTabTag>> getResponseHandler() {
		return new MySimpleJsonHttpResponseHandler<ArrayList<TaoshuTabTag>>(
				this, new TypeToken<ArrayList<TaoshuTabTag>>() {
				}.getType()) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					ArrayList<TaoshuTabTag> errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData,
						errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ArrayList<TaoshuTabTag> response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// 加载view pager
				initTabTag(response);
				// 选中第一个
				mViewPager.setCurrentItem(0);
				changeTheTabText(0);
				MyProgressDialogUtil.dismissDialog();
				// While task "13" is in progress, the tag guide is shown against the edit-tags
				// button.
				if (mTaskGuide.isTaskDoing("13")) {
					// 启动用户引导
					mTaskGuide.displayGuide_TaoshuTags(findViewById(R.id.taoadd_tab));
				}
			}

		};
	}
	
	/**
	 * 更新tab标签
	 * 
	 * @param response
	 * @param curTag
	 */
	private void updateTabTag(ArrayList<TaoshuTabTag> response,
			TaoshuTabTag curTag) {
		// Tab views are always rebuilt from scratch, while pager fragments are reused or appended
		// below.
		mTabsLayout.removeAllViews();
		mTabTags.clear();

		FragmentPagerAdapter_Taoshu adapter = (FragmentPagerAdapter_Taoshu) mViewPager
				.getAdapter();
		if (adapter == null) {
			FragmentManager fm = getSupportFragmentManager();
			// The adapter is created with null data only when the pager has none yet.
			adapter = new FragmentPagerAdapter_Taoshu(fm, null);
			mViewPager.setAdapter(adapter);
		}
		// 加入新的Tag
		int len = response.size();
		for (int i = 0; i < len; i++) {
			TaoshuTabTag tempTag = response.get(i);
			// 加载tab
			String rtname = "";
			// The name comes from rtname when rtid is non-zero, and otherwise from the user
			// relation's free tag name.
			if (tempTag.getRtid() != 0) {
				rtname = tempTag.getRtname();
			} else {
				rtname = tempTag.getUserrel().getFreeTagName();
			}
			TextView tagTextView = new TextView(this); // 新建动态textview
			// The width is taken from the untruncated name, with the character count capped at 6:
			// a 3-character name gives (3+1)*15.5 = 62dp, and any name of 6 or more characters
			// gives 108.5dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MyApplicationUtil.dp2px((Math.min(rtname.length(), 6) + 1) * 15.5f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			tagTextView.setGravity(Gravity.CENTER);
			tagTextView.setId(R.id.itemtag_textview);
			tagTextView.setSingleLine(true);
			tagTextView.setTextColor(MyApplicationUtil.getColor(R.color.white));
			tagTextView.setLayoutParams(params);
			if (rtname == null || rtname.equals("")) {
				rtname = tempTag.getUserrel().getFreeTagName();
			}
			// Names longer than 6 characters keep their first 6 followed by an ellipsis, matching
			// the 6-character cap used for the width.
			if (rtname.length() > 6) {
				rtname = rtname.substring(0, 6) + "…";
			}
			tagTextView.setText(rtname);
			tagTextView.setOnClickListener(this);
			mTabsLayout.addView(tagTextView);
			mTabTags.add(tagTextView);
			// From index 4 on, a tag within the old tag count updates the fragment already at that
			// page in place, and a tag beyond it gets a new fragment appended. Fragments at
			// indices 0 to 3 are left as they were.
			if (i >= 4){
				// mTabTagMine still holds the old list here, because it is replaced only after the
				// loop.
				if (i < mTabTagMine.size()){
					TaoshuFragment tFragment = (TaoshuFragment) adapter.instantiateItem(mViewPager, i);
					tFragment.setTabTagAndUpdate(tempTag);
				}else{
					TaoshuFragment tFragment = TaoshuFragment.newInstance(tempTag);
					adapter.getData().add(tFragment);
				}
			}
		}
		// Fragments past the new tag count are dropped so pages match the tabs.
		while (adapter.getData().size() > len) {
			// For example, 8 pages and 5 new tags removes the last three pages, leaving indices 0
			// to 4.
			adapter.getData().remove(adapter.getData().size() - 1);
		}
		mTabTagMine = response;
		adapter.notifyDataSetChanged();
		// 选中当前Tag,否则选中最后一个
		if (curTag != null && mTabTagMine.contains(curTag)) {
			mViewPager.setCurrentItem(mTabTagMine.indexOf(curTag), true);
		} else {
			// When curTag is gone, the last tab is selected; onActivityResult returns early on an
			// empty list, so size() - 1 is a valid index on that path.
			mViewPager.setCurrentItem(mTabTagMine.size() - 1, true);
		}
	}

	/**
	 * 初始化tabtag.第一次执行
	 * 
	 * @param response
	 */
	protected void initTabTag(ArrayList<TaoshuTabTag> response) {
		mTabTagMine = response;
		if (mFragments == null) {
			mFragments = new ArrayList<TaoshuFragment>();
		}
		mTabsLayout.removeAllViews();
		// Clears the pager's child views and the reused fragment list before rebuilding both from
		// the response.
		mViewPager.removeAllViews();
		mFragments.clear();
		mTabTags.clear();
		System.gc();
		int len = response.size();
		for (int i = 0; i < len; i++) {
			TaoshuTabTag tempTag = response.get(i);
			// 加载tab
			String rtname = "";
			if (tempTag.getRtid() != 0) {
				rtname = tempTag.getRtname();
			} else {
				rtname = tempTag.getUserrel().getFreeTagName();
			}
			TextView tagTextView = new TextView(this); // 新建动态textview
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MyApplicationUtil.dp2px((Math.min(rtname.length(), 6) + 1) * 15.5f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			tagTextView.setGravity(Gravity.CENTER);
			tagTextView.setId(R.id.itemtag_textview);
			tagTextView.setSingleLine(true);
			tagTextView.setTextColor(MyApplicationUtil.getColor(R.color.white));
			tagTextView.setLayoutParams(params);
			if (rtname == null || rtname.equals("")) {
				rtname = tempTag.getUserrel().getFreeTagName();
			}
			if (rtname.length() > 6) {
				rtname = rtname.substring(0, 6) + "…";
			}
			tagTextView.setText(rtname);
			tagTextView.setOnClickListener(this);
			mTabsLayout.addView(tagTextView);
			mTabTags.add(tagTextView);
			// 加载fragment
			TaoshuFragment tFragment = TaoshuFragment.newInstance(tempTag);
			mFragments.add(tFragment);
		}
		FragmentPagerAdapter_Taoshu adapter = (FragmentPagerAdapter_Taoshu) mViewPager
				.getAdapter();
		if (adapter == null) {
			FragmentManager fm = getSupportFragmentManager();
			adapter = new FragmentPagerAdapter_Taoshu(fm, null);
			mViewPager.setAdapter(adapter);
		}
		adapter.setData(mFragments);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search: {
			// 搜索
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
		case R.id.taoadd_tab: {
			// 编辑Tag
			Intent intent = new Intent(this, TaoshuAddTabTagActivity.class);
			// Sends the whole list and the tag of the current page; this indexes mTabTagMine, so
			// it requires the tags to have been loaded already.
			intent.putExtra("extra", mTabTagMine);
			intent.putExtra("extra_second",
					mTabTagMine.get(mViewPager.getCurrentItem()));
			startActivityForResult(intent, TaoshuAddTabTagActivity.RequestCode);
			break;
		}
		case R.id.itemtag_textview: {
			// 点击切换Tag
			changeTheTabText(v);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 用于改变TabText的大小及透明度,并滚动到选中项
	 */
	private void changeTheTabText(int index) {
		int len = mTabTags.size();
		for (int i = 0; i < len; i++) {
			TextView temp = mTabTags.get(i);
			// The selected tab is shown at 18sp and fully opaque, and the others at 16sp with
			// alpha 0.618.
			temp.setTextSize(i == index ? 18 : 16);
			temp.setAlpha(i == index ? 1 : 0.618f);
		}
		final TextView selected = mTabTags.get(index);
		// After 300 ms the strip scrolls to centre the selected tab: with a 1080-wide screen, a
		// tab at left 900 and 120 wide gives 900 - 540 + 60 = 420.
		mHSView.postDelayed(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				mHSView.smoothScrollTo(
						selected.getLeft() - MyApplicationUtil.getScreenWidth()
								/ 2 + (selected.getWidth() / 2), 0);
			}
		}, 300);
	}

	private void changeTheTabText(View v) {
		// The clicked view's position in mTabTags is the page index to show.
		int index = mTabTags.indexOf(v);
		mViewPager.setCurrentItem(index, true);
	}

}
