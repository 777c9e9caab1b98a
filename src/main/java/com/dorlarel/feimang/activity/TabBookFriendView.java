/*
 * Book-friend tab: a two-page ViewPager over two fragments created once in initData, with one
 * title view per page. Page changes, whether by swipe or by tapping a title, reach setSelectTitle
 * through onPageSelected so the matching title is marked. onResume tells a MainTabActivity parent
 * to highlight this tab, and the back key is handed to the parent when there is one.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.dorlarel.feimang.Baseclass.MyBaseFragmentActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.fragment.BookFriendDynamics;
import com.dorlarel.feimang.fragment.BookFriendElites;

import java.util.ArrayList;

/**
 * 书友: a two-page pager, the recommended book friends (BookFriendElites) at index 0 and my
 * friends' news (BookFriendDynamics) at index 1. It runs inside a MainTabActivity parent.
 */
public class TabBookFriendView extends MyBaseFragmentActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;
	/**
	 * Holds the page fragments in pager order. Every page index used in this class comes from
	 * indexOf on this list.
	 */
	private ArrayList<Fragment> mFragments;
	private BookFriendElites mElitesFragment;
	private BookFriendDynamics mDynamicsFragment;
	private View mTitle_Elites;
	private View mTitle_Dynamics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		mElitesFragment = new BookFriendElites();
		mFragments.add(mElitesFragment);
		mDynamicsFragment = new BookFriendDynamics();
		mFragments.add(mDynamicsFragment);
	}

	private void initView() {
		// initData must run first, because the adapter and setSelectTitle read mFragments and the
		// fragment fields.
		setContentView(R.layout.tabbookfriendview);
		mTitle_Elites = findViewById(R.id.bookfriend_elites);
		mTitle_Dynamics = findViewById(R.id.bookfriend_dynamics);
		mTitle_Elites.setOnClickListener(this);
		mTitle_Dynamics.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				// Returns the same fragment instances every time instead of creating new ones.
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
		// The pager keeps no saved state, so it always starts on the recommended friends.
		mViewPager.setSaveEnabled(false);
		mViewPager.setCurrentItem(mFragments.indexOf(mElitesFragment));
		// The title is marked directly here, so it matches the first page without waiting for a
		// page-change callback.
		setSelectTitle(mViewPager.getCurrentItem());
	}

	private void setSelectTitle(int index) {
		// Only the dynamics page selects its own title. Any other index, including the elites page
		// 0, marks the elites title, so exactly one title is selected.
		boolean dynamics = index == mFragments.indexOf(mDynamicsFragment);
		mTitle_Elites.setSelected(!dynamics);
		mTitle_Dynamics.setSelected(dynamics);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getParent() instanceof MainTabActivity) {
			((MainTabActivity) getParent()).setSelectTab(MainTabActivity.mIndex_BookFriend);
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
		case R.id.bookfriend_elites:
			mViewPager.setCurrentItem(mFragments.indexOf(mElitesFragment), true);
			break;
		case R.id.bookfriend_dynamics:
			// Passing true scrolls to the page with animation. The titles then follow through
			// onPageSelected.
			mViewPager.setCurrentItem(mFragments.indexOf(mDynamicsFragment), true);
			break;
		default:
			break;
		}
	}

}
