package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorlarel.feimang.activity.BookTakesActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	private static final String LIST = "api/FM_BookPhotograph/GetBookPhotographList";

	private static String photo(String id, String fromuid, String approved) {
		return "{\"PhotoID\":\"" + id + "\",\"BookID\":\"b" + id + "\",\"Fromuid\":\"" + fromuid + "\",\"PhotoContents\":\"心得" + id
				+ "\",\"RewCount\":\"2\",\"IMGS\":\"http://127.0.0.1/i.jpg\",\"Book\":{\"BookID\":\"b" + id + "\",\"BookName\":\"书" + id
				+ "\",\"IsApproved\":\"" + approved + "\"},\"Study\":{\"NickName\":\"拍书人\",\"UserID\":\"" + fromuid + "\"}}";
	}

	private static ApiStandIn signedIn() {
		ApiStandIn api = Api.fresh();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"UserID\":\"7\"},\"Token\":\"7\"}");
		MyApplicationUtil.getMyFeimangAccount().setToken("7");
		MyApplicationUtil.saveMyFeimangAccount();
		return api;
	}

	private static BookTakesFragment page(BookTakesActivity takes, int index) {
		ViewPager pager = (ViewPager) takes.findViewById(R.id.viewpager);
		return (BookTakesFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static PullToRefreshListView list(BookTakesFragment fragment) {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.attentionListView);
	}

	private static BookTakesActivity openFeed() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.takebooks).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (BookTakesActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static void idleUntilCount(final android.widget.Adapter adapter, final int count) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	@Test
	public void feedListsPullsAndOpensDetail() throws Exception {
		final ApiStandIn api = signedIn();
		api.answer(LIST, "{\"BookPhtotoList\":[" + photo("1", "8", "0") + "," + photo("2", "8", "1") + "," + photo("3", "7", "1") + "]}");
		BookTakesActivity takes = openFeed();
		final BookTakesFragment total = page(takes, 1);
		ListView rows = list(total).getRefreshableView();
		BaseAdapter_TakeBooks adapter = (BaseAdapter_TakeBooks) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// another's unapproved photo is left out, one's own is shown
		idleUntilCount(adapter, 2);
		assertEquals("3", adapter.getItem(1).getPhotoID());
		assertTrue(api.requests().toString().contains("attenuserids=7"));

		total.onPullUpToRefresh(list(total));
		idleUntilCount(adapter, 4);
		String more = api.last(LIST).query;
		assertTrue(more, more.contains("BeginRow=3") && more.contains("EndRow=12") && more.contains("maxPhotoid=1"));

		total.onPullDownToRefresh(list(total));
		idleUntilCount(adapter, 2);
		String fresh = api.last(LIST).query;
		assertTrue(fresh, fresh.contains("BeginRow=1") && !fresh.contains("maxPhotoid"));

		rows.getChildAt(1).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(takes).getNextStartedActivityForResult();
		assertEquals(TakeBookDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(TakeBookDetailActivity.requestCode, detail.requestCode);
		assertEquals("1", ((BookPhtoto) detail.intent.getSerializableExtra("extra_second")).getPhotoID());
	}
}
