/*
 * Robolectric tests that drive the discover tab and the favourite-shelf screen against the
 * ApiStandIn, whose replies are registered per request path with answer and whose recorded
 * requests are read back with last. Each test starts signed in through signedIn, which resets mApi
 * and writes a token and a study entity into the shared account. Screens load on background work,
 * so the tests block with Api.idleUntil or waitFor before reading views or requests. They check
 * which activity a click starts, the extras it carries, and the query or body sent to the server.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AddFavoriteBookActivity;
import com.dorlarel.feimang.activity.BooksActivity;
import com.dorlarel.feimang.activity.RecommendActivity;
import com.dorlarel.feimang.activity.RecommendationStudyActivity;
import com.dorlarel.feimang.activity.SearchBooksActivity;
import com.dorlarel.feimang.activity.StudyRoomActivity;
import com.dorlarel.feimang.activity.ViewActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.ConfigRecStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import apistandin.ApiStandIn;

/** Job 35: the old discover tab (books, study room, recommendations, search) and the favourites screens. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	/**
	 * Replaced by Api.fresh before every test, so answers and recorded requests from one test
	 * never reach the next.
	 */
	private ApiStandIn mApi;

	/**
	 * Runs before each test so every screen finds an account whose token is "tok" and whose study
	 * entity has the same UserID.
	 */
	@Before
	public void signedIn() {
		mApi = Api.fresh();
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(new Gson().fromJson("{\"UserStudy\":{\"UserID\":\"tok\"}}", UserStudyEntity.class));
		MyApplicationUtil.saveMyFeimangAccount();
	}

	/**
	 * Returns once at least one request to path has been recorded, for steps whose only visible
	 * effect is the request itself.
	 */
	private void waitFor(final String path) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mApi.last(path) != null;
			}
		});
	}

	@Test
	public void discoverTabShowsStudyRoomRecommendationsBooksAndSearch() {
		mApi.answer("api/FindConfig/GetRecommendationStudyList", "[{\"SRID\":\"5\",\"TagName\":\"科幻迷\",\"StudyBooks\":[]}]");
		// the old main tab asks for the study room through its intent's "boolean"
		Activity oldMainTab = Robolectric.buildActivity(Activity.class, new Intent().putExtra("boolean", true)).create().get();
		ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class);
		((ShadowActivity) Shadow.extract(controller.get())).setParent(oldMainTab);
		ViewActivity view = controller.setup().get();

		// ViewActivity hosts StudyRoomActivity through its LocalActivityManager, and that in turn
		// hosts RecommendActivity, so the current activity is read two levels down.
		StudyRoomActivity studyRoom = (StudyRoomActivity) view.getLocalActivityManager().getCurrentActivity();
		RecommendActivity recommend = (RecommendActivity) studyRoom.getLocalActivityManager().getCurrentActivity();
		waitFor("api/FindConfig/GetFindConfigRecStudy_SecondEdition");
		// A null view is passed to the pull-up callback; it must then request
		// GetRecommendationStudyList, which the next wait checks.
		recommend.onPullUpToRefresh(null);
		waitFor("api/FindConfig/GetRecommendationStudyList");
		final ViewGroup studies = (ViewGroup) recommend.findViewById(R.id.GetRecommendationStudyList);
		// The answer holds one study, yet the list is awaited with two children and the second,
		// index 1, is clicked; the asserts show that child opens the study with SRID 5.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return studies.getChildCount() == 2;
			}
		});
		studies.getChildAt(1).performClick();
		Intent opened = shadowOf(recommend).getNextStartedActivity();
		assertEquals(RecommendationStudyActivity.class.getName(), opened.getComponent().getClassName());
		ConfigRecStudy config = (ConfigRecStudy) opened.getSerializableExtra("extra");
		// The answer sends SRID as the string "5", and the extra must carry it as STNID 5.
		assertEquals(5, config.getSTNID());
		assertEquals("科幻迷", config.getTagName());
		Robolectric.buildActivity(RecommendationStudyActivity.class, opened).setup();
		// The opened activity asks on the FM_FindConfig path, not the FindConfig path awaited
		// earlier, and must pass STNID=5 in the query.
		waitFor("api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition");
		assertTrue(mApi.last("api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition").query.contains("STNID=5"));

		view.findViewById(R.id.Books).performClick();
		// The Books button swaps the hosted activity in place instead of starting a new one.
		assertTrue(view.getLocalActivityManager().getCurrentActivity() instanceof BooksActivity);
		waitFor("api/FindConfig/GetIndexConfig");

		view.findViewById(R.id.search).performClick();
		// Search is started from the host activity, so its shadow, not the hosted one, records the
		// intent.
		assertEquals(SearchBooksActivity.class.getName(), ((ShadowActivity) Shadow.extract(view)).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void discoverTabFromItsOwnIntentShowsTheServersBooksAndBackLeavesIt() {
		mApi.answer("api/FindConfig/GetFindConfigRecBook_SecondEdition", "[{\"TNID\":3,\"TagName\":\"新书\",\"TagBooks\":[{\"Book\":{\"BookID\":\"b1\",\"BookName\":\"三体\"}}]}]");
		// Built with no parent and no extra, ViewActivity must open on BooksActivity.
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class).setup().get();
		BooksActivity books = (BooksActivity) view.getLocalActivityManager().getCurrentActivity();
		final ViewGroup sections = (ViewGroup) books.findViewById(R.id.content);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// One tag section in the answer must give exactly one child under content.
				return sections.getChildCount() == 1;
			}
		});
		assertEquals("三体", ((TextView) sections.findViewById(R.id.BookName)).getText().toString());
		books.onBackPressed();
		// Back pressed in the hosted activity must finish the host.
		assertTrue(view.isFinishing());
	}

	@Test
	public void favouriteShelfTakesAtMostTenBooks() {
		mApi.answer("api/UserBook/GetAllUserBooks", "[{\"BookID\":\"b1\",\"BookName\":\"三体\"},{\"BookID\":\"b2\",\"BookName\":\"活着\"}]");
		ArrayList<Book> favourites = new ArrayList<Book>();
		// Nine books already on the shelf: the first pick makes ten, the second would make eleven
		// and must be refused with the alert checked below.
		for (int i = 0; i < 9; i++) {
			Book book = new Book();
			book.setBookID("f" + i);
			favourites.add(book);
		}
		AddFavoriteBookActivity add = Robolectric.buildActivity(AddFavoriteBookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFavoriteBookActivity.class).putExtra("extra", favourites)).setup().get();
		final GridView grid = ((PullToRefreshGridView) add.findViewById(R.id.GridView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Count 2 is the two books in the GetAllUserBooks answer.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("最爱书架最多可以放入10本图书，不能选择更多的图书了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		add.findViewById(R.id.setFavoriteBook).performClick();
		waitFor("api/UserBook/SetUserFavouritesBook");
		// Saving must still send b1, so refusing the second pick leaves the first one selected.
		assertTrue(mApi.last("api/UserBook/SetUserFavouritesBook").body.contains("\"b1\""));
	}
}
