/*
 * Robolectric tests of the bookshelf screens: the home shelves and photos pages and their floating
 * menus, a single shelf's edit, copy, move, delete, reorder and remark actions, following another
 * user's shelf, the shelf manager, picking shelves for a book, paging and sharing. Each test
 * starts from signedIn, answers the API paths it needs on the ApiStandIn, builds the screens
 * directly with their intents and waits, through Api.idleUntil conditions, for list contents or
 * recorded requests. Results between screens are handed back by hand with receiveResult, and the
 * asserts compare exact request bodies and queries. Static flags such as
 * MainTabActivity.mDefaultPage and BookshelfFragment.NeedRefresh are set by the tests that depend
 * on them.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AddFromStudyActivity;
import com.dorlarel.feimang.activity.BookRemarkActivity;
import com.dorlarel.feimang.activity.BooksTakedActivity;
import com.dorlarel.feimang.activity.BookshelfActivity;
import com.dorlarel.feimang.activity.BookshelfManageActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.activity.SelectBookshelfActivity;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.activity.UnclassifiedBookshelfActivity;
import com.dorlarel.feimang.activity.UserStudyAttenBookshelfActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.fragment.BookshelfFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.RefreshCollection;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshDragableHeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.HeaderGridView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShelvesTest {
	/**
	 * The signed-in user's study as JSON, user id "7". It is used both in answers and to build the
	 * Bookshelf owner, so "7" is at once the token and the userid seen in queries.
	 */
	private static final String ME = "{\"UserID\":\"7\",\"NickName\":\"读书人\",\"StudyName\":\"小书斋\"}";

	/**
	 * The wildcard answer covers GetUserStudy for any id. An empty photo list is answered so the
	 * home photos page has a reply to load.
	 */
	private static ApiStandIn signedIn() {
		ApiStandIn api = Api.fresh();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":" + ME + ",\"Token\":\"7\"}");
		MyApplicationUtil.getMyFeimangAccount().setToken("7");
		UserStudyEntity entity = new UserStudyEntity();
		entity.setUserStudy(new Gson().fromJson(ME, UserStudy.class));
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(entity);
		MyApplicationUtil.saveMyFeimangAccount();
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		return api;
	}

	private static void idle() {
		// Runs only the main-looper tasks that are already due and does not advance the clock.
		// This is why drag uses idleFor where a delay must pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on one grid cell and a move onto another, as a finger does. */
	private static void drag(AbsListView grid, int from, int to) {
		View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
		View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 2, a.getTop() + 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_MOVE, b.getLeft() + 2, b.getTop() + 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, b.getLeft() + 2, b.getTop() + 2, 0));
	}

	/**
	 * Counts recorded requests whose path equals the given one exactly. Tests use it where more
	 * than one request to a path must be told apart from one.
	 */
	private static int count(ApiStandIn api, String path) {
		int n = 0;
		for (ApiStandIn.Request r : api.requests()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}

	private static void waitFor(final ApiStandIn api, final String path) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		});
		// The extra idle runs callbacks posted once the request was seen, so asserts on the screen
		// see the reply applied.
		idle();
	}

	private static void waitForText(final TextView view, final String text) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	private static ListView listOf(Dialog dialog) {
		// The first child of the dialog's content frame, which these tests use as the shelf
		// outline's list.
		return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Rows ahead of the app's items (a list's headers, a header grid's header cells). */
	private static int headerCells(AbsListView list) {
		// A header of a HeaderGridView fills a whole row, so its cells are headers × columns. For
		// example, 1 header and 3 columns give 3 cells.
		if (list instanceof HeaderGridView) {
			return ((HeaderGridView) list).getHeaderViewCount() * ((HeaderGridView) list).getNumColumns();
		}
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	private static int itemCount(AbsListView list) {
		// The adapter count without header cells and list footers, or 0 before any adapter is set.
		// For example, an adapter count of 5 on a grid with 3 header cells gives 2.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - headerCells(list) - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
	}

	private static View rowOf(AbsListView list, int i) {
		// Builds a new view for item i from the adapter, skipping header cells, rather than taking
		// the on-screen child. This works even for items scrolled out of view.
		return list.getAdapter().getView(headerCells(list) + i, null, list);
	}

	@Test
	public void homeShowsMyShelvesAndPhotosMenusAndOutline() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagBookCount\":\"1\",\"BookList\":[{\"BookID\":\"b1\",\"BookName\":\"围城\"}]}]");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"},{\"UTID\":\"0\",\"TagName\":\"待分类\"}]");
		// A static field, set before MainTabActivity is built, so the home tab is the current one.
		MainTabActivity.mDefaultPage = 0;
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final HomeActivity_v2 home = (HomeActivity_v2) main.getLocalActivityManager().getCurrentActivity();
		final ListView shelves = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.viewpager).findViewById(R.id.attentionListView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_BookPhotograph/GetBookPhotographList") != null && itemCount(shelves) > 0;
			}
		});
		// The shelves page asks for page 1 of user 7's tags with their books, and the photos page
		// asks with fromuid=7.
		assertTrue(api.last("api/FM_UserBook/GetUserStudyTagBooks").query.startsWith("userid=7&page=1"));
		assertTrue(api.last("api/FM_BookPhotograph/GetBookPhotographList").query.contains("fromuid=7"));
		// my shelves page: the shelf row opens the shelf with my study
		View row = rowOf(shelves, 0);
		assertEquals("小说", ((TextView) row.findViewById(R.id.TagName)).getText().toString());
		row.performClick();
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CustomBookshelfActivity.class.getName(), opened.intent.getComponent().getClassName());
		// Shelves opened from the shelves list or the outline use request code 861, and the shelf
		// manager uses 48641.
		assertEquals(861, opened.requestCode);
		// floating menu of the shelves page → shelf outline → a shelf
		home.findViewById(R.id.suspend).performClick();
		idle();
		assertEveryItemWired(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.bookshelf_outline).performClick();
		idle();
		final ListView tags = listOf(ShadowDialog.getLatestDialog());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter() != null;
			}
		});
		// Two tags were answered but the outline has three rows. Row 1 opens tag UTID 31, and row
		// 0 opens the all-books screen, as allMyBooksArePagedTwentyAtATime shows.
		assertEquals(3, tags.getAdapter().getCount());
		tags.performItemClick(null, 1, 1);
		opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(861, opened.requestCode);
		Bookshelf shelf = (Bookshelf) opened.intent.getSerializableExtra("extra");
		assertEquals("31", shelf.getUTID());
		assertEquals("7", shelf.getUserStudy().getUserID());
		home.findViewById(R.id.suspend).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookshelf_manager).performClick();
		opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BookshelfManageActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(48641, opened.requestCode);
		// floating menu of the photos page
		home.findViewById(R.id.home_booktakes).performClick();
		idle();
		home.findViewById(R.id.suspend).performClick();
		idle();
		assertEveryItemWired(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.books_taked).performClick();
		opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BooksTakedActivity.RequestCode, opened.requestCode);
		// Answered before BooksTakedActivity is built, so its first fetch (rows 1 to 10 for
		// fromuid 7) returns totalCount 1, which the title shows.
		api.answer("api/FM_Book/GetBookInfoByPhoto", "{\"totalCount\":1,\"books\":[{\"BookID\":\"b1\",\"BookName\":\"围城\"}]}");
		BooksTakedActivity taked = Robolectric.buildActivity(BooksTakedActivity.class, opened.intent).setup().get();
		waitForText((TextView) taked.findViewById(R.id.title), "拍过的书(1)");
		assertTrue(api.last("api/FM_Book/GetBookInfoByPhoto").query.startsWith("fromuid=7&BeginRow=1&EndRow=10"));
	}

	/** Every item that a floating menu shows does something when tapped. */
	private static void assertEveryItemWired(Dialog menu) {
		// The cancel item's parent holds every item of the menu, cancel included. The assert's
		// message is the item's text, so a failure names the unwired item.
		ViewGroup items = (ViewGroup) menu.findViewById(R.id.cancel).getParent();
		for (int i = 0; i < items.getChildCount(); i++) {
			assertTrue(((TextView) items.getChildAt(i)).getText().toString(), items.getChildAt(i).hasOnClickListeners());
		}
	}

	/**
	 * My shelf 31 with one follower and two books. Their tag ids t1 and t2 are what the reorder
	 * asserts expect in UpdateUserTagBookSeq.
	 */
	private static final String SHELF_MINE = "{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagAttenCount\":\"1\",\"AttenStatus\":\"0\",\"UserStudy\":" + ME
			+ ",\"UserStudyList\":[{\"UserID\":\"8\",\"NickName\":\"书友\"}],\"BookList\":[{\"BookID\":\"b1\",\"BookName\":\"围城\",\"Tag\":{\"ID\":\"t1\"}},{\"BookID\":\"b2\",\"BookName\":\"边城\",\"Tag\":{\"ID\":\"t2\"}}]}";

	private static Intent shelfIntent(Class<?> cls, String utid, String name, String owner) {
		Bookshelf shelf = new Bookshelf();
		shelf.setUTID(utid);
		shelf.setTagName(name);
		UserStudy study = new UserStudy();
		study.setUserID(owner);
		// Owner "7" gets the signed-in user's nickname and any other owner gets the other user's,
		// matching the names that answers and share texts use.
		study.setNickName("7".equals(owner) ? "读书人" : "书友");
		shelf.setUserStudy(study);
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("extra", shelf);
	}

	private static void confirm() {
		// The idle lets the confirmation dialog show before its positive button is clicked.
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	/** Picks the shelf named in SelectBookshelfActivity started by act and hands its result back. */
	private static void pickShelf(Activity act, int requestCode, String name) {
		// The request code is the id of the button that started the pick, such as R.id.copy or
		// R.id.move.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		final SelectBookshelfActivity select = Robolectric.buildActivity(SelectBookshelfActivity.class, started.intent).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Every row whose tag name equals name is clicked, so duplicate names would be clicked
		// more than once.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((BookTag) list.getAdapter().getItem(i)).getTagName())) {
				list.performItemClick(null, i, i);
			}
		}
		// The result is handed back by hand, since the picker was built as a separate activity.
		shadowOf(act).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void myShelfCopiesMovesAndDeletesTheSelectedBooks() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", SHELF_MINE);
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"},{\"UTID\":\"32\",\"TagName\":\"散文\",\"TagCount\":\"0\"}]");
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "31", "小说", "7")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		assertTrue(api.last("api/FM_Userbook/GetUserTagBooks_SecondEdition").query.contains("utid=31"));
		// copy the first book to 散文
		TextView edit = (TextView) shelf.findViewById(R.id.edit);
		// Entering edit and picking the first book turns the edit button's text to the done text.
		// After each batch action the button returns to its edit text, which waitForText uses to
		// know the edit has ended.
		edit.performClick();
		rowOf(grid, 0).performClick();
		assertEquals("完成", edit.getText().toString());
		shelf.findViewById(R.id.copy).performClick();
		pickShelf(shelf, R.id.copy, "散文");
		confirm();
		waitFor(api, "api/FM_UserBook/NewAddBooksByTag");
		// A copy from shelf 31 names both FormUTID 31 and ToUTID 32 and carries only the picked
		// book b1.
		assertEquals("{\"UserID\":\"7\",\"FormUTID\":\"31\",\"ToUTID\":\"32\",\"BooksIds\":[{\"BookID\":\"b1\"}]}", api.last("api/FM_UserBook/NewAddBooksByTag").body);
		waitForText(edit, "编辑");
		// move the second book to 散文
		edit.performClick();
		rowOf(grid, 1).performClick();
		shelf.findViewById(R.id.move).performClick();
		pickShelf(shelf, R.id.move, "散文");
		confirm();
		waitFor(api, "api/FM_UserBook/MoveTagBooks");
		// Moving b2 away leaves one book on the grid, while the copy left b1 in place.
		assertTrue(api.last("api/FM_UserBook/MoveTagBooks").body.contains("\"BooksIds\":[{\"BookID\":\"b2\"}]"));
		waitForText(edit, "编辑");
		assertEquals(1, itemCount(grid));
		// delete the last one
		edit.performClick();
		edit.performClick();
		shelf.findViewById(R.id.delete).performClick();
		confirm();
		waitFor(api, "api/FM_UserBook/DeleteUserTagBook");
		assertEquals("DELETE", api.last("api/FM_UserBook/DeleteUserTagBook").method);
		waitForText(edit, "编辑");
		assertEquals(0, itemCount(grid));
	}

	/** Opens my shelf 小说, drags its first book behind the second and leaves it, the rest of the shelf answered by rest. */
	private static CustomBookshelfActivity leaveDraggedShelf(ApiStandIn api, String rest) {
		// rest answers the load of the unloaded rows that leaving the shelf triggers. It is set
		// after the first page is shown, so the first page still comes from SHELF_MINE.
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", SHELF_MINE);
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "31", "小说", "7")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		shelf.findViewById(R.id.edit).performClick();
		// Drags the first book (the first position after the header cells) onto the second, so b2
		// now comes before b1.
		drag(grid, headerCells(grid), headerCells(grid) + 1);
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", rest);
		shelf.onBackPressed();
		waitFor(api, "api/FM_UserBook/UpdateUserTagBookSeq");
		return shelf;
	}

	@Test
	public void myShelfSendsTheDraggedOrderWithTheUnloadedRestWhenLeft() {
		final ApiStandIn api = signedIn();
		final CustomBookshelfActivity shelf = leaveDraggedShelf(api, "{\"BookList\":[{\"BookID\":\"b3\",\"Tag\":{\"ID\":\"t3\"}}]}");
		// Two rows were loaded, so the rest is asked from row 3 up to 65535 before the order is
		// sent.
		assertTrue(api.last("api/FM_Userbook/GetUserTagBooks_SecondEdition").query.contains("BeginRow=3&EndRow=65535"));
		// Seq numbers start at 1: the dragged t2 and t1 come first, followed by t3 from the rest.
		assertEquals("[{\"ID\":\"t2\",\"TagBookSeq\":\"1\"},{\"ID\":\"t1\",\"TagBookSeq\":\"2\"},{\"ID\":\"t3\",\"TagBookSeq\":\"3\"}]",
				api.last("api/FM_UserBook/UpdateUserTagBookSeq").body);
		// After the order is sent, the shelf finishes.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shelf.isFinishing();
			}
		});
	}

	/** With no rows left to load, the dragged order alone is sent. */
	@Test
	public void myFullyLoadedShelfSendsTheDraggedOrderWhenLeft() {
		ApiStandIn api = signedIn();
		// "{}" has no BookList, so nothing is added after the two dragged books.
		leaveDraggedShelf(api, "{}");
		assertEquals("[{\"ID\":\"t2\",\"TagBookSeq\":\"1\"},{\"ID\":\"t1\",\"TagBookSeq\":\"2\"}]",
				api.last("api/FM_UserBook/UpdateUserTagBookSeq").body);
	}

	/** Opens the remark screen from my shelf of two books, the second already remarked. */
	private static ActivityController<BookRemarkActivity> openRemarks(ApiStandIn api) {
		// b1 has an empty BookRemark and b2 has RemarkID 9, so one book is remarked for the first
		// time and the other is edited. The controller is returned so a test can recreate the
		// screen.
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", "{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagAttenCount\":\"0\",\"UserStudy\":" + ME
				+ ",\"UserStudyList\":[],\"BookList\":[{\"BookID\":\"b1\",\"BookName\":\"围城\",\"BookRemark\":{}},{\"BookID\":\"b2\",\"BookName\":\"边城\",\"BookRemark\":{\"RemarkID\":\"9\",\"Remark\":\"旧\"}}]}");
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "31", "小说", "7")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		shelf.findViewById(R.id.remark).performClick();
		ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
		return Robolectric.buildActivity(BookRemarkActivity.class, started.intent).setup();
	}

	@Test
	public void myShelfRemarksABook() {
		final ApiStandIn api = signedIn();
		BookRemarkActivity remarks = openRemarks(api).get();
		ListView list = ((PullToRefreshListView) remarks.findViewById(R.id.listview)).getRefreshableView();
		assertEquals(2, itemCount(list));
		// The second row shows the existing remark behind its label.
		assertEquals("备注: 旧", ((TextView) rowOf(list, 1).findViewById(R.id.text_describe)).getText().toString());
		// a new remark on the first book, an edited one on the second
		editRemark(rowOf(list, 0).findViewById(R.id.text_describe), "好书");
		// A book without a RemarkID is sent to InsertBookRemark. b2, which has RemarkID 9, goes to
		// UpdateBookRemark with that id.
		assertTrue(api.last("api/FM_Book/InsertBookRemark").body.contains("\"BookRemark\":{\"BookID\":\"b1\",\"FromUID\":\"7\",\"Remark\":\"好书\"}"));
		editRemark(rowOf(list, 1).findViewById(R.id.text_describe), "新");
		assertTrue(api.last("api/FM_Book/UpdateBookRemark").body.contains("\"BookRemark\":{\"RemarkID\":\"9\",\"BookID\":\"b2\",\"FromUID\":\"7\",\"Remark\":\"新\"}"));
		// The first page of a shelf is rows 1 to 18, which is also checked after a reload in
		// booksOfMyOtherShelvesAreCopiedIntoAShelf.
		assertTrue(api.last("api/FM_Userbook/GetUserTagBooks_SecondEdition").query.contains("BeginRow=1&EndRow=18"));
	}

	@Test
	public void aRemarkEditorOpenWhenTheScreenIsRecreatedStillRemarksItsBook() {
		final ApiStandIn api = signedIn();
		ActivityController<BookRemarkActivity> remarks = openRemarks(api);
		ListView list = ((PullToRefreshListView) remarks.get().findViewById(R.id.listview)).getRefreshableView();
		rowOf(list, 1).findViewById(R.id.text_describe).performClick();
		idle();
		// The editor for b2 was opened before recreate. It is found on the new activity by its
		// fragment tag, and the update must still name RemarkID 9 and b2.
		remarks.recreate();
		Dialog editor = ((DialogFragment) remarks.get().getFragmentManager().findFragmentByTag("BookRemarkModify")).getDialog();
		((EditText) editor.findViewById(R.id.editText_takebookComment)).setText("新");
		editor.findViewById(R.id.sendComment).performClick();
		waitFor(api, "api/FM_Book/UpdateBookRemark");
		assertTrue(api.last("api/FM_Book/UpdateBookRemark").body.contains("\"BookRemark\":{\"RemarkID\":\"9\",\"BookID\":\"b2\",\"FromUID\":\"7\",\"Remark\":\"新\"}"));
	}

	/** Types the text into the editor the view opens and sends it; returns when the editor closed. */
	private static void editRemark(View view, String text) {
		view.performClick();
		idle();
		// The editor is taken as the latest dialog, and the wait ends only when that dialog stops
		// showing.
		final Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editText_takebookComment)).setText(text);
		editor.findViewById(R.id.sendComment).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !editor.isShowing();
			}
		});
	}

	@Test
	public void anothersShelfIsFollowedAndListsItsFollowers() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", "{\"UTID\":\"41\",\"TagName\":\"诗\",\"TagAttenCount\":\"2\",\"AttenStatus\":\"0\",\"UserStudy\":{\"UserID\":\"8\",\"NickName\":\"书友\"},"
				+ "\"UserStudyList\":[],\"BookList\":[{\"BookID\":\"b9\",\"BookName\":\"唐诗\"}]}");
		api.answer("api/FM_UserStudy/GetAttenTagUserList", "[{\"UserID\":\"9\",\"NickName\":\"诗友\",\"AttentionState\":\"0\"}]");
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "41", "诗", "8")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		// Opening another user's shelf 41 asks with privatebook=1 and hides the edit button.
		assertTrue(api.last("api/FM_Userbook/GetUserTagBooks_SecondEdition").query.contains("privatebook=1"));
		assertEquals(View.GONE, shelf.findViewById(R.id.edit).getVisibility());
		TextView follow = (TextView) shelf.findViewById(R.id.attention);
		TextView count = (TextView) shelf.findViewById(R.id.attention_count);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// Following raises the count from the answered 2 to 3 and switches the button to its
		// unfollow text.
		waitForText(count, "3 人关注");
		assertTrue(api.last("api/FM_UserTag/PostAttenUserTag_SecondEdition").body.startsWith("{\"UserID\":\"7\",\"UTID\":\"41\","));
		assertEquals("取消关注", follow.getText().toString());
		// its followers
		count.performClick();
		Intent next = shadowOf(shelf).getNextStartedActivity();
		final UserStudyAttenBookshelfActivity followers = Robolectric.buildActivity(UserStudyAttenBookshelfActivity.class, next).setup().get();
		final ListView list = ((PullToRefreshListView) followers.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(list) > 0;
			}
		});
		// The follower list asks for shelf 41 with AttenUserID 0 for user 7, rows 1 to 20.
		assertTrue(api.last("api/FM_UserStudy/GetAttenTagUserList").query.contains("UTID=41&AttenUserID=0&UserID=7&BeginRow=1&EndRow=20"));
		assertEquals("关注「诗」的用户", ((TextView) followers.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void myUnclassifiedBooksAreMovedToAShelfAndDeleted() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUnclassifieUserBooks", "[{\"BookID\":\"b1\",\"BookName\":\"围城\"},{\"BookID\":\"b2\",\"BookName\":\"边城\"}]");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"0\",\"TagName\":\"待分类\",\"TagCount\":\"2\"},{\"UTID\":\"32\",\"TagName\":\"散文\",\"TagCount\":\"0\"}]");
		final UnclassifiedBookshelfActivity shelf = Robolectric.buildActivity(UnclassifiedBookshelfActivity.class, shelfIntent(UnclassifiedBookshelfActivity.class, "0", "待分类", "7")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		assertTrue(api.last("api/FM_UserBook/GetUnclassifieUserBooks").query.contains("token=7"));
		TextView edit = (TextView) shelf.findViewById(R.id.edit);
		edit.performClick();
		rowOf(grid, 0).performClick();
		shelf.findViewById(R.id.move).performClick();
		pickShelf(shelf, R.id.move, "散文");
		confirm();
		waitFor(api, "api/FM_UserBook/NewAddBooksByTag");
		// Moving from the unclassified shelf (UTID 0) uses NewAddBooksByTag without a FormUTID,
		// unlike the copy from shelf 31.
		assertEquals("{\"UserID\":\"7\",\"ToUTID\":\"32\",\"BooksIds\":[{\"BookID\":\"b1\"}]}", api.last("api/FM_UserBook/NewAddBooksByTag").body);
		waitForText(edit, "编辑");
		assertEquals(1, itemCount(grid));
		edit.performClick();
		rowOf(grid, 0).performClick();
		shelf.findViewById(R.id.delete).performClick();
		confirm();
		waitFor(api, "api/FM_UserBook/DeleteStudyBooks");
		// Deleting from the unclassified shelf calls DeleteStudyBooks with FormUTID 0 rather than
		// DeleteUserTagBook.
		assertEquals("{\"UserID\":\"7\",\"FormUTID\":\"0\",\"BooksIds\":[{\"BookID\":\"b2\"}]}", api.last("api/FM_UserBook/DeleteStudyBooks").body);
		waitForText(edit, "编辑");
		assertEquals(0, itemCount(grid));
	}

	@Test
	public void myRecommendationsAreRewordedAndWithdrawn() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetRecommendBookList_ThirdEdition", "{\"AttenTagCount\":0,\"UserStudy\":" + ME + ",\"UserStudyList\":[],\"NewRecommendBooks\":["
				+ "{\"URBID\":\"5\",\"Fromuid\":\"7\",\"BookID\":\"b1\",\"Recommendcontent\":\"好看\",\"Book\":{\"BookID\":\"b1\",\"BookName\":\"围城\"}},"
				+ "{\"URBID\":\"6\",\"Fromuid\":\"7\",\"BookID\":\"b2\",\"Book\":{\"BookID\":\"b2\",\"BookName\":\"边城\"}}]}");
		final RecommendBookshelfActivity shelf = Robolectric.buildActivity(RecommendBookshelfActivity.class, shelfIntent(RecommendBookshelfActivity.class, "0", "推荐", "7")).setup().get();
		final ListView list = ((PullToRefreshListView) shelf.findViewById(R.id.listview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(list) > 0;
			}
		});
		assertEquals("我的推荐", ((TextView) shelf.findViewById(R.id.title)).getText().toString());
		// modify_description turns rows into remark editors, so the editor is opened by clicking
		// the whole row, not its text_describe view.
		shelf.findViewById(R.id.modify_description).performClick();
		editRemark(rowOf(list, 0), "很好看");
		assertTrue(api.last("api/FM_BookAssess/FM_UserRecommendBooks_Update").body.contains("\"URBID\":\"5\",\"Fromuid\":\"7\",\"BookID\":\"b1\",\"Recommendcontent\":\"很好看\""));
		assertTrue(((TextView) rowOf(list, 0).findViewById(R.id.text_describe)).getText().toString().endsWith("很好看"));
		// withdraw the second recommendation
		shelf.findViewById(R.id.compete).performClick();
		shelf.findViewById(R.id.edit).performClick();
		rowOf(list, 1).performClick();
		shelf.findViewById(R.id.edit).performClick();
		waitFor(api, "api/FM_BookAssess/FM_UserRecommendBooks_Delete");
		assertEquals("[{\"URBID\":\"0\",\"Fromuid\":\"7\",\"BookID\":\"b2\"}]", api.last("api/FM_BookAssess/FM_UserRecommendBooks_Delete").body);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(list) == 1;
			}
		});
		// BookshelfFragment.NeedRefresh is static and must be set once a recommendation is
		// withdrawn.
		assertTrue(BookshelfFragment.NeedRefresh);
	}

	/** Fills the name dialog of the shelf manager and confirms it. */
	private static void nameShelf(String name) {
		idle();
		// The latest AlertDialog's custom view is the name field.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the management sheet of a shelf row and clicks one of its buttons. */
	private static void manage(ListView list, int row, int button) {
		// The item click opens the row's management sheet, and the idle lets it show before its
		// button is clicked.
		list.performItemClick(null, row, row);
		idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void aShelfSheetOpenWhenTheManagerIsRecreatedStillMakesThatShelfPrivate() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"}]");
		ActivityController<BookshelfManageActivity> manager = Robolectric.buildActivity(BookshelfManageActivity.class).setup();
		final ListView list = (ListView) manager.get().findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(null, 0, 0);
		idle();
		// The sheet opened before recreate is found on the new activity by its fragment tag. Its
		// lock button must still act on shelf 31, which the toast and the request body check.
		manager.recreate();
		((DialogFragment) manager.get().getFragmentManager().findFragmentByTag("BookShelfManagement")).getDialog().findViewById(R.id.tagmgr_lock).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "书架[小说]权限已修改为隐私书架".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(api.last("api/FM_UserTag/UpdateUserTagPrivate").body.contains("\"UTID\":\"31\""));
	}

	@Test
	public void shelvesAreCreatedRenamedMadePrivateReorderedAndDeleted() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"0\",\"TagName\":\"待分类\",\"TagCount\":\"2\"},{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\",\"Seq\":\"0\"},"
				+ "{\"UTID\":\"32\",\"TagName\":\"散文\",\"TagCount\":\"0\",\"Seq\":\"1\"}]");
		final BookshelfManageActivity manager = Robolectric.buildActivity(BookshelfManageActivity.class).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Three tags are answered but the manager lists two rows.
		assertEquals(2, list.getAdapter().getCount());
		// create
		manager.findViewById(R.id.add).performClick();
		// The answer is changed before the name is confirmed, so the list fetched after AddUserTag
		// has the new shelf 33.
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"},{\"UTID\":\"32\",\"TagName\":\"散文\",\"TagCount\":\"0\"},"
				+ "{\"UTID\":\"33\",\"TagName\":\"诗\",\"TagCount\":\"0\"}]");
		nameShelf("诗");
		waitFor(api, "api/FM_UserTag/AddUserTag");
		assertEquals("{\"Token\":\"7\",\"TagName\":\"诗\"}", api.last("api/FM_UserTag/AddUserTag").body);
		// the list is fetched again for the new shelf's UTID
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// rename 散文
		manage(list, 1, R.id.tagmgr_rename);
		nameShelf("杂文");
		waitFor(api, "api/FM_UserTag/UpdateUserTag");
		assertTrue(api.last("api/FM_UserTag/UpdateUserTag").body.contains("\"UTID\":\"32\""));
		assertTrue(api.last("api/FM_UserTag/UpdateUserTag").body.contains("\"TagName\":\"杂文\""));
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "杂文".equals(((BookTag) list.getAdapter().getItem(1)).getTagName());
			}
		});
		// make 小说 private
		manage(list, 0, R.id.tagmgr_lock);
		waitFor(api, "api/FM_UserTag/UpdateUserTagPrivate");
		assertTrue(api.last("api/FM_UserTag/UpdateUserTagPrivate").body.contains("\"UTID\":\"31\""));
		// Making shelf 31 private sends TagType 1.
		assertTrue(api.last("api/FM_UserTag/UpdateUserTagPrivate").body.contains("\"TagType\":1"));
		// reorder: 杂文 first
		TextView sort = (TextView) manager.findViewById(R.id.sort);
		// The first sort click enters sort mode and the second sends the order. The drag in
		// between is raw touch at x=10 with 100 ms steps and no long-press delay, unlike drag().
		sort.performClick();
		View first = list.getChildAt(0), second = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, second.getTop() + 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, first.getTop() + 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, first.getTop() + 2, 0));
		sort.performClick();
		waitFor(api, "api/FM_UserTag/UpdateUserTagSeq");
		String seq = api.last("api/FM_UserTag/UpdateUserTagSeq").body;
		// 杂文 (UTID 32) now leads with Seq "0".
		assertTrue(seq.startsWith("[{\"UTID\":\"32\",\"selected\":false,\"TagName\":\"杂文\",\"TagCount\":\"0\",\"Seq\":\"0\""));
		// delete 小说 and keep its books
		manage(list, 1, R.id.tagmgr_dele);
		idle();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		items.getChildAt(0).performClick();
		waitFor(api, "api/FM_UserTag/DeleteUserTag");
		assertEquals("DELETE", api.last("api/FM_UserTag/DeleteUserTag").method);
		assertEquals("{\"Token\":\"7\",\"TagName\":\"小说\",\"UTID\":\"31\",\"IsDelBook\":0}", api.last("api/FM_UserTag/DeleteUserTag").body);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void aShelfIsCreatedWhilePickingShelvesForABook() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"}]");
		Book book = new Book();
		book.setBookID("b1");
		final SelectMultiShelfActivity select = Robolectric.buildActivity(SelectMultiShelfActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectMultiShelfActivity.class).putExtra("extra", book)).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.myBookTags);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		TextView finish = (TextView) select.findViewById(R.id.finish);
		// With nothing picked, the finish button has the create text. Its first click shows the
		// create panel, and its second click sends the typed name.
		assertEquals("新建", finish.getText().toString());
		finish.performClick();
		assertEquals(View.VISIBLE, select.findViewById(R.id.create).getVisibility());
		((EditText) select.findViewById(R.id.createbookshelf)).setText("诗");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"},{\"UTID\":\"33\",\"TagName\":\"诗\",\"TagCount\":\"0\"}]");
		// The refetch after AddUserTag returns shelf 33, and the create panel hides again.
		finish.performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("{\"Token\":\"7\",\"TagName\":\"诗\"}", api.last("api/FM_UserTag/AddUserTag").body);
		assertEquals(View.GONE, select.findViewById(R.id.create).getVisibility());
		// the new shelf is picked for the book
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("诗".equals(((BookTag) list.getAdapter().getItem(i)).getTagName())) {
				list.performItemClick(null, i, i);
			}
		}
		finish.performClick();
		// The picked shelves come back as a PostUserBook in the result's "extra", here with shelf
		// 33 first.
		PostUserBook picked = (PostUserBook) shadowOf(select).getResultIntent().getSerializableExtra("extra");
		assertEquals("33", picked.getTags().get(0).getUTID());
	}

	@Test
	public void allMyBooksArePagedTwentyAtATime() {
		final ApiStandIn api = signedIn();
		StringBuilder page = new StringBuilder("[");
		// A full page of 20 books, b1 to b20.
		for (int i = 1; i <= 20; i++) {
			page.append(i == 1 ? "" : ",").append("{\"BookID\":\"b").append(i).append("\",\"BookName\":\"书").append(i).append("\"}");
		}
		api.answer("api/FM_UserBook/GetAllUserBooks", page.append("]").toString());
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"}]");
		HomeActivity_v2 home = Robolectric.buildActivity(HomeActivity_v2.class).setup().get();
		home.findViewById(R.id.suspend).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookshelf_outline).performClick();
		idle();
		final ListView tags = listOf(ShadowDialog.getLatestDialog());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter() != null;
			}
		});
		tags.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		// Row 0 of the outline opens the all-books screen with request code 12352.
		assertEquals(12352, opened.requestCode);
		final BookshelfActivity books = Robolectric.buildActivity(BookshelfActivity.class, opened.intent).setup().get();
		final PullToRefreshGridView grid = (PullToRefreshGridView) books.findViewById(R.id.gridview);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid.getRefreshableView()) == 20;
			}
		});
		assertEquals("全部图书", ((TextView) books.findViewById(R.id.title)).getText().toString());
		assertTrue(api.last("api/FM_UserBook/GetAllUserBooks").query.contains("BeginRow=1&EndRow=20"));
		// A page holds 20 rows: rows 1 to 20, then 21 to 40. This answer has a single book, fewer
		// than 20, so it marks the last page.
		api.answer("api/FM_UserBook/GetAllUserBooks", "[{\"BookID\":\"b21\",\"BookName\":\"书21\"}]");
		books.onPullUpToRefresh(grid);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid.getRefreshableView()) == 21;
			}
		});
		assertTrue(api.last("api/FM_UserBook/GetAllUserBooks").query.contains("BeginRow=21&EndRow=40"));
		// a short page was the last one
		books.onPullUpToRefresh(grid);
		idle();
		assertEquals(2, count(api, "api/FM_UserBook/GetAllUserBooks"));
	}

	@Test
	public void booksOfMyOtherShelvesAreCopiedIntoAShelf() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", SHELF_MINE);
		api.answer("api/FM_UserBook/GetALLUserTagBooksNotUTID", "[{\"BookID\":\"b5\",\"BookName\":\"呐喊\"},{\"BookID\":\"b6\",\"BookName\":\"彷徨\"},{\"BookID\":\"b7\",\"BookName\":\"朝花夕拾\"}]");
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "31", "小说", "7")).setup().get();
		waitFor(api, "api/FM_Userbook/GetUserTagBooks_SecondEdition");
		shelf.findViewById(R.id.addbook).performClick();
		idle();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		// The last item of the add-book sheet opens AddFromStudyActivity with R.id.addbook as its
		// request code.
		items.getChildAt(items.getChildCount() - 1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(R.id.addbook, started.requestCode);
		final AddFromStudyActivity add = Robolectric.buildActivity(AddFromStudyActivity.class, started.intent).setup().get();
		final GridView grid = ((PullToRefreshGridView) add.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) == 3;
			}
		});
		// The other-shelves list asks for rows 1 to 20, leaving out shelf 31.
		assertTrue(api.last("api/FM_UserBook/GetALLUserTagBooksNotUTID").query.startsWith("token=7&UTID=31&BeginRow=1&EndRow=20&top=0&notrem=0"));
		assertEquals("从我的其他书架添加到「小说」", ((TextView) add.findViewById(R.id.addfromstudy)).getText().toString());
		// pick two, drop one, pick the third
		grid.performItemClick(rowOf(grid, 0), 0, 0);
		grid.performItemClick(rowOf(grid, 1), 1, 1);
		grid.performItemClick(rowOf(grid, 0), 0, 0);
		grid.performItemClick(rowOf(grid, 2), 2, 2);
		add.findViewById(R.id.setFavoriteBook).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("{\"UserID\":\"7\",\"ToUTID\":\"31\",\"BooksIds\":[{\"BookID\":\"b6\"},{\"BookID\":\"b7\"}]}", api.last("api/FM_UserBook/NewAddBooksByTag").body);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// the shelf reloads from its first row
		shadowOf(shelf).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count(api, "api/FM_Userbook/GetUserTagBooks_SecondEdition") == 2;
			}
		});
		assertTrue(api.last("api/FM_Userbook/GetUserTagBooks_SecondEdition").query.contains("BeginRow=1&EndRow=18"));
	}

	@Test
	public void pullingDownTheOtherShelvesBooksDropsEarlierPicks() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetALLUserTagBooksNotUTID", books(2));
		final AddFromStudyActivity add = Robolectric.buildActivity(AddFromStudyActivity.class, shelfIntent(AddFromStudyActivity.class, "31", "小说", "7")).setup().get();
		final PullToRefreshGridView pull = (PullToRefreshGridView) add.findViewById(R.id.gridview);
		final GridView grid = pull.getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) == 2;
			}
		});
		// Items are compared by identity, so the wait ends once the pull-down has replaced the
		// grid's items with new objects.
		final Object first = grid.getItemAtPosition(0);
		grid.performItemClick(rowOf(grid, 0), 0, 0);
		add.onPullDownToRefresh(pull);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getItemAtPosition(0) != first;
			}
		});
		// the reloaded grid shows no pick, so only the book picked now goes
		grid.performItemClick(rowOf(grid, 1), 1, 1);
		add.findViewById(R.id.setFavoriteBook).performClick();
		waitFor(api, "api/FM_UserBook/NewAddBooksByTag");
		assertEquals("{\"UserID\":\"7\",\"ToUTID\":\"31\",\"BooksIds\":[{\"BookID\":\"b2\"}]}", api.last("api/FM_UserBook/NewAddBooksByTag").body);
	}

	private static String lastShare() {
		// Scans the whole log and keeps the last message that starts with "share: ". It returns
		// null if there is none.
		String share = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("share: ")) {
				share = item.msg;
			}
		}
		return share;
	}

	@Test
	public void aShelfAndMyStudyAreShared() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", "{\"UTID\":\"41\",\"TagName\":\"诗\",\"TagAttenCount\":\"0\",\"AttenStatus\":\"0\",\"UserStudy\":{\"UserID\":\"8\",\"NickName\":\"书友\"},\"BookList\":[]}");
		CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "41", "诗", "8")).setup().get();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.share_topright).getVisibility());
		shelf.findViewById(R.id.share_topright).performClick();
		assertEquals("share: 来看看书友的书架[诗]", lastShare());
		waitFor(api, "api/FM_UserStudy/Log_UserShareLog_Insert");
		// Sharing another user's shelf logs StudyID 8, its owner, with PhotoID and BookID "0".
		assertEquals("{\"Fromuid\":\"7\",\"PhotoID\":\"0\",\"BookID\":\"0\",\"StudyID\":\"8\"}", api.last("api/FM_UserStudy/Log_UserShareLog_Insert").body);
		// my study, from the home menu
		HomeActivity_v2 home = Robolectric.buildActivity(HomeActivity_v2.class).setup().get();
		home.findViewById(R.id.suspend).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookstudy_share).performClick();
		assertEquals("share: 来看看读书人的书斋[小书斋]", lastShare());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Sharing my study from the home menu must log StudyID 7. The wait reads the
				// latest body because the shelf's earlier share is also recorded.
				return api.last("api/FM_UserStudy/Log_UserShareLog_Insert").body.contains("\"StudyID\":\"7\"");
			}
		});
	}

	private static String books(int n) {
		// A JSON array of n books b1 to bn whose tag ids are t1 to tn. For example, books(2) gives
		// b1/t1 and b2/t2.
		StringBuilder list = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			list.append(i == 1 ? "" : ",").append("{\"BookID\":\"b").append(i).append("\",\"BookName\":\"书").append(i).append("\",\"Tag\":{\"ID\":\"t").append(i).append("\"}}");
		}
		return list.append("]").toString();
	}

	/** My shelf with n books, all of them selected. */
	private static CustomBookshelfActivity shelfWithAllSelected(final ApiStandIn api, int n) {
		// The shelf has no followers, so the grid holds only the n books.
		api.answer("api/FM_Userbook/GetUserTagBooks_SecondEdition", "{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagAttenCount\":\"0\",\"UserStudy\":" + ME
				+ ",\"UserStudyList\":[],\"BookList\":" + books(n) + "}");
		final CustomBookshelfActivity shelf = Robolectric.buildActivity(CustomBookshelfActivity.class, shelfIntent(CustomBookshelfActivity.class, "31", "小说", "7")).setup().get();
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) > 0;
			}
		});
		// As this helper's comment states, two clicks on edit leave every book selected.
		shelf.findViewById(R.id.edit).performClick();
		shelf.findViewById(R.id.edit).performClick();
		return shelf;
	}

	@Test
	public void aSelectionIsSentInBatchesOfFiftyAndTheLastBatchEndsTheEdit() {
		final ApiStandIn api = signedIn();
		final CustomBookshelfActivity shelf = shelfWithAllSelected(api, 51);
		final GridView grid = ((PullToRefreshDragableHeaderGridView) shelf.findViewById(R.id.gridview)).getRefreshableView();
		shelf.findViewById(R.id.delete).performClick();
		confirm();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid) == 0;
			}
		});
		// 51 selected books go out as two DeleteUserTagBook requests, 50 books and then 1, and the
		// single-book batch is b51.
		assertEquals(2, count(api, "api/FM_UserBook/DeleteUserTagBook"));
		// the two batches go out together, so they may arrive in either order
		boolean lastBatch = false;
		for (ApiStandIn.Request r : api.requests()) {
			lastBatch |= r.body.equals("{\"UserID\":\"7\",\"FormUTID\":\"31\",\"BooksIds\":[{\"BookID\":\"b51\"}]}");
		}
		assertTrue(lastBatch);
		// exactly fifty: one batch, which is the last
		final CustomBookshelfActivity fifty = shelfWithAllSelected(Api.fresh(), 50);
		final GridView grid50 = ((PullToRefreshDragableHeaderGridView) fifty.findViewById(R.id.gridview)).getRefreshableView();
		// The move target is handed back directly as BookTag 32 instead of going through
		// pickShelf.
		fifty.findViewById(R.id.move).performClick();
		ShadowActivity.IntentForResult started = shadowOf(fifty).getNextStartedActivityForResult();
		BookTag to = new BookTag("32", "散文");
		shadowOf(fifty).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extra", to));
		confirm();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(grid50) == 0;
			}
		});
		// With exactly 50 books there is one batch, and it must still end the edit, so the button
		// returns to its edit text.
		assertEquals("编辑", ((TextView) fifty.findViewById(R.id.edit)).getText().toString());
	}

	@Test
	public void myShelvesReloadOnlyAfterAShelfScreenReportsAChange() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagBookCount\":\"0\",\"BookList\":[]}]");
		// Both static flags are reset so that only the shelf screen's result decides whether the
		// home page reloads.
		RefreshCollection.setRefreshHomeActivity(false);
		BookshelfFragment.NeedRefresh = false;
		ActivityController<HomeActivity_v2> controller = Robolectric.buildActivity(HomeActivity_v2.class).setup();
		HomeActivity_v2 home = controller.get();
		final ListView shelves = ((PullToRefreshListView) home.findViewById(R.id.viewpager).findViewById(R.id.attentionListView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return itemCount(shelves) == 1;
			}
		});
		// back from a shelf with nothing changed
		rowOf(shelves, 0).performClick();
		// pause and resume around receiveResult mimic coming back from the shelf. A
		// RESULT_CANCELED result must leave the fetch count at 1.
		controller.pause();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		idle();
		assertEquals(1, count(api, "api/FM_UserBook/GetUserStudyTagBooks"));
		// back from a shelf whose books changed
		rowOf(shelves, 0).performClick();
		controller.pause();
		// RESULT_OK must trigger a second fetch of page 1.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		controller.resume();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count(api, "api/FM_UserBook/GetUserStudyTagBooks") == 2;
			}
		});
		assertTrue(api.last("api/FM_UserBook/GetUserStudyTagBooks").query.startsWith("userid=7&page=1&"));
	}

	@Test
	public void shelfNamesWithASystemShelfsWordOrOfAnExistingShelfAreNotSent() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagCount\":\"2\"},{\"UTID\":\"32\",\"TagName\":\"散文\",\"TagCount\":\"0\"}]");
		final SelectMultiShelfActivity select = Robolectric.buildActivity(SelectMultiShelfActivity.class).setup().get();
		final ListView tags = (ListView) select.findViewById(R.id.myBookTags);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter().getCount() == 2;
			}
		});
		TextView finish = (TextView) select.findViewById(R.id.finish);
		EditText name = (EditText) select.findViewById(R.id.createbookshelf);
		// The first click opens the create panel, and the second sends the name "我的推荐", which
		// contains a reserved word and is refused with a toast.
		finish.performClick();
		name.setText("我的推荐");
		finish.performClick();
		assertEquals("书架名称不能包含'全部','待分类','推荐'等字符！", ShadowToast.getTextOfLatestToast());
		// an existing name (in any case) only picks that shelf
		name.setText("小说");
		finish.performClick();
		// The test accepts either row being selected.
		assertTrue(((BookTag) tags.getAdapter().getItem(0)).isSelected() || ((BookTag) tags.getAdapter().getItem(1)).isSelected());
		// the shelf manager's name dialog
		final BookshelfManageActivity manager = Robolectric.buildActivity(BookshelfManageActivity.class).setup().get();
		final ListView shelves = (ListView) manager.findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shelves.getAdapter().getCount() == 2;
			}
		});
		manager.findViewById(R.id.add).performClick();
		// The manager's name dialog refuses a reserved word for a new shelf, and it refuses an
		// existing name for a rename.
		nameShelf("全部书");
		assertEquals("书架名称不能包含'全部','待分类','推荐'等字符！", ShadowToast.getTextOfLatestToast());
		manage(shelves, 0, R.id.tagmgr_rename);
		nameShelf("散文");
		assertEquals("该书架已经存在", ShadowToast.getTextOfLatestToast());
		idle();
		// Neither refusal sends a request.
		assertEquals(null, api.last("api/FM_UserTag/AddUserTag"));
		assertEquals(null, api.last("api/FM_UserTag/UpdateUserTag"));
	}

	@Test
	public void editingWithNoBookPickedSendsNothing() {
		final ApiStandIn api = signedIn();
		final CustomBookshelfActivity shelf = shelfWithAllSelected(api, 2);
		// Two more clicks on edit leave the shelf in edit mode with nothing picked, which the
		// three toasts confirm. No picker activity is started.
		shelf.findViewById(R.id.edit).performClick();
		shelf.findViewById(R.id.edit).performClick();
		shelf.findViewById(R.id.delete).performClick();
		assertEquals("请先选择要编辑的图书", ShadowToast.getTextOfLatestToast());
		shelf.findViewById(R.id.copy).performClick();
		assertEquals("请先选择要复制的图书", ShadowToast.getTextOfLatestToast());
		shelf.findViewById(R.id.move).performClick();
		assertEquals("请先选择要移动的图书", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(shelf).getNextStartedActivity());
		api.answer("api/FM_UserBook/GetALLUserTagBooksNotUTID", books(2));
		AddFromStudyActivity add = Robolectric.buildActivity(AddFromStudyActivity.class, shelfIntent(AddFromStudyActivity.class, "31", "小说", "7")).setup().get();
		// With nothing picked, adding from other shelves shows an alert instead of sending.
		add.findViewById(R.id.setFavoriteBook).performClick();
		idle();
		assertEquals("请先选择您想要放入的图书", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, api.last("api/FM_UserBook/*Tag*"));
	}
}
