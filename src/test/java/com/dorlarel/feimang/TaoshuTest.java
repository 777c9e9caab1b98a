package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.adapter.FragmentPagerAdapter_Taoshu;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.TaoshuFragment;
import com.dorlarel.feimang.activity.TaoshuActivity;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apistandin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaoshuTest {
	private ApiStandIn api;

	@Before
	public void setUp() {
		api = Api.fresh();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"ID\":\"7\"},\"Token\":\"tok\"}");
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
		// the home tab that the main tabs open first
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[],\"PhotoCount\":0}");
		MainTabActivity.mDefaultPage = -1;
	}

	static String tag(int id, String name, int type) {
		return "{\"RTID\":" + id + ",\"RTName\":\"" + name + "\",\"RTType\":" + type + "}";
	}

	static String recommended(int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "" : ",").append(tag(100 + i, i == 0 ? "推荐" : "标签" + i, i == 0 ? 1 : 2));
		}
		return sb.append("]").toString();
	}

	static final String MY_TAGS = "[" + tag(1, "推荐", 1) + "," + tag(2, "读者热推", 1) + "," + tag(4, "热榜", 1) + ","
			+ tag(9, "文学", 1) + "," + tag(12, "科幻", 2) + "]";

	private TaoshuActivity openTaoshu() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.taoshu).performClick();
		return (TaoshuActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void firstVisitPicksRecommendedTagsThenShowsMyTagStripAndPages() {
		api.answer("api/TB_Tag/GetRecommendTB_TagList", recommended(24));
		api.answer("api/TB_Tag/GetMyTB_TagList", MY_TAGS);
		final TaoshuActivity taoshu = openTaoshu();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gview_taoshutag) != null;
			}
		});
		Dialog pick = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) pick.findViewById(R.id.gview_taoshutag);
		assertEquals(24, grid.getAdapter().getCount());
		for (int i : new int[] { 0, 1, 2 }) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemtag_textview).performClick();
		}
		pick.findViewById(R.id.complete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/TB_Tag/GetMyTB_TagList") != null && ((LinearLayout) taoshu.findViewById(R.id.title_content)).getChildCount() == 5;
			}
		});
		String sent = api.last("api/TB_Tag/AddTBTagUserRel").body;
		assertTrue(sent, sent.contains("\"RTID\":101") && sent.contains("\"RTID\":102") && !sent.contains("\"RTID\":100"));
		assertTrue(sent, sent.contains("\"Seq\":1") && sent.contains("\"Seq\":2"));
		assertTrue(!pick.isShowing());
		assertEquals("推荐", ((TextView) ((LinearLayout) taoshu.findViewById(R.id.title_content)).getChildAt(0)).getText().toString());
	}

	/** A finger drags the pull-to-refresh view down (refresh) or up (more) and lets go. */
	static void pull(View ptr, boolean down) {
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = down ? 40 : -40;
		long t = android.os.SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 12 * step, 0));
	}

	/** Runs the main looper for a while, for answers whose effect leaves nothing to wait on. */
	static void settle() {
		final long end = System.currentTimeMillis() + 600;
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private Callable<Boolean> asked(final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		};
	}

	private static boolean pickShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.gview_taoshutag) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tagPickOnlyForExactly24AndOnlyOnFirstVisit() {
		api.answer("api/TB_Tag/GetRecommendTB_TagList", recommended(23));
		api.answer("api/TB_Tag/GetMyTB_TagList", MY_TAGS);
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(asked("api/TB_Tag/GetMyTB_TagList"));
		assertFalse(pickShown());
		assertFalse(MyApplicationUtil.getMySharedPreferences().getBoolean("tokTaoshuFristCome", true));

		// a later visit asks for my tags only
		api.reset();
		api.answer("api/TB_Tag/GetMyTB_TagList", MY_TAGS);
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(asked("api/TB_Tag/GetMyTB_TagList"));
		assertNull(api.last("api/TB_Tag/GetRecommendTB_TagList"));
	}

	@Test
	public void aRefusedPickKeepsTheDialogOpenButEndsTheFirstVisit() {
		api.answer("api/TB_Tag/GetRecommendTB_TagList", recommended(24));
		api.answer("api/TB_Tag/AddTBTagUserRel", "{\"Code\":\"20001\"}");
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pickShown();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		Api.idleUntil(asked("api/TB_Tag/AddTBTagUserRel"));
		settle();
		assertTrue(pickShown());
		assertNull(api.last("api/TB_Tag/GetMyTB_TagList"));
		assertFalse(MyApplicationUtil.getMySharedPreferences().getBoolean("tokTaoshuFristCome", true));
	}

	static String book(String id, String name) {
		return "{\"BookID\":\"" + id + "\",\"BookName\":\"" + name + "\",\"ISBN\":\"978" + id + "\"}";
	}

	static String recBooks(int page, String... books) {
		StringBuilder sb = new StringBuilder("{\"page\":" + page + ",\"BooksCount\":" + books.length + ",\"UserBooks\":[");
		for (int i = 0; i < books.length; i++) {
			sb.append(i == 0 ? "" : ",").append(books[i]);
		}
		return sb.append("]}").toString();
	}

	private void notFirstVisit() {
		MyApplicationUtil.getMyEditor().putBoolean("tokTaoshuFristCome", false).commit();
	}

	/** The pager's page i, once the tags have come and the page has its list. */
	static TaoshuFragment page(TaoshuActivity taoshu, final int i) {
		final ViewPager pager = (ViewPager) taoshu.findViewById(R.id.viewPager);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > i
						&& ((FragmentPagerAdapter_Taoshu) pager.getAdapter()).getItem(i).getAdapter() != null;
			}
		});
		return ((FragmentPagerAdapter_Taoshu) pager.getAdapter()).getItem(i);
	}

	private static String names(ArrayList<Book> books) {
		StringBuilder sb = new StringBuilder();
		for (Book b : books) {
			sb.append(b.getBookName() == null ? "#" : b.getBookName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void recommendedBooksAreCachedAndReadBackAfterARestart() {
		notFirstVisit();
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + tag(1, "推荐", 1) + "]");
		api.answer("api/TB_UserBook/GetFeiMangActivityList", "[{\"Book\":" + book("90", "活动书") + "}]");
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, book("1", "甲"), book("2", "乙"), book("3", "丙")));
		ActivityController<TaoshuActivity> first = Robolectric.buildActivity(TaoshuActivity.class).setup();
		final TaoshuFragment rec = page(first.get(), 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rec.getAdapter().getCount() >= 3 && api.last("api/TB_UserBook/GetFeiMangActivityList") != null;
			}
		});
		settle();
		// a pull down brings the next batch on top, the activity's books after it
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(2, book("4", "丁"), book("5", "戊")));
		pull(rec.getListView(), true);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(rec.getAdapter().getArrayList()).startsWith("丁 戊 #");
			}
		});
		assertEquals(2, rec.getAdapter().getPosition_FeiMangAct());
		assertTrue(api.last("api/TB_UserBook/GetTB_RecommendUserBookList").query.contains("page=2"));
		first.pause().stop().destroy();

		// the screen again: the server has nothing new, so the cached books come back, newest first
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(3));
		TaoshuActivity second = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		final TaoshuFragment again = page(second, 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.getAdapter().getCount() == 5;
			}
		});
		assertEquals("丁 戊 甲 乙 丙", names(again.getAdapter().getArrayList()));
		assertTrue(api.last("api/TB_UserBook/GetTB_RecommendUserBookList").query.contains("page=3"));
	}
}
