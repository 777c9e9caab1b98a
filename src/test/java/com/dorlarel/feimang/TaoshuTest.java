/*
 * Robolectric tests that drive the Taoshu screen, both inside the main tabs and on its own, along
 * with its tag editor, the blocked-books list and the search screen. Each test registers JSON
 * replies per request path with api.answer, builds activities with Robolectric, and waits with
 * Api.idleUntil until a condition holds. It then checks the UI and the recorded requests, reading
 * their query or body through api.last. setUp gives every test a logged-in account with token
 * "tok". Static helpers build the JSON for tags, books, blocked entries and people, and imitate
 * pulls, drags and refresh callbacks.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.SearchActivity;
import com.dorlarel.feimang.activity.TaoshuAddTabTagActivity;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.activity.User_ShieldList;
import com.dorlarel.feimang.bean.ShieldBookNew;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.activity.RankingBooksActivity;
import com.dorlarel.feimang.adapter.FragmentPagerAdapter_Taoshu;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.TaoshuFragment;
import com.dorlarel.feimang.activity.TaoshuActivity;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaoshuTest {
	/**
	 * Replaced in setUp before every test and used by all helpers. api.reset() also clears the
	 * recorded requests, which the second half of tagPickOnlyForExactly24AndOnlyOnFirstVisit
	 * relies on when it expects no recommend-tag request.
	 */
	private ApiStandIn api;

	@Before
	public void setUp() {
		api = Api.fresh();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"ID\":\"7\"},\"Token\":\"tok\"}");
		// The token "tok" saved here shows up later in queries (fromuid=tok, token=tok) and in the
		// preference key tokTaoshuFristCome that decides whether the tag picker appears.
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
		// the home tab that the main tabs open first
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[],\"PhotoCount\":0}");
		recommendSomething();
		// mDefaultPage is static, so it keeps its value between tests in the same JVM. Resetting
		// it here makes each test open the main tabs the same way, whatever an earlier test left
		// behind.
		MainTabActivity.mDefaultPage = -1;
	}

	/** The recommended tag asks again and again while the server has none and nothing is cached yet. */
	private void recommendSomething() {
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, book("1", "甲")));
	}

	@After
	public void drain() {
		// Gives replies still queued at the end of a test 600 ms of main-looper time to be handled
		// before the test returns.
		settle();
	}

	static String tag(int id, String name, int type) {
		// For example, tag(9, "文学", 1) gives {"RTID":9,"RTName":"文学","RTType":1}; RTType 1 marks
		// the fixed tags the editor won't move or delete.
		return "{\"RTID\":" + id + ",\"RTName\":\"" + name + "\",\"RTType\":" + type + "}";
	}

	static String recommended(int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			// The first entry is always RTID 100, named "推荐" with type 1; the rest are type 2 with
			// RTID 100+i. So recommended(24) covers RTIDs 100 to 123, and n = 0 yields "[]".
			sb.append(i == 0 ? "" : ",").append(tag(100 + i, i == 0 ? "推荐" : "标签" + i, i == 0 ? 1 : 2));
		}
		return sb.append("]").toString();
	}

	/**
	 * Five tags, so the tab strip is expected to end with five children: four of type 1 (RTIDs 1,
	 * 2, 4, 9) and one of type 2 (RTID 12).
	 */
	static final String MY_TAGS = "[" + tag(1, "推荐", 1) + "," + tag(2, "读者热推", 1) + "," + tag(4, "热榜", 1) + ","
			+ tag(9, "文学", 1) + "," + tag(12, "科幻", 2) + "]";

	private TaoshuActivity openTaoshu() {
		// Taoshu runs here as a child of MainTabActivity's LocalActivityManager, so the cast below
		// only holds once the click on R.id.taoshu has made it the current activity.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.taoshu).performClick();
		return (TaoshuActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void firstVisitPicksRecommendedTagsThenShowsMyTagStripAndPages() {
		// Exactly 24 recommended tags brings up the picker; the next test shows that 23 does not.
		api.answer("api/TB_Tag/GetRecommendTB_TagList", recommended(24));
		api.answer("api/TB_Tag/GetMyTB_TagList", MY_TAGS);
		final TaoshuActivity taoshu = openTaoshu();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the latest dialog to be the tag picker itself, identified by
				// gview_taoshutag, not merely for any dialog.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gview_taoshutag) != null;
			}
		});
		Dialog pick = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) pick.findViewById(R.id.gview_taoshutag);
		assertEquals(24, grid.getAdapter().getCount());
		// Clicks cells 0 to 2, but the request asserted below holds only RTIDs 101 and 102, with
		// Seq 1 and 2. Cell 0, the type-1 tag 100, is not sent even though it was clicked.
		for (int i : new int[] { 0, 1, 2 }) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemtag_textview).performClick();
		}
		pick.findViewById(R.id.complete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both parts are needed: my tags must have been asked for after the pick, and the
				// MY_TAGS reply must be on screen as five tabs.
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
		// The finger starts at the view's centre and moves 12 steps of 40 px, 10 ms apart: 480 px
		// downward for a refresh, 480 px upward for more. It lifts at 200 ms.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = down ? 40 : -40;
		long t = android.os.SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 12; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 12 * step, 0));
	}

	/** What a finished pull of the list does: it takes that end as its current one and calls its refresh listener. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void refresh(PullToRefreshBase ptr, boolean down) {
		try {
			// The current mode is set before the listener runs, so code inside the listener that
			// reads it sees the end being refreshed: PULL_FROM_START for down, PULL_FROM_END for
			// up.
			java.lang.reflect.Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			mode.setAccessible(true);
			mode.set(ptr, down ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.PULL_FROM_END);
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr);
			if (down) {
				l.onPullDownToRefresh(ptr);
			} else {
				l.onPullUpToRefresh(ptr);
			}
		} catch (ReflectiveOperationException e) {
			// A missing field or a refused access becomes a test failure instead of a checked
			// exception every caller would have to declare.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for a while, for answers whose effect leaves nothing to wait on. */
	static void settle() {
		// The condition only turns true once 600 ms of wall time have passed, so idleUntil keeps
		// running the main looper for that long.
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
				// Turns true once at least one request to the path is recorded; api.last gives
				// null before that.
				return api.last(path) != null;
			}
		};
	}

	private static boolean pickShown() {
		// Every shown dialog is checked, not just the latest, so a dialog opened above the picker
		// doesn't hide it. isShowing skips dialogs that were dismissed.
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
		// Built directly, without the main tabs; the first-visit key is still unset, so the
		// recommended tags are fetched.
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(asked("api/TB_Tag/GetMyTB_TagList"));
		assertFalse(pickShown());
		// The key is the token followed by "TaoshuFristCome". Its default is true, so the
		// assertion fails if the key was never written.
		assertFalse(MyApplicationUtil.getMySharedPreferences().getBoolean("tokTaoshuFristCome", true));

		// a later visit asks for my tags only
		api.reset();
		// The reset dropped the answers as well, so the recommended-books reply and my tags are
		// registered again before the second visit.
		recommendSomething();
		api.answer("api/TB_Tag/GetMyTB_TagList", MY_TAGS);
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(asked("api/TB_Tag/GetMyTB_TagList"));
		assertNull(api.last("api/TB_Tag/GetRecommendTB_TagList"));
	}

	@Test
	public void aRefusedPickKeepsTheDialogOpenButEndsTheFirstVisit() {
		api.answer("api/TB_Tag/GetRecommendTB_TagList", recommended(24));
		// The reply with Code "20001" is the refusal this test feeds to the pick's save request.
		api.answer("api/TB_Tag/AddTBTagUserRel", "{\"Code\":\"20001\"}");
		Robolectric.buildActivity(TaoshuActivity.class).setup();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pickShown();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		Api.idleUntil(asked("api/TB_Tag/AddTBTagUserRel"));
		// After a refused save nothing visible changes, so the looper is simply run for a while
		// before checking.
		settle();
		assertTrue(pickShown());
		// A refused pick never moves on to loading my tags, yet the first-visit flag below is
		// already false.
		assertNull(api.last("api/TB_Tag/GetMyTB_TagList"));
		assertFalse(MyApplicationUtil.getMySharedPreferences().getBoolean("tokTaoshuFristCome", true));
	}

	static String book(String id, String name) {
		// The ISBN is "978" followed by the id, so book("1", "甲") carries ISBN "9781".
		return "{\"BookID\":\"" + id + "\",\"BookName\":\"" + name + "\",\"ISBN\":\"978" + id + "\"}";
	}

	static String recBooks(int page, String... books) {
		// BooksCount is the number of books passed. recBooks(3) with no books therefore reports 0
		// and an empty list, which later stands for "nothing new".
		StringBuilder sb = new StringBuilder("{\"page\":" + page + ",\"BooksCount\":" + books.length + ",\"UserBooks\":[");
		for (int i = 0; i < books.length; i++) {
			sb.append(i == 0 ? "" : ",").append(books[i]);
		}
		return sb.append("]}").toString();
	}

	private void notFirstVisit() {
		// commit writes synchronously, so the activity built next already sees the flag and skips
		// the recommended-tag request.
		MyApplicationUtil.getMyEditor().putBoolean("tokTaoshuFristCome", false).commit();
	}

	/** The pager's page i, once the tags have come and the page has its list. */
	static TaoshuFragment page(TaoshuActivity taoshu, final int i) {
		final ViewPager pager = (ViewPager) taoshu.findViewById(R.id.viewPager);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the pager has more than i pages and page i's list has its adapter;
				// getItem(i) then returns the fragment behind that page.
				return pager.getAdapter() != null && pager.getAdapter().getCount() > i
						&& ((FragmentPagerAdapter_Taoshu) pager.getAdapter()).getItem(i).getAdapter() != null;
			}
		});
		return ((FragmentPagerAdapter_Taoshu) pager.getAdapter()).getItem(i);
	}

	private static String names(ArrayList<Book> books) {
		StringBuilder sb = new StringBuilder();
		for (Book b : books) {
			// An entry without a name prints as "#". The recommended list's activity row appears
			// this way, as in "丁 戊 #".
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
				// Waits for the three books and for the activity request, so the pull below starts
				// from a fully loaded first page.
				return rec.getAdapter().getCount() >= 3 && api.last("api/TB_UserBook/GetFeiMangActivityList") != null;
			}
		});
		settle();
		// a pull down brings the next batch on top, the activity's books after it
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(2, book("4", "丁"), book("5", "戊")));
		pull(rec.getListView(), true);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list must start with the two new books followed by the activity row.
				return names(rec.getAdapter().getArrayList()).startsWith("丁 戊 #");
			}
		});
		// The activity row sits at index 2, right after the two books of the new batch.
		assertEquals(2, rec.getAdapter().getPosition_FeiMangAct());
		// Page numbers sent grow by one per load and carry across a restart: page=2 here, page=3
		// after rebuilding the activity.
		assertTrue(api.last("api/TB_UserBook/GetTB_RecommendUserBookList").query.contains("page=2"));
		// The first activity is fully destroyed, so the five books the second one shows must come
		// from the cache, not from this instance.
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
		// The cache order is newest batch first (丁 戊), then the first batch (甲 乙 丙), with no
		// activity row among the five.
		assertEquals("丁 戊 甲 乙 丙", names(again.getAdapter().getArrayList()));
		assertTrue(api.last("api/TB_UserBook/GetTB_RecommendUserBookList").query.contains("page=3"));
	}

	@Test
	public void anOlderCachedPageShowsEveryCachedBookOnce() {
		notFirstVisit();
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + tag(1, "推荐", 1) + "]");
		String[] older = new String[10];
		for (int i = 0; i < older.length; i++) {
			// Ten books with ids "10" to "19", named 旧0 to 旧9.
			older[i] = book("1" + i, "旧" + i);
		}
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, older));
		ActivityController<TaoshuActivity> first = Robolectric.buildActivity(TaoshuActivity.class).setup();
		final TaoshuFragment rec = page(first.get(), 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list holds one entry more than the ten books.
				return rec.getAdapter().getArrayList().size() == 11;
			}
		});
		settle();
		first.pause().stop().destroy();

		// the next visit: two new books, the activity's row after them, then a pull up pages through the cache
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(2, book("1", "甲"), book("2", "乙")));
		final TaoshuFragment again = page(Robolectric.buildActivity(TaoshuActivity.class).setup().get(), 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(again.getAdapter().getArrayList()).equals("甲 乙 #");
			}
		});
		// Advances the main looper's clock by a second, so tasks posted with a delay after loading
		// have run before the pull up.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The refresh listener is called directly instead of imitating a drag; the PULL_FROM_END
		// mode marks it as a request for more.
		refresh(again.getListView(), false);
		settle();
		// All ten cached books follow the new batch and its row, each exactly once.
		assertEquals("甲 乙 # 旧0 旧1 旧2 旧3 旧4 旧5 旧6 旧7 旧8 旧9", names(again.getAdapter().getArrayList()));
	}

	@Test
	public void eachKindOfTagLoadsItsOwnBooksAndTheRankingOpensItsList() {
		notFirstVisit();
		// A free tag has RTID 0 and an empty RTName; its name lives in UserRel.FreeTagName, which
		// tagNames also reads when RTID is 0.
		String freeTag = "{\"RTID\":0,\"RTName\":\"\",\"RTType\":2,\"UserRel\":{\"RTID\":0,\"FreeTagName\":\"三体\"}}";
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + tag(1, "推荐", 1) + "," + tag(2, "读者热推", 1) + "," + tag(4, "热榜", 1) + ","
				+ tag(9, "文学", 1) + "," + tag(12, "科幻", 2) + "," + freeTag + "]");
		// Each tab is fed from its own path. Page 0 reads the recommended list, 1
		// GetUserRecommendsTop, 2 GetRankingBooks and 3 (the type-1 tag 9) GetFixedTagBookList.
		// Pages 4 and 5, the type-2 tag and the free tag, both read SearchBookbyTag, hence 戊 twice
		// in expected.
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, book("1", "甲")));
		api.answer("api/TB_UserBook/GetUserRecommendsTop", "[" + book("2", "乙") + "]");
		api.answer("api/TB_UserBook/GetRankingBooks", "[{\"RankingID\":2,\"RankingName\":\"关注榜\",\"UserBooks\":[{\"BookID\":\"3\",\"BookName\":\"丙\",\"ActionCount\":12}]}]");
		api.answer("api/TB_UserBook/GetFixedTagBookList", "[" + book("4", "丁") + "]");
		api.answer("api/FM_Search/SearchBookbyTag", "{\"Total\":\"1\",\"MiniBookEntity\":[" + book("5", "戊") + "]}");
		TaoshuActivity taoshu = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		final LinearLayout strip = (LinearLayout) taoshu.findViewById(R.id.title_content);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getChildCount() == 6;
			}
		});
		strip.getChildAt(5).performClick();
		String[] expected = { "甲", "乙", "丙", "丁", "戊", "戊" };
		for (int i = 0; i < expected.length; i++) {
			final TaoshuFragment page = page(taoshu, i);
			Api.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return page.getAdapter().getCount() > 0;
				}
			});
			assertEquals(expected[i], page.getAdapter().getItem(0).getBookName());
		}
		// The regexes keep only the text from BeginRow up to &sign, so the check covers exactly
		// the row range 1 to 18.
		assertEquals("BeginRow=1&EndRow=18", api.last("api/TB_UserBook/GetUserRecommendsTop").query.replaceAll(".*(BeginRow.*)", "$1").replaceAll("&sign.*", ""));
		assertTrue(api.last("api/TB_UserBook/GetFixedTagBookList").query.contains("RTID=9&BeginRow=1&EndRow=18"));
		// The ranking's book text is built from its ActionCount: 12 becomes "12人关注本书".
		assertEquals("12人关注本书", page(taoshu, 2).getAdapter().getItem(0).getBookGrounds());
		boolean sawFree = false;
		for (ApiStandIn.Request r : api.requests()) {
			// SearchBookbyTag is asked once for tag 12 and once for the free tag, so every request
			// is scanned rather than just the last one. The free tag's one must carry its
			// URL-encoded name.
			sawFree |= r.path.endsWith("SearchBookbyTag") && r.query.contains("keyword=%E4%B8%89%E4%BD%93");
		}
		assertTrue(sawFree);

		// the ranking's header opens its list, paged by 18
		ListView list = page(taoshu, 2).getListView().getRefreshableView();
		// Item 0 of the ranking page carries a group_title header; clicking it starts
		// RankingBooksActivity.
		page(taoshu, 2).getAdapter().getView(0, null, list).findViewById(R.id.group_title).performClick();
		Intent ranking = shadowOf(taoshu).getNextStartedActivity();
		assertEquals(RankingBooksActivity.class.getName(), ranking.getComponent().getClassName());
		// The reply is registered before the activity is built, since setup already sends the list
		// request.
		api.answer("api/TB_UserBook/GetFeiMangActionList", "[" + book("6", "己") + "]");
		final RankingBooksActivity rankingBooks = Robolectric.buildActivity(RankingBooksActivity.class, ranking).setup().get();
		Api.idleUntil(asked("api/TB_UserBook/GetFeiMangActionList"));
		// The RankingID 2 and the title come from the GetRankingBooks reply, passed on through the
		// started intent.
		assertTrue(api.last("api/TB_UserBook/GetFeiMangActionList").query.contains("RankingID=2&BeginRow=1&EndRow=18"));
		assertEquals("关注榜", ((TextView) rankingBooks.findViewById(R.id.title)).getText().toString());
	}

	/** A tag with no books at all is asked for again once, not without end. */
	@Test
	public void tagsWithNoBooksAreAskedForAgainOnlyOnce() {
		notFirstVisit();
		String freeTag = "{\"RTID\":0,\"RTName\":\"\",\"RTType\":2,\"UserRel\":{\"RTID\":0,\"FreeTagName\":\"空\"}}";
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + tag(1, "推荐", 1) + "," + tag(2, "读者热推", 1) + "," + freeTag + "]");
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, book("1", "甲")));
		api.answer("api/TB_UserBook/GetUserRecommendsTop", "[]");
		api.answer("api/FM_Search/SearchBookbyTag", "{\"Total\":\"0\",\"MiniBookEntity\":[]}");
		TaoshuActivity taoshu = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		// Waits for page 2, the free tag's, so all three tags have started loading.
		page(taoshu, 2);
		settle();
		// Two rounds give 1.2 s of looper time, enough for any further retries to show up in the
		// counts.
		settle();
		int top = 0, byTag = 0;
		for (ApiStandIn.Request r : api.requests()) {
			top += r.path.endsWith("GetUserRecommendsTop") ? 1 : 0;
			byTag += r.path.endsWith("SearchBookbyTag") ? 1 : 0;
		}
		// Two requests each: the first one plus a single repeat after the empty reply.
		assertEquals(2, top);
		assertEquals(2, byTag);
	}

	/** The app's own adapter behind a list that may wrap it for its headers. */
	static android.widget.ListAdapter inner(android.widget.AdapterView<?> list) {
		android.widget.Adapter a = list.getAdapter();
		// Once a ListView has header views, its adapter is a HeaderViewListAdapter. Unwrapping it
		// gives counts and positions without the headers.
		return (android.widget.ListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	@Test
	public void blockingARecommendedBookForAReasonRemovesIt() {
		notFirstVisit();
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + tag(1, "推荐", 1) + "]");
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", recBooks(1, book("1", "甲"), book("2", "乙")));
		api.answer("api/TB_Shield/GetBookTagList", "[{\"ShieldTagID\":\"s1\",\"Tag\":{\"TagID\":\"31\",\"TagName\":\"太难\"}},"
				+ "{\"ShieldTagID\":\"s2\",\"Tag\":{\"TagID\":\"32\",\"TagName\":\"太贵\"}}]");
		TaoshuActivity taoshu = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		final TaoshuFragment rec = page(taoshu, 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rec.getAdapter().getCount() >= 2;
			}
		});
		settle();
		final int before = rec.getAdapter().getCount();
		Book second = rec.getAdapter().getItem(1);
		// Row 1 is book 乙 with BookID "2", the one whose reasons are fetched and which the block
		// removes.
		rec.getAdapter().getView(1, null, rec.getListView().getRefreshableView()).findViewById(R.id.icon_shield).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gview_shield) != null;
			}
		});
		assertTrue(api.last("api/TB_Shield/GetBookTagList").query.contains("bookid=2&fromuid=tok"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView reasons = (GridView) dialog.findViewById(R.id.gview_shield);
		// Cell 1 is the reason "太贵", so the body must carry it and not "太难", and the notice counts
		// one chosen reason.
		reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.itemtag_textview).performClick();
		assertEquals("已选择1个理由", ((TextView) dialog.findViewById(R.id.txt_notice)).getText().toString());
		dialog.findViewById(R.id.btn_shieldbook).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The book is removed from the adapter only after the AddShield reply, so the wait
				// is on the count, not on the click.
				return rec.getAdapter().getCount() == before - 1;
			}
		});
		String sent = api.last("api/TB_Shield/AddShield").body;
		assertTrue(sent, sent.contains("\"BookID\":\"2\"") && sent.contains("\"TagName\":\"太贵\"") && !sent.contains("太难"));
		assertFalse(rec.getAdapter().getArrayList().contains(second));
		assertFalse(dialog.isShowing());
		assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
	}

	static String blocked(int id) {
		// The ShieldBookID "b"+id and ShieldTagID "t"+id are the values the delete requests must
		// send, for example b2 and t1.
		return "{\"ShieldBookID\":\"b" + id + "\",\"CreateDate\":\"2015-07-08\",\"Book\":" + book("" + id, "书" + id)
				+ ",\"ShieldTag\":[{\"ShieldTagID\":\"t" + id + "\",\"Tag\":{\"TagName\":\"理由" + id + "\"}}]}";
	}

	@Test
	public void blockedListPagesByFiveAndUnblocksBooksAndTags() {
		// Five entries fill a whole page of five, so the screen treats more as possible.
		api.answer("api/TB_Shield/GetUserShieldList", "[" + blocked(1) + "," + blocked(2) + "," + blocked(3) + "," + blocked(4) + "," + blocked(5) + "]");
		final User_ShieldList screen = Robolectric.buildActivity(User_ShieldList.class).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.listView);
		final ListView list = ptr.getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 5;
			}
		});
		// The first page asks for rows 1 to 5 under the user's token.
		assertTrue(api.last("api/TB_Shield/GetUserShieldList").query.contains("fromuid=tok&BeginRow=1&EndRow=5"));
		api.answer("api/TB_Shield/GetUserShieldList", "[" + blocked(6) + "," + blocked(7) + "]");
		// The pull-up callback is called on the screen directly.
		screen.onPullUpToRefresh(ptr);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 7;
			}
		});
		// The second page asks for rows 6 to 10; it returns only two, which marks the end.
		assertTrue(api.last("api/TB_Shield/GetUserShieldList").query.contains("BeginRow=6&EndRow=10"));
		// a short page was the last: pulling up again asks nothing
		int asked = api.requests().size();
		// Settles first, so requests still pending from the last page are counted before the pull.
		settle();
		screen.onPullUpToRefresh(ptr);
		settle();
		assertEquals(asked, api.requests().size());

		// unblock a reason of the first book, then the second book
		View row = inner(list).getView(0, null, list);
		GridView tags = (GridView) row.findViewById(R.id.gview_shield);
		// The tag adapter is captured from this row so the wait checks the same adapter whose only
		// tag is removed.
		final android.widget.ListAdapter tagAdapter = tags.getAdapter();
		tags.performItemClick(null, 0, 0);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tagAdapter.getCount() == 0;
			}
		});
		assertTrue(api.last("api/TB_Shield/DeleteShieldTag").query.contains("shieldTagID=t1"));
		// Deleting book 2 shrinks the list from 7 to 6, leaving 书1 then 书3 at the top.
		inner(list).getView(1, null, list).findViewById(R.id.btn_delete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 6;
			}
		});
		assertTrue(api.last("api/TB_Shield/DeleteShieldBook").query.contains("shieldBookID=b2"));
		assertEquals("书1", ((ShieldBookNew) inner(list).getItem(0)).getBook().getBookName());
		assertEquals("书3", ((ShieldBookNew) inner(list).getItem(1)).getBook().getBookName());
	}

	/**
	 * Six tags: the four type-1 ones first, then the type-2 tags 12 and 13, which can be moved and
	 * deleted.
	 */
	static final String EDIT_TAGS = "[" + tag(1, "推荐", 1) + "," + tag(2, "读者热推", 1) + "," + tag(4, "热榜", 1) + ","
			+ tag(9, "文学", 1) + "," + tag(12, "科幻", 2) + "," + tag(13, "历史", 2) + "]";

	/** Opens the tag editor from the Taoshu screen's add button, with its tag lists loaded. */
	private TaoshuAddTabTagActivity openEditor(TaoshuActivity taoshu) {
		// The recommended list gives the editor 推理 (RTID 20) and 诗歌 (RTID 21).
		api.answer("api/TB_Tag/GetRecommendTB_TagList", "[" + tag(20, "推理", 2) + "," + tag(21, "诗歌", 2) + "]");
		taoshu.findViewById(R.id.taoadd_tab).performClick();
		ShadowActivity.IntentForResult started = shadowOf(taoshu).getNextStartedActivityForResult();
		// The add button starts the editor for a result with request code 132; that result is
		// later handed back with receiveResult.
		assertEquals(132, started.requestCode);
		final TaoshuAddTabTagActivity editor = Robolectric.buildActivity(TaoshuAddTabTagActivity.class, started.intent).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				GridView mine = (GridView) editor.findViewById(R.id.gview_myclass), rec = (GridView) editor.findViewById(R.id.gview_rec);
				return mine.getAdapter() != null && rec.getAdapter() != null;
			}
		});
		settle();
		return editor;
	}

	/**
	 * Marks a later visit, loads the given tags and answers SearchBookbyTag for any type-2 tag,
	 * then waits until page 0 has its list.
	 */
	private TaoshuActivity taoshuWith(String tags) {
		notFirstVisit();
		api.answer("api/TB_Tag/GetMyTB_TagList", tags);
		api.answer("api/FM_Search/SearchBookbyTag", "{\"Total\":\"1\",\"MiniBookEntity\":[" + book("5", "戊") + "]}");
		TaoshuActivity taoshu = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		page(taoshu, 0);
		return taoshu;
	}

	private static String tagNames(android.widget.Adapter a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TaoshuTabTag t = (TaoshuTabTag) a.getItem(i);
			sb.append(t.getRtid() != 0 ? t.getRtname() : t.getUserrel().getFreeTagName()).append(' ');
		}
		return sb.toString().trim();
	}

	/** A long press on one cell of the grid, dragged onto another. */
	private static void drag(GridView grid, int from, int to) {
		// Child indexes are relative to the first visible cell, so the positions are shifted by it
		// before reading coordinates.
		View a = grid.getChildAt(from - grid.getFirstVisiblePosition()), b = grid.getChildAt(to - grid.getFirstVisiblePosition());
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
		// Holding for 600 ms passes the platform's default long-press timeout, so the grid is in
		// drag mode before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, bx, by, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, bx, by, 0));
	}

	@Test
	public void editingTagsSortsDeletesAddsAndHandsTheTabsBack() {
		TaoshuActivity taoshu = taoshuWith(EDIT_TAGS);
		final TaoshuAddTabTagActivity editor = openEditor(taoshu);
		final GridView mine = (GridView) editor.findViewById(R.id.gview_myclass);
		GridView rec = (GridView) editor.findViewById(R.id.gview_rec);
		assertEquals("推荐 读者热推 热榜 文学 科幻 历史", tagNames(mine.getAdapter()));

		// edit: drag 历史 before 科幻, delete 科幻 (back to the recommended ones)
		editor.findViewById(R.id.txt_editsort).performClick();
		// Moves 历史 from cell 5 onto cell 4.
		drag(mine, 5, 4);
		assertEquals("推荐 读者热推 热榜 文学 历史 科幻", tagNames(mine.getAdapter()));
		// Deleting 科幻 sends it back to the end of the recommended grid, after 推理 and 诗歌.
		mine.getAdapter().getView(5, null, mine).findViewById(R.id.cancel).performClick();
		assertEquals("推荐 读者热推 热榜 文学 历史", tagNames(mine.getAdapter()));
		assertEquals("推理 诗歌 科幻", tagNames(rec.getAdapter()));
		editor.findViewById(R.id.txt_editsort).performClick();

		// a recommended tag joins mine; a free tag joins once the search finds books under it
		rec.getAdapter().getView(0, null, rec).findViewById(R.id.itemtag_textview).performClick();
		api.answer("api/FM_Search/SearchBookbyTag", "{\"Total\":\"1\",\"MiniBookEntity\":[" + book("5", "戊") + "]}");
		editor.findViewById(R.id.txt_addsearchtag).performClick();
		((EditText) editor.findViewById(R.id.edit_customtab)).setText("三体");
		editor.findViewById(R.id.txt_addsearchtag).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mine.getAdapter().getCount() == 7;
			}
		});
		// The free-tag check asks page 1 with a page size of 10, under the URL-encoded name.
		assertTrue(api.last("api/FM_Search/SearchBookbyTag").query.contains("keyword=%E4%B8%89%E4%BD%93&page=1&pagesize=10"));
		assertEquals("推荐 读者热推 热榜 文学 历史 推理 三体", tagNames(mine.getAdapter()));

		// back saves them and hands them to the Taoshu screen, which shows the last one
		editor.findViewById(R.id.back).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		String sent = api.last("api/TB_Tag/AddTBTagUserRel").body;
		// In the body, 历史 (13) comes before 推理 (20), the free tag 三体 is present, and both the
		// deleted 12 and the type-1 tag 9 are absent. The trailing comma in "RTID":9, stops a
		// longer id from matching.
		assertTrue(sent, sent.indexOf("\"RTID\":13") < sent.indexOf("\"RTID\":20") && sent.contains("\"FreeTagName\":\"三体\"")
				&& !sent.contains("\"RTID\":12") && !sent.contains("\"RTID\":9,"));
		// The sequence numbers reach 3 but not 4.
		assertTrue(sent, sent.contains("\"Seq\":3") && !sent.contains("\"Seq\":4"));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		// Delivers the editor's result to Taoshu as if returned for the editor's intent; idling
		// afterwards lets it rebuild the strip and pager.
		shadowOf(taoshu).receiveResult(new Intent(taoshu, TaoshuAddTabTagActivity.class), Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout strip = (LinearLayout) taoshu.findViewById(R.id.title_content);
		assertEquals(7, strip.getChildCount());
		assertEquals("三体", ((TextView) strip.getChildAt(6)).getText().toString());
		ViewPager pager = (ViewPager) taoshu.findViewById(R.id.viewPager);
		assertEquals(7, pager.getAdapter().getCount());
		// After the rebuild the pager shows the last tab, index 6.
		assertEquals(6, pager.getCurrentItem());
	}

	private static void addFreeTag(TaoshuAddTabTagActivity editor, String name) {
		editor.findViewById(R.id.txt_addsearchtag).performClick();
		((EditText) editor.findViewById(R.id.edit_customtab)).setText(name);
		editor.findViewById(R.id.txt_addsearchtag).performClick();
	}

	@Test
	public void editorRefusesMovingFixedTagsRepeatsAndTagsWithoutBooks() {
		TaoshuActivity taoshu = taoshuWith(EDIT_TAGS);
		((ViewPager) taoshu.findViewById(R.id.viewPager)).setCurrentItem(4);
		TaoshuAddTabTagActivity editor = openEditor(taoshu);
		final GridView mine = (GridView) editor.findViewById(R.id.gview_myclass);
		editor.findViewById(R.id.txt_editsort).performClick();
		// Cell 1 is a fixed type-1 tag, so the drag is refused with a toast and the order stays
		// unchanged.
		drag(mine, 1, 4);
		assertEquals("系统固定标签,不能移动排序", ShadowToast.getTextOfLatestToast());
		assertEquals("推荐 读者热推 热榜 文学 科幻 历史", tagNames(mine.getAdapter()));
		// the first four never show a delete button
		assertEquals(View.GONE, mine.getAdapter().getView(3, null, mine).findViewById(R.id.cancel).getVisibility());
		assertEquals(View.VISIBLE, mine.getAdapter().getView(4, null, mine).findViewById(R.id.cancel).getVisibility());
		editor.findViewById(R.id.txt_editsort).performClick();

		// A name already among my tags is refused with a toast.
		addFreeTag(editor, "历史");
		assertEquals("您已添加过历史这个标签了", ShadowToast.getTextOfLatestToast());
		api.answer("api/FM_Search/SearchBookbyTag", "{\"Total\":\"0\",\"MiniBookEntity\":[]}");
		addFreeTag(editor, "无书");
		Api.idleUntil(asked("api/FM_Search/SearchBookbyTag"));
		settle();
		// A search that finds no books adds nothing; the count stays at six and a dialog reports
		// it.
		assertEquals(6, mine.getAdapter().getCount());
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString().contains("没有找到图书"));
		// a typed name that is a recommended tag takes that tag, without a search
		addFreeTag(editor, "诗歌");
		assertEquals("推荐 读者热推 热榜 文学 科幻 历史 诗歌", tagNames(mine.getAdapter()));
		settle();
		// The last search is still the one for "无书", so choosing 诗歌 sent no request with its
		// encoded name.
		assertFalse(api.last("api/FM_Search/SearchBookbyTag").query.contains("keyword=%E8%AF%97%E6%AD%8C"));
	}

	@Test
	public void leavingTheEditorUnchangedReturnsToTheTagThatWasOpen() {
		TaoshuActivity taoshu = taoshuWith(EDIT_TAGS);
		ViewPager pager = (ViewPager) taoshu.findViewById(R.id.viewPager);
		pager.setCurrentItem(4);
		TaoshuAddTabTagActivity editor = openEditor(taoshu);
		// Moving the pager while the editor is open checks that the return restores the earlier
		// tab, not the current one.
		pager.setCurrentItem(0);
		editor.findViewById(R.id.back).performClick();
		// With nothing changed, back neither saves nor returns RESULT_OK.
		assertNull(api.last("api/TB_Tag/AddTBTagUserRel"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		shadowOf(taoshu).receiveResult(new Intent(taoshu, TaoshuAddTabTagActivity.class), Activity.RESULT_CANCELED, shadowOf(editor).getResultIntent());
		// The canceled result brings the pager back to page 4, the tab open when the editor
		// started.
		assertEquals(4, pager.getCurrentItem());
	}

	static String books(int from, int n) {
		StringBuilder sb = new StringBuilder();
		// Ids run from "from" to from+n-1; books(31, 15) covers 31 to 45, and n = 0 gives an empty
		// string.
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append(book("" + i, "书" + i));
		}
		return sb.toString();
	}

	static String studies(int from, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"UserID\":\"u" + i + "\",\"NickName\":\"读者" + i + "\",\"AttentionState\":\"0\"}");
		}
		return sb.toString();
	}

	/** Types the text, presses 搜索 for the first page, then scrolls to its end for the next, the last. */
	private void searchTwoPages(SearchActivity search, String text, final String path, String page1, final int n1, String page2, final int n2) {
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
		// The first page's answer is registered before the search button is pressed.
		api.answer(path, page1);
		((EditText) search.findViewById(R.id.searchEditText)).setText(text);
		search.findViewById(R.id.searchButton).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == n1;
			}
		});
		api.answer(path, page2);
		// Reaching the end of the list is signalled by calling the screen's callback directly.
		search.onLastItemVisible();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == n1 + n2;
			}
		});
		int asked = api.requests().size();
		// The second page was the last, so a third attempt only shows the toast and sends nothing.
		search.onLastItemVisible();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, api.requests().size());
	}

	private String query(String path) {
		// Cuts the query at &sign= and at &datetime_deprecated=, so the comparison only covers the
		// search parameters.
		return api.last(path).query.replaceAll("&sign=.*", "").replaceAll("&datetime_deprecated=.*", "");
	}

	/** The result count the list shows above its rows. */
	private static String countHeader(ListView list) {
		// Headers take the first positions in the list's adapter. The first TextView among them
		// starting with "共搜索出" is the count; null if there is none.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("共搜索出")) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void searchFindsAllBooksMyOwnBooksAndPeopleEachPaged() {
		TaoshuActivity taoshu = taoshuWith("[" + tag(1, "推荐", 1) + "]");
		taoshu.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(taoshu).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();

		// all books, 30 a page
		searchTwoPages(search, "三体", "api/FM_Search/ESSearchBook", "{\"Total\":\"45\",\"MiniBookEntity\":[" + books(1, 30) + "]}", 30,
				"{\"Total\":\"45\",\"MiniBookEntity\":[" + books(31, 15) + "]}", 15);
		// The last ESSearchBook request is the second page's, and it is sent with page=1.
		assertEquals("keyword=%E4%B8%89%E4%BD%93&page=1", query("api/FM_Search/ESSearchBook"));
		assertEquals("共搜索出45本书", countHeader(list));
		// Clicking a result row opens the book's detail screen.
		inner(list).getView(0, null, list).performClick();
		assertEquals(BookDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// my own books, 10 a page
		search.findViewById(R.id.ibtn_search_own).performClick();
		searchTwoPages(search, "三体", "api/FM_UserBook/SearchTagBookList", "{\"count\":12,\"SearchTagBookList\":[" + books(1, 10) + "]}", 10,
				"{\"count\":12,\"SearchTagBookList\":[" + books(11, 2) + "]}", 2);
		// The second page of 10 asks for rows 11 to 20 under the user's token.
		assertEquals("fromuid=tok&bookname=%E4%B8%89%E4%BD%93&BeginRow=11&EndRow=20", query("api/FM_UserBook/SearchTagBookList"));
		assertEquals("共搜索出12本书", countHeader(list));

		// people, 10 a page
		search.findViewById(R.id.ibtn_search_studybook).performClick();
		searchTwoPages(search, "读者", "api/FM_Search/SearchStudy", "[" + studies(1, 10) + "]", 10, "[" + studies(11, 3) + "]", 3);
		assertEquals("token=tok&keyword=%E8%AF%BB%E8%80%85&BeginRow=11&EndRow=20", query("api/FM_Search/SearchStudy"));
	}
}
