/*
 * Hosts two BookTakesFragment pages in a ViewPager: type 2 at index 0 behind the "cared" title and
 * type 1 at index 1 behind the "total" title. It opens on the total page. Title taps and swipes
 * keep the pager page, the selected title and a sliding underline in step. The activity is
 * embedded in a MainTabActivity parent, which receives its back presses and is told on resume to
 * highlight this tab. Edited book-photo results (request 96) are forwarded to both fragments so
 * each can update its copy.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorlarel.feimang.Baseclass.MyBaseFragmentActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

public class BookTakesActivity extends MyBaseFragmentActivity implements
		OnClickListener {

	private BookTakesFragment BTFragment_Total;

	public static boolean hasNewBookTake;
	public static int BookTakesType = 1;
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	private int mTitleBLineWidth;
	private View mTitleBLine;
	private View mTitle_Cared;
	private View mTitle_Total;
	private BookTakesFragment BTFragment_Cared;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The "extra" position and the "extra_second" photo must both be present before either
			// fragment is told.
			case 96:
				int clickedPosition = data.getIntExtra(
						"extra",
						-1);
				BookPhtoto bookPhoto = (BookPhtoto) data
						.getSerializableExtra("extra_second");
				// Both fragments get the same result, because the edited photo may be shown in
				// both lists.
				if (clickedPosition != -1 && bookPhoto != null) {
					// 修改BTFragment_Total
					BTFragment_Total
							.onActivityResult(requestCode, resultCode, data);
					// 修改BTFragment_Cared
					BTFragment_Cared
							.onActivityResult(requestCode, resultCode, data);
				}
				break;

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_booktakes);
		mTitle_Cared = findViewById(R.id.booktakes_cared);
		mTitle_Total = findViewById(R.id.booktakes_total);
		mTitleBLine = findViewById(R.id.bottom_line);
		// The underline width is also the step per page in onPageScrolled, so changing it changes
		// how far the line travels.
		mTitleBLineWidth = MyApplicationUtil.dp2px(50);
		mTitleBLine.getLayoutParams().width = mTitleBLineWidth;
		mTitleBLine.requestLayout();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter reads mFragments, so initData has to have filled it before the pager asks
		// for pages.
		if (mViewPager.getAdapter() == null) {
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
		}
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				// Titles are matched by the fragments' index in mFragments, not by fixed numbers,
				// so reordering the list in initData keeps them right.
				mTitle_Cared.setSelected(i == mFragments.indexOf(BTFragment_Cared) ? true
						: false);
				mTitle_Total.setSelected(i == mFragments.indexOf(BTFragment_Total) ? true
						: false);
			}

			@Override
			public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
				// The offset grows with scroll progress: with a 50dp width, halfway from page 0 to
				// page 1 puts the line at 25dp.
				float tagerX = (i + positionOffset) * mTitleBLineWidth;

				// A zero duration makes the line track the finger directly instead of lagging
				// behind it.
				mTitleBLine.animate().translationX(tagerX).setDuration(0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With saving disabled the pager does not restore its own page state, so initView always
		// sets the starting page itself.
		mViewPager.setSaveEnabled(false);
		// Starts on the total list, index 1.
		mViewPager.setCurrentItem(mFragments.indexOf(BTFragment_Total), true);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
		BTFragment_Cared = new BookTakesFragment(2);
		mFragments.add(BTFragment_Cared);
		BTFragment_Total = new BookTakesFragment(1);
		mFragments.add(BTFragment_Total);
	}

	@Override
	public void onBackPressed() {
		// Delegated to the parent tab host, so back is handled at the tab level rather than by
		// closing only this page.
		getParent().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MainTabActivity) getParent())
				.setSelectTab(MainTabActivity.mIndex_TakeBooks);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booktakes_cared:
			mTitle_Total.setSelected(false);
			mTitle_Cared.setSelected(true);
			mViewPager
					.setCurrentItem(mFragments.indexOf(BTFragment_Cared), true);
			break;

		case R.id.booktakes_total:
			mTitle_Total.setSelected(true);
			mTitle_Cared.setSelected(false);
			mViewPager
					.setCurrentItem(mFragments.indexOf(BTFragment_Total), true);
			break;

		case R.id.img_takebook:
			Intent intent = new Intent(BookTakesActivity.this,
					SelectOneBookActivity.class);
			// SelectOneBookActivity's result arrives in onActivityResult, where only request code
			// 96 is acted on.
			startActivityForResult(intent, SelectOneBookActivity.RequestCode);
			break;

		default:
			break;
		}
	}

}
