package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseFragmentActivity;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.fragment.BookshelfFragment;
import com.dorlarel.feimang.fragment.HomeSuspendDialogFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.RefreshCollection;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/**
 * 首页: my head and nick over a two-page pager, my bookshelves at index 0 and my book photos at
 * index 1. It runs inside a MainTabActivity parent. The floating button opens the menu of the page
 * shown.
 */
public class HomeActivity_v2 extends MyBaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Set after a new head image was saved to the account; the next onResume shows the account's
	 * head and nick again and clears it.
	 */
	public static boolean needFreshUserHead;

	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	private BookshelfFragment mBookshelfFragment;
	private BookTakesFragment mBookTakesFragment;
	private View mTitle_Bookshelfs;
	private View mTitle_BookTakes;
	private ImageView mViewSuspend;
	private ImageView mUserHead;
	private TextView mNickName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A share started from the home menu hands its SSO result to the share SDK first.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService(
				"com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The shelf screens opened from my shelves or from the shelf outline. The shelves are
		// reloaded when a screen reports a change or left BookshelfFragment.NeedRefresh set; the
		// fragment then clears that flag.
		case 121:
		case 212:
		case 861:
		case 12352:
			if (resultCode == RESULT_OK || BookshelfFragment.NeedRefresh) {
				RefreshCollection.setRefreshHomeActivity(true);
			}
			mBookshelfFragment.onActivityResult(requestCode, resultCode, data);
			break;
		// 书架管理
		case 48641:
			if (resultCode == RESULT_OK) {
				RefreshCollection.setRefreshHomeActivity(true);
			}
			break;
		// A photo of my list changed in its detail screen.
		case TakeBookDetailActivity.requestCode:
			if (resultCode == RESULT_OK) {
				mBookTakesFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		showUserInfo();
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		mBookshelfFragment = new BookshelfFragment();
		mFragments.add(mBookshelfFragment);
		mBookTakesFragment = new BookTakesFragment(BookTakesFragment.MINE);
		mFragments.add(mBookTakesFragment);
	}

	private void initView() {
		setContentView(R.layout.activity_home_v2);
		mUserHead = (ImageView) findViewById(R.id.roundHeadImage);
		mNickName = (TextView) findViewById(R.id.nickname);
		mTitle_Bookshelfs = findViewById(R.id.home_bookshelfs);
		mTitle_BookTakes = findViewById(R.id.home_booktakes);
		mViewSuspend = (ImageView) findViewById(R.id.suspend);
		mTitle_Bookshelfs.setOnClickListener(this);
		mTitle_BookTakes.setOnClickListener(this);
		mViewSuspend.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return mFragments.get(pos);
			}
		});
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				setSelectTitle(i);
			}

			@Override
			public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The pager keeps no saved state, so it always starts on my shelves.
		mViewPager.setSaveEnabled(false);
		mViewPager.setCurrentItem(mFragments.indexOf(mBookshelfFragment));
		setSelectTitle(mViewPager.getCurrentItem());
	}

	private void setSelectTitle(int index) {
		mTitle_Bookshelfs.setSelected(index == mFragments.indexOf(mBookshelfFragment));
		mTitle_BookTakes.setSelected(index == mFragments.indexOf(mBookTakesFragment));
	}

	/**
	 * 显示我的头像和昵称, as saved in the account.
	 */
	public void showUserInfo() {
		MyFeimangAccount account = MyApplicationUtil.getMyFeimangAccount();
		mNickName.setText(account.getNickName());
		ImageLoader.getInstance().displayImage(account.getUserHead(), mUserHead,
				MyApplication.sImageOptions_Head);
	}

	/**
	 * The study of the signed-in account, or null while the account holds none yet.
	 */
	public UserStudy getUserStudy() {
		UserStudyEntity userStudyEntity = MyApplicationUtil.getMyFeimangAccount()
				.getUserStudyEntity();
		return userStudyEntity == null ? null : userStudyEntity.getUserStudy();
	}

	/**
	 * 悬浮按钮的透明度, 0 (clear) to 255 (opaque). The pages set it from their scroll state.
	 */
	@SuppressWarnings("deprecation")
	public void setViewSuspendImageAlpha(int alpha) {
		mViewSuspend.setAlpha(alpha);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getParent() instanceof MainTabActivity) {
			((MainTabActivity) getParent()).setSelectTab(MainTabActivity.mIndex_Home);
		}
		if (needFreshUserHead) {
			needFreshUserHead = false;
			showUserInfo();
		}
		// Set by the screens that add, move or delete my books and by the results above.
		if (RefreshCollection.isRefreshHomeActivity()) {
			RefreshCollection.setRefreshHomeActivity(false);
			if (mBookshelfFragment.getAdapter() != null) {
				mBookshelfFragment.onPullDownToRefresh(null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the tab host, which asks before exiting.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bookshelfs:
			mViewPager.setCurrentItem(mFragments.indexOf(mBookshelfFragment), true);
			break;
		case R.id.home_booktakes:
			mViewPager.setCurrentItem(mFragments.indexOf(mBookTakesFragment), true);
			break;
		case R.id.suspend:
			// HomeSuspendDialogFragment picks its menu from the tag.
			new HomeSuspendDialogFragment().show(getFragmentManager(),
					mViewPager.getCurrentItem() == mFragments.indexOf(mBookshelfFragment)
							? "BookshelfsSuspend" : "TakeBooksSuspend");
			break;
		default:
			break;
		}
	}

}
