/*
 * Robolectric tests that drive the app's book-photo screens against canned server replies: the
 * photo feed, a photo's detail with comments, replies, likes and reports, posting a photo from
 * search, scan or camera, the collection and photographed-book lists, the picture pagers and the
 * all-net book search. Each test starts from signedIn(), which returns the ApiStandIn holding
 * replies by request path, then registers the replies it needs, builds activities and hands
 * intents from one shadow to the next with getNextStartedActivityForResult and receiveResult.
 * Waiting is done with Api.idleUntil or idleUntilCount until a condition holds. Checks read the
 * query or body strings of the recorded requests. The mMain and mDetail controllers are kept in
 * fields so a test can pause, resume or recreate the activity it opened through a helper.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AllTakeBooksActivity;
import com.dorlarel.feimang.activity.AtttentionPeopleActivity;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.BookScanedForTakeBookActivity;
import com.dorlarel.feimang.activity.BookTakesActivity;
import com.dorlarel.feimang.activity.BookTakesCollectionActivity;
import com.dorlarel.feimang.activity.Bookinfoshowpaper;
import com.dorlarel.feimang.activity.BooksTakedActivity;
import com.dorlarel.feimang.activity.CameraActivity2;
import com.dorlarel.feimang.activity.EditPicActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.MultiImgPickActivity;
import com.dorlarel.feimang.activity.ScanBookActivity;
import com.dorlarel.feimang.activity.SearchBookActivity;
import com.dorlarel.feimang.activity.SearchBookAllNetActivity;
import com.dorlarel.feimang.activity.SelectOneBookActivity;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.activity.TakeBookDetailCommentActivity;
import com.dorlarel.feimang.activity.TakeBookPreviewAtUserActivity;
import com.dorlarel.feimang.activity.TakeBookPreviewReleaseActivity;
import com.dorlarel.feimang.activity.TakeBookpicShowpaperActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_TakeBooks;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.fragment.BookTakesFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.RefreshCollection;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistandin.ApiStandIn;

/**
 * Runs every test on Robolectric, so activities, dialogs, the main looper and the camera are
 * shadows on the JVM, and started activities are only recorded until a test builds them itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	/**
	 * The feed's list request path; it must match the app's request path exactly, both for the
	 * reply registered under it and for requests(), which compares paths with equals.
	 */
	private static final String LIST = "api/FM_BookPhotograph/GetBookPhotographList";

	/**
	 * Builds one feed photo as JSON from three values: id gives PhotoID, BookID "b"+id, BookName
	 * and content; fromuid is both Fromuid and the Study user's UserID; approved goes into
	 * Book.IsApproved. For example photo("3", "7", "1") is the signed-in user's own photo of book
	 * "b3" with IsApproved "1". RewCount is always the string "2", which the detail test later
	 * expects to become "3" after one comment.
	 */
	private static String photo(String id, String fromuid, String approved) {
		return "{\"PhotoID\":\"" + id + "\",\"BookID\":\"b" + id + "\",\"Fromuid\":\"" + fromuid + "\",\"PhotoContents\":\"心得" + id
				+ "\",\"RewCount\":\"2\",\"IMGS\":\"http://127.0.0.1/i.jpg\",\"Book\":{\"BookID\":\"b" + id + "\",\"BookName\":\"书" + id
				+ "\",\"IsApproved\":\"" + approved + "\"},\"Study\":{\"NickName\":\"拍书人\",\"UserID\":\"" + fromuid + "\"}}";
	}

	private static ApiStandIn signedIn() {
		ApiStandIn api = Api.fresh();
		// These static fields keep their values between tests in the same process, so each one is
		// set here instead of being left to whatever a previous test did.
		MainTabActivity.mDefaultPage = MainTabActivity.mIndex_Home;
		BookTakesFragment.hasNewBookTake = false;
		BookTakesActivity.hasNewBookTake = false;
		RefreshCollection.setCloseSelectActivity(false);
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"UserID\":\"7\"},\"Token\":\"7\"}");
		MyApplicationUtil.getMyFeimangAccount().setToken("7");
		// Saving after setToken makes the token part of the stored account the activities read,
		// not just of the in-memory object.
		MyApplicationUtil.saveMyFeimangAccount();
		return api;
	}

	/**
	 * Reads a page of the feed's ViewPager straight from its FragmentStatePagerAdapter; the tests
	 * use index 1, the page they name total, and expect its list to ask with attenuserids=7.
	 */
	private static BookTakesFragment page(BookTakesActivity takes, int index) {
		ViewPager pager = (ViewPager) takes.findViewById(R.id.viewpager);
		return (BookTakesFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
	}

	/**
	 * The pull-to-refresh list inside a feed fragment; callers take its refreshable ListView,
	 * whose adapter wraps the data adapter in a HeaderViewListAdapter.
	 */
	private static PullToRefreshListView list(BookTakesFragment fragment) {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.attentionListView);
	}

	/**
	 * Kept so a test can pause and resume the main tab activity after the feed was opened through
	 * openFeed or built directly.
	 */
	private ActivityController<MainTabActivity> mMain;

	/**
	 * Opens the feed the way a user does: sets up the main tab activity, clicks its takebooks tab
	 * and idles the main looper so the tab's activity is started before it is read from the
	 * LocalActivityManager.
	 */
	private BookTakesActivity openFeed() {
		mMain = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = mMain.get();
		main.findViewById(R.id.takebooks).performClick();
		// Without this idle the tab switch is still queued and getCurrentActivity would not yet
		// return the feed activity.
		shadowOf(Looper.getMainLooper()).idle();
		return (BookTakesActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Blocks until the adapter holds exactly count items; an exact match is used, so a list that
	 * overshoots the count keeps waiting.
	 */
	private static void idleUntilCount(final android.widget.Adapter adapter, final int count) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	/**
	 * Walks the feed from first load through paging, refresh, opening a photo and a book, with
	 * three photos: photo 1 from user 8 with IsApproved "0", photo 2 from user 8 with "1", photo 3
	 * from the user with "1".
	 */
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
		// The first load asks only for users the signed-in user follows, identified by the token
		// user 7.
		assertTrue(api.requests().toString().contains("attenuserids=7"));

		// Calling the listener method directly stands in for the pull gesture; the same
		// three-photo reply comes back, so two more rows are shown and the count reaches 4.
		total.onPullUpToRefresh(list(total));
		idleUntilCount(adapter, 4);
		String more = api.last(LIST).query;
		// The next page starts after the three rows received, not the two shown: BeginRow is 3+1=4
		// and EndRow is 4+9=13, a page of ten rows, with maxPhotoid taken from the first page.
		assertTrue(more, more.contains("BeginRow=4") && more.contains("EndRow=13") && more.contains("maxPhotoid=1"));

		// A pull down starts over: the list is replaced by the first page again, so the count
		// drops back to 2, and the query starts at row 1 without maxPhotoid.
		total.onPullDownToRefresh(list(total));
		idleUntilCount(adapter, 2);
		String fresh = api.last(LIST).query;
		assertTrue(fresh, fresh.contains("BeginRow=1") && !fresh.contains("maxPhotoid"));

		// Child 0 of the list is the pull-to-refresh header, so child 1 is the first data row,
		// photo 1.
		rows.getChildAt(1).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(takes).getNextStartedActivityForResult();
		assertEquals(TakeBookDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		// The detail is started for a result so that its changes can be handed back to the row it
		// came from.
		assertEquals(TakeBookDetailActivity.requestCode, detail.requestCode);
		assertEquals("1", ((BookPhtoto) detail.intent.getSerializableExtra("extra_second")).getPhotoID());
		// the photo changed in its detail comes back into the list
		BookPhtoto liked = (BookPhtoto) detail.intent.getSerializableExtra("extra_second");
		// Marks the photo liked as the detail would, then returns it under the same extra key;
		// receiveResult delivers it to the feed, which must put it back into adapter position 0.
		liked.setIsLike("1");
		Intent result = new Intent(detail.intent).putExtra("extra_second", liked);
		shadowOf(takes).receiveResult(detail.intent, Activity.RESULT_OK, result);
		assertEquals("1", adapter.getItem(0).getIsLike());
		// a finger on the row's book opens the book
		View row = rows.getChildAt(1);
		// The touch point is the BookName view's window position made relative to the row, plus 5
		// pixels, so the down and up events land inside that view rather than elsewhere on the
		// row.
		int[] at = new int[2], book = new int[2];
		row.getLocationInWindow(at);
		row.findViewById(R.id.BookName).getLocationInWindow(book);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart make a tap; dispatching to the row lets the row route it to
		// the child under the point.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, book[0] - at[0] + 5, book[1] - at[1] + 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, book[0] - at[0] + 5, book[1] - at[1] + 5, 0));
		// The click is handled through a posted message, so the looper is idled before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(takes).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The book passed on is the one nested in photo 1, whose BookID is "b1".
		assertEquals("b1", ((Book) opened.getSerializableExtra("extra")).getBookID());
	}

	/**
	 * Checks that a feed fragment of the CARED kind, recreated with its host, still asks for the
	 * followed-users list and not for one user's own photos.
	 */
	@Test
	public void aRestoredFeedPageStillAsksForItsOwnList() throws Exception {
		final ApiStandIn api = signedIn();
		// An empty list lets the test wait for the fragment's empty view as the sign that the
		// first request finished.
		api.answer(LIST, "{\"BookPhtotoList\":[]}");
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The fragment is hosted in a plain FragmentActivity so recreate rebuilds it from saved
		// state rather than through the feed activity's pager.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookTakesFragment(BookTakesFragment.CARED)).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		final View empty = host.get().findViewById(R.id.llayout_empty);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// Recreation runs the fragment again from its saved instance state; the second list
		// request is the one sent after that.
		host.recreate();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return requests(api, LIST).size() == 2;
			}
		});
		String restored = api.last(LIST).query;
		// The restored request must carry the same attenuserids=7 filter and no fromuid, that is,
		// the kind passed to the constructor survives recreation.
		assertTrue(restored, restored.contains("attenuserids=7") && !restored.contains("fromuid"));
	}

	/**
	 * Ten photos from user 8; the even ones carry IsApproved "1" and are left out, so five rows
	 * show while ten rows came back.
	 */
	@Test
	public void feedPullsUpPastTheRowsItLeftOut() throws Exception {
		final ApiStandIn api = signedIn();
		StringBuilder ten = new StringBuilder();
		// The separator is added before every photo but the first so the array is valid JSON.
		for (int i = 1; i <= 10; i++) {
			ten.append(i > 1 ? "," : "").append(photo("" + i, "8", i % 2 == 0 ? "1" : "0"));
		}
		api.answer(LIST, "{\"BookPhtotoList\":[" + ten + "]}");
		BookTakesFragment total = page(openFeed(), 1);
		android.widget.Adapter adapter = ((HeaderViewListAdapter) list(total).getRefreshableView().getAdapter()).getWrappedAdapter();
		// five of the ten are another's unapproved photos and are not shown
		idleUntilCount(adapter, 5);
		total.onPullUpToRefresh(list(total));
		// The second page adds the same five visible rows, so the adapter reaches ten.
		idleUntilCount(adapter, 10);
		String more = api.last(LIST).query;
		// Paging counts rows received, not rows shown: ten came back, so the next page asks for
		// rows 11 to 20; counting the five shown rows would ask for rows 6 to 15 again.
		assertTrue(more, more.contains("BeginRow=11") && more.contains("EndRow=20"));
	}

	/** The device's media store as far as the picker reads it: two pictures on the card. */
	public static class Media extends ContentProvider {
		/**
		 * Set by a test before the provider is registered; each path becomes one image row, and
		 * while it is empty every query returns an empty cursor.
		 */
		static String[] sPaths = new String[0];

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the projection, selection and sort order and always returns the same three
		 * columns; the row for index i has DATA sPaths[i], DATE_ADDED i and _ID i + 1, so with two
		 * paths the second picture is the later one.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID });
			for (int i = 0; i < sPaths.length; i++) {
				cursor.addRow(new Object[] { sPaths[i], i, i + 1 });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Searches the view tree depth first and clicks a TextView whose text equals the given string
	 * exactly; the return only ends that branch, so every matching view in the tree is clicked.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/**
	 * Writes a small real JPEG under the given name in the app's cache directory and returns its
	 * absolute path, so pickers, previews and uploads read an actual file and the upload body
	 * carries that file name.
	 */
	private static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg());
		out.close();
		return file.getAbsolutePath();
	}

	/**
	 * Posts a photo end to end: from the feed's take-photo button to the book chooser's search
	 * tab, a book, two pictures picked from the media store, a mentioned friend, the upload of
	 * both pictures, the post itself and the push call that follows, then back to the feed.
	 */
	@Test
	public void postBookPhotoFromSearchWithPickedPicturesAndFriend() throws Exception {
		final ApiStandIn api = signedIn();
		api.answer(LIST, "{\"BookPhtotoList\":[]}");
		// This reply has one book, while the list below reaches a count of 2, so the list shows
		// one row besides the book.
		api.answer("api/FM_BookPhotograph/GetBookPhotoColList", "[{\"BookID\":\"b9\",\"BookName\":\"三体\"}]");
		api.answer("api/FM_UserFriend/NewGetAttentionList", "[{\"UserID\":\"21\",\"NickName\":\"书友甲\"},{\"UserID\":\"22\",\"NickName\":\"书友乙\"}]");
		api.answer("api/FM_Comm/UserBookImgUpload", "{\"Error\":\"0\",\"Image\":\"http://img/1.jpg\"}");
		api.answer("api/FM_BookPhotograph/AddBookPhotograph", "{\"Code\":\"10000\",\"ID\":\"55\"}");
		// The two files must exist before the picker queries the provider, and the provider must
		// be registered under MediaStore.AUTHORITY so the picker's media queries reach it.
		Media.sPaths = new String[] { picture("a.jpg"), picture("b.jpg") };
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		BookTakesActivity takes = openFeed();

		takes.findViewById(R.id.img_takebook).performClick();
		Intent select = shadowOf(takes).getNextStartedActivityForResult().intent;
		SelectOneBookActivity selectOne = Robolectric.buildActivity(SelectOneBookActivity.class, select).setup().get();
		// The search tab runs inside the chooser's LocalActivityManager, so it is read from there
		// after the click rather than from the started-activity record.
		selectOne.findViewById(R.id.searchTakeBook).performClick();
		SearchBookActivity search = (SearchBookActivity) selectOne.getLocalActivityManager().getCurrentActivity();
		final ListView books = (ListView) search.findViewById(R.id.havebookList);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return books.getCount() == 2;
			}
		});
		// Position 1 is the book row, position 0 the extra row counted in the list.
		books.performItemClick(null, 1, 1);
		// The book click opens a dialog; clicking its entry by text sends the user to the picture
		// picker.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
		ShadowActivity.IntentForResult pickRequest = shadowOf(search).getNextStartedActivityForResult();
		// The picker request is checked by resolving the intent, because it may name an action
		// rather than the picker class.
		assertEquals(MultiImgPickActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(pickRequest.intent, 0).activityInfo.name);
		MultiImgPickActivity pick = Robolectric.buildActivity(MultiImgPickActivity.class, new Intent(pickRequest.intent)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) pick.findViewById(R.id.photo_gridview);
		// Two grid cells are ticked, second then first, and complete returns the chosen paths; the
		// later upload order a.jpg then b.jpg is checked against this.
		grid.getChildAt(1).findViewById(R.id.photoview).performClick();
		grid.getChildAt(0).findViewById(R.id.photoview).performClick();
		pick.findViewById(R.id.complete).performClick();
		shadowOf(search).receiveResult(pickRequest.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

		ShadowActivity.IntentForResult releaseRequest = shadowOf(search).getNextStartedActivityForResult();
		TakeBookPreviewReleaseActivity release = Robolectric.buildActivity(TakeBookPreviewReleaseActivity.class, releaseRequest.intent).setup().get();
		((EditText) release.findViewById(R.id.content)).setText("好看 ");
		release.findViewById(R.id.atuser).performClick();
		ShadowActivity.IntentForResult atRequest = shadowOf(release).getNextStartedActivityForResult();
		TakeBookPreviewAtUserActivity at = Robolectric.buildActivity(TakeBookPreviewAtUserActivity.class, atRequest.intent).setup().get();
		final ListView friends = ((PullToRefreshListView) at.findViewById(R.id.ListView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two friends give a count of 4 because the pull-to-refresh list counts its own
				// wrapping rows too; position 2 lands on the second friend, UserID 22, as the
				// atusers text confirms.
				return friends.getCount() == 4;
			}
		});
		friends.performItemClick(null, 2, 2);
		at.findViewById(R.id.change).performClick();
		shadowOf(release).receiveResult(atRequest.intent, Activity.RESULT_OK, shadowOf(at).getResultIntent());
		assertEquals("@书友乙", ((TextView) release.findViewById(R.id.atusers)).getText().toString());

		release.findViewById(R.id.release).performClick();
		// A final copy is needed for the anonymous Callable, which can only capture effectively
		// final locals.
		final TakeBookPreviewReleaseActivity posting = release;
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return posting.isFinishing();
			}
		});
		String post = api.last("api/FM_BookPhotograph/AddBookPhotograph").body;
		// The post names the chosen book b9, the user 7, the trimmed text and the mentioned friend
		// 22 as a Fromuid entry.
		assertTrue(post, post.contains("\"BookID\":\"b9\",\"Fromuid\":\"7\",\"PhotoContents\":\"好看\",\"AtUserList\":[{\"Fromuid\":\"22\"}]"));
		// Each picture appears in MgBookImage with the image URL the upload reply gave; both
		// uploads got the same reply, so the first entry is checked in full and only the start of
		// a second is required.
		assertTrue(post, post.contains("\"MgBookImage\":[{\"BookID\":\"b9\",\"BookImage\":\"http://img/1.jpg\",\"UserID\":\"7\"},{"));
		List<ApiStandIn.Request> uploads = requests(api, "api/FM_Comm/UserBookImgUpload");
		assertEquals(2, uploads.size());
		assertTrue(uploads.get(0).body.contains("filename=\"a.jpg\"") && uploads.get(1).body.contains("filename=\"b.jpg\""));
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_Jpush/UserAddBookPhotoPush_SecondEdition") != null;
			}
		});
		// The push is sent with the new photo's ID, 55, taken from the AddBookPhotograph reply, as
		// its first query parameter.
		assertEquals("photoid=55", api.last("api/FM_Jpush/UserAddBookPhotoPush_SecondEdition").query.split("&")[0]);

		// the search tab closes (with its chooser on a device), and the feed shows the new post when it comes back
		shadowOf(search).receiveResult(releaseRequest.intent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
		assertTrue(search.isFinishing());
		// The number of list requests before the main activity comes back; the resume must add
		// exactly one.
		final int asked = listRequests(api);
		mMain.pause().resume();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listRequests(api) == asked + 1;
			}
		});
	}

	/**
	 * Counts the feed list requests recorded so far.
	 */
	private static int listRequests(ApiStandIn api) {
		return requests(api, LIST).size();
	}

	/**
	 * Returns the recorded requests whose path equals the given one, in the order they were sent;
	 * an unknown path gives an empty list.
	 */
	static List<ApiStandIn.Request> requests(ApiStandIn api, String path) {
		List<ApiStandIn.Request> found = new ArrayList<ApiStandIn.Request>();
		for (ApiStandIn.Request request : api.requests()) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	/**
	 * The path the detail uses to load a photo's comments; openDetail registers its reply.
	 */
	private static final String REVIEWS = "api/FM_BookPhotograph/GetBookPhotoReviewList";

	/**
	 * Builds a comment on photo 1 of book b1 as JSON: RewCount is the given number, LikeCount
	 * always 3, and the reply list holds exactly one reply whenever replies is above 0, whatever
	 * its value; review("r1", "8", 4) still carries a single reply.
	 */
	private static String review(String id, String fromuid, int replies) {
		return "{\"PhotoRewID\":\"" + id + "\",\"PhotoID\":\"1\",\"Fromuid\":\"" + fromuid + "\",\"RewContent\":\"评论" + id + "\",\"RewCount\":" + replies
				+ ",\"LikeCount\":3,\"Fromuser\":{\"NickName\":\"评者" + fromuid + "\",\"UserID\":\"" + fromuid + "\"},\"Book\":{\"BookID\":\"b1\",\"BookName\":\"书1\"},\"SecondReviewList\":["
				+ (replies > 0 ? "{\"RewSecondID\":\"s1\",\"PhotoRewID\":\"" + id + "\",\"RewContent\":\"回复\",\"Fromuser\":{\"NickName\":\"乙\",\"UserID\":\"9\"}}" : "") + "]}";
	}

	/**
	 * Kept so tests can recreate the detail after opening it through openDetail.
	 */
	private ActivityController<TakeBookDetailActivity> mDetail;

	/**
	 * Opens the detail of photo 1 by user 8 with two comments, r1 from user 8 with one reply and
	 * r2 from the user, and waits until both are in the list.
	 */
	private TakeBookDetailActivity openDetail(ApiStandIn api) {
		// The account's user entity decides which comments are the user's own; giving it UserID 7
		// makes r2 deletable and sets Fromuid 7 on what is sent.
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(new Gson().fromJson("{\"UserStudy\":{\"NickName\":\"读书人\",\"UserID\":\"7\"}}", UserStudyEntity.class));
		api.answer(REVIEWS, "{\"ReviewList\":[" + review("r1", "8", 1) + "," + review("r2", "7", 0) + "],\"BookPhtotoList\":[" + photo("1", "8", "0") + "]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeBookDetailActivity.class);
		// Position 0 is the photo's place in the list that opened the detail; the detail returns
		// it unchanged in its result.
		intent.putExtra("extra", 0);
		intent.putExtra("extra_second", new Gson().fromJson(photo("1", "8", "0"), BookPhtoto.class));
		mDetail = Robolectric.buildActivity(TakeBookDetailActivity.class, intent).setup();
		final TakeBookDetailActivity detail = mDetail.get();
		idleUntilCount(comments(detail), 2);
		return detail;
	}

	/**
	 * The comment data adapter under the detail's pull-to-refresh list, unwrapped from its
	 * HeaderViewListAdapter.
	 */
	private static android.widget.Adapter comments(TakeBookDetailActivity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.TakeBookListView)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row view for an adapter position with no convertView, so its listeners act on
	 * the item at that position as it is now, whether or not the row is on screen.
	 */
	private static View commentRow(TakeBookDetailActivity detail, int position) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.TakeBookListView)).getRefreshableView();
		return comments(detail).getView(position, null, list);
	}

	/** The sheet behind "more", once it has the report reasons and status. */
	private static void openReportSheet(TakeBookDetailActivity detail) {
		detail.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final android.app.Fragment sheet = detail.getFragmentManager().findFragmentByTag("StudyBookJubaoMore");
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(sheet, "reportList") != null;
			}
		});
	}

	/**
	 * Fills and sends the latest dialog, which is the comment or reply box opened just before;
	 * callers idle the looper after opening it so it exists.
	 */
	private static void send(String text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_takebookComment)).setText(text);
		dialog.findViewById(R.id.sendComment).performClick();
	}

	// A screen tall enough that the detail's first-page scroll to the comments ends (the test layout's
	// photo row is taller than the list on the default screen, and AbsListView's position scroller then
	// posts itself on every frame).
	@Test
	@Config(qualifiers = "h1000dp")
	public void viewPhotoCommentReplyLikeReport() throws Exception {
		// Opens the detail, checks the first comments page, then comments, replies, likes and
		// reports a comment, likes the photo and checks what the detail hands back.
		final ApiStandIn api = signedIn();
		final TakeBookDetailActivity detail = openDetail(api);
		// The comments page holds ten rows, BeginRow 1 to EndRow 10, and is sorted by PhotoRewID
		// for user 7.
		assertTrue(api.last(REVIEWS).query.startsWith("PhotoID=1&BeginRow=1&EndRow=10&Selfuid=7&Orderby=PhotoRewID"));
		TextView notice = (TextView) detail.findViewById(R.id.txt_notice);
		// The count in the notice follows the loaded comments: two comments give (2).
		assertEquals("评论(2)", notice.getText().toString());

		// comment on the photo
		api.answer("api/FM_BookPhotograph/AddBookPhotoReview", "{\"Code\":\"10000\",\"ID\":\"r3\"}");
		detail.findViewById(R.id.TV_CommentBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send("拍得好");
		idleUntilCount(comments(detail), 3);
		// The new comment goes to the photo's owner, user 8, as ToMessageuid, with the photo's
		// book b1 and the user 7 as Fromuid.
		assertTrue(api.last("api/FM_BookPhotograph/AddBookPhotoReview").body.contains("\"PhotoID\":\"1\",\"BookID\":\"b1\",\"Fromuid\":\"7\",\"ToMessageuid\":\"8\",\"RewContent\":\"拍得好\""));
		assertEquals("评论(3)", notice.getText().toString());

		// reply to the first comment (the newest comes first)
		api.answer("api/FM_BookPhotograph/AddBookPhotoSecondReview", "{\"Code\":\"10000\",\"ID\":\"s2\"}");
		// The new comment is inserted at position 0, so r1 has moved to position 1.
		commentRow(detail, 1).findViewById(R.id.CommentCount).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send("同感");
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The reply is counted on r1 itself: its RewCount goes from 1 to 2 once the reply
				// is accepted.
				return ((BookPhtotoReview) comments(detail).getItem(1)).getRewCount() == 2;
			}
		});
		String reply = api.last("api/FM_BookPhotograph/AddBookPhotoSecondReview").body;
		assertTrue(reply, reply.contains("\"PhotoRewID\":\"r1\"") && reply.contains("\"Touid\":\"8\"") && reply.contains("\"RewContent\":\"同感\""));

		// like it
		commentRow(detail, 1).findViewById(R.id.LikeCount).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_BookPhotograph/AddBookPhotoSecondLikes") != null;
			}
		});
		// The like is sent form-encoded with the comment's PhotoRewID, and the count shown goes
		// from 3 to 4.
		assertTrue(api.last("api/FM_BookPhotograph/AddBookPhotoSecondLikes").body.contains("PhotoRewID=r1"));
		assertEquals(4, ((BookPhtotoReview) comments(detail).getItem(1)).getLikeCount());

		// report it
		api.answer("api/FM_BookPhotograph/GetFm_BookPhotoReportReason", "{\"ReportStatus\":0,\"ReportList\":[{\"ReasonID\":1,\"ResonContent\":\"色情低俗\"}]}");
		openReportSheet(detail);
		// ReportStatus 0 lets the grey report button open the reasons dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.jubao_grey_hollow).performClick();
		// The reasons dialog is captured before idling so it stays the dialog the clicks go to.
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		report.findViewById(R.id.jubao_im3).performClick();
		report.findViewById(R.id.btn_pos).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "举报成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String sent = api.last("api/FM_BookPhotograph/Fm_BookPhotoReport_Insert").body;
		// The reasons are sent as one comma-joined value, "1,3", which form encoding turns into
		// 1%2C3.
		assertTrue(sent, sent.contains("PhotoID=1") && sent.contains("ReportReason=1%2C3"));

		// like the photo itself; the list it came from gets it back
		detail.findViewById(R.id.Like).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_BookPhotograph/AddBookPhotoLikes") != null;
			}
		});
		String like = api.last("api/FM_BookPhotograph/AddBookPhotoLikes").body;
		// A like on the photo goes to its owner, user 8.
		assertTrue(like, like.contains("PhotoID=1") && like.contains("ToMessageuid=8"));
		detail.onBackPressed();
		Intent back = shadowOf(detail).getResultIntent();
		BookPhtoto changed = (BookPhtoto) back.getSerializableExtra("extra_second");
		// The returned photo carries the new state: RewCount rose from "2" to "3" with the one
		// comment added, and IsLike is now "1".
		assertEquals("3", changed.getRewCount());
		assertEquals("1", changed.getIsLike());
		// The position passed in as extra 0 comes back unchanged, so the feed can replace that
		// row.
		assertEquals(0, back.getIntExtra("extra", -1));
	}

	/**
	 * Opens the home tab's photo menu, checks the collected-photos list with its count header and
	 * an uncollect, then the list of photographed books and opening one of them.
	 */
	@Test
	public void myCollectedPhotosAndPhotographedBooksFromHomeMenu() throws Exception {
		final ApiStandIn api = signedIn();
		api.answer(LIST, "{\"BookPhtotoList\":[]}");
		// Photo 1 gets IsCollection "1" by inserting the field before PhotoID, so its collect
		// button works as an uncollect; PhotoCount 12 feeds the header text.
		api.answer("api/FM_BookPhotograph/GetCollectionBookPhotograph", "{\"PhotoCount\":12,\"BookPhtotoList\":[" + photo("1", "8", "0").replace("{\"PhotoID", "{\"IsCollection\":\"1\",\"PhotoID") + "," + photo("2", "9", "0") + "]}");
		api.answer("api/FM_Book/GetBookInfoByPhoto", "{\"totalCount\":1,\"books\":[{\"BookID\":\"b9\",\"BookName\":\"三体\"}]}");
		mMain = Robolectric.buildActivity(MainTabActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivity_v2 home = (HomeActivity_v2) mMain.get().getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.home_booktakes).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		home.findViewById(R.id.suspend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.booktakes_collected).performClick();
		ShadowActivity.IntentForResult collectedRequest = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BookTakesCollectionActivity.RequestCode, collectedRequest.requestCode);
		BookTakesCollectionActivity collected = Robolectric.buildActivity(BookTakesCollectionActivity.class, collectedRequest.intent).setup().get();
		final ListView photos = ((PullToRefreshListView) collected.findViewById(R.id.listview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two header views, the pull-to-refresh header and the count line, are there once
				// the reply has been applied.
				return photos.getHeaderViewsCount() == 2;
			}
		});
		assertEquals(2, ((HeaderViewListAdapter) photos.getAdapter()).getWrappedAdapter().getCount());
		// Child 0 is the refresh header, child 1 the count line built from PhotoCount 12.
		assertEquals("共计收藏过12书拍", ((TextView) photos.getChildAt(1)).getText().toString());
		assertTrue(api.last("api/FM_BookPhotograph/GetCollectionBookPhotograph").query.startsWith("selfuserid=7&BeginRow=1&EndRow=10"));
		// giving up a collected photo here counts it off
		photos.getChildAt(2).findViewById(R.id.Collect).performClick();
		assertEquals("共计收藏过11书拍", ((TextView) photos.getChildAt(1)).getText().toString());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_BookPhotograph/DelBookPhotoCollection") != null;
			}
		});
		assertTrue(api.last("api/FM_BookPhotograph/DelBookPhotoCollection").query.startsWith("photoid=1&Fromuid=7"));

		home.findViewById(R.id.suspend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.books_taked).performClick();
		ShadowActivity.IntentForResult takedRequest = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BooksTakedActivity.RequestCode, takedRequest.requestCode);
		final BooksTakedActivity taked = Robolectric.buildActivity(BooksTakedActivity.class, takedRequest.intent).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The title count comes from the reply's totalCount of 1.
				return "拍过的书(1)".equals(((TextView) taked.findViewById(R.id.title)).getText().toString());
			}
		});
		assertTrue(api.last("api/FM_Book/GetBookInfoByPhoto").query.startsWith("fromuid=7&BeginRow=1&EndRow=10"));
		ListView books = ((PullToRefreshListView) taked.findViewById(R.id.listview)).getRefreshableView();
		// Position 1 is the first book, b9, past the list's header row.
		books.performItemClick(null, 1, 1);
		Intent detail = shadowOf(taked).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("b9", ((Book) detail.getSerializableExtra("extra")).getBookID());
	}

	/**
	 * Checks the two picture pagers and the older all-photos screen with its two tabs and its
	 * take-photo button.
	 */
	@Test
	public void photoShowPagesAndOldAllTakeBooksTabs() throws Exception {
		final ApiStandIn api = signedIn();
		Intent show = new Intent(RuntimeEnvironment.getApplication(), Bookinfoshowpaper.class);
		// Bookinfoshowpaper takes the URLs as an ArrayList and the start page as an int; two URLs
		// with start 1 open on the second page.
		show.putExtra("extra", new ArrayList<String>(Arrays.asList("http://127.0.0.1/small/a.jpg", "http://127.0.0.1/small/b.jpg")));
		show.putExtra("extra_second", 1);
		Bookinfoshowpaper paper = Robolectric.buildActivity(Bookinfoshowpaper.class, show).setup().get();
		ViewPager pages = (ViewPager) paper.findViewById(R.id.ViewPager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		paper.findViewById(R.id.back).performClick();
		assertTrue(paper.isFinishing());

		Intent pics = new Intent(RuntimeEnvironment.getApplication(), TakeBookpicShowpaperActivity.class);
		// This pager takes a String array instead; three URLs with start 2 open on the last page.
		pics.putExtra("extra", new String[] { "http://127.0.0.1/medium/a.jpg", "http://127.0.0.1/medium/b.jpg", "http://127.0.0.1/medium/c.jpg" });
		pics.putExtra("extra_second", 2);
		TakeBookpicShowpaperActivity picPaper = Robolectric.buildActivity(TakeBookpicShowpaperActivity.class, pics).setup().get();
		pages = (ViewPager) picPaper.findViewById(R.id.ViewPager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());

		// The older screen uses the path without the FM_ prefix, so its reply is registered
		// separately.
		String old = "api/BookPhotograph/GetBookPhotographList";
		api.answer(old, "{\"BookPhtotoList\":[{\"PhotoID\":1,\"PhotoContents\":\"旧书拍\",\"Study\":{\"NickName\":\"甲\",\"UserID\":\"8\"}}]}");
		AllTakeBooksActivity all = Robolectric.buildActivity(AllTakeBooksActivity.class).setup().get();
		final ListView everyone = ((PullToRefreshListView) all.getLocalActivityManager().getCurrentActivity().findViewById(R.id.attentionListView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) everyone.getAdapter()).getWrappedAdapter().getCount() == 1;
			}
		});
		// The first tab lists everyone's photos, so its query has no attenuserids filter.
		assertTrue(api.last(old).query.contains("BeginRow=1") && !api.last(old).query.contains("attenuserids"));
		all.findViewById(R.id.attenPeople).performClick();
		assertTrue(all.getLocalActivityManager().getCurrentActivity() instanceof AtttentionPeopleActivity);
		// Switching to the followed-people tab sends a second request, with attenuserids=7.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last(old).query.contains("attenuserids=7");
			}
		});
		all.findViewById(R.id.takePhoto).performClick();
		assertEquals(SelectOneBookActivity.class.getName(), shadowOf((Activity) all).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A blank 64 by 48 bitmap compressed as JPEG at quality 90: a small but valid image for files
	 * and camera results.
	 */
	private static byte[] jpeg() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** An EAN-13 code as the camera's greyscale (Y800) preview frame. */
	private static byte[] barcodeFrame(String isbn, int width, int height) throws Exception {
		BitMatrix bits = new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, width, height);
		byte[] frame = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				frame[y * width + x] = (byte) (bits.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void scanTabFindsSeveralBooksAndTheCameraPictureGoesToThePreview() throws Exception {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_Book/GetMiniBookList", "[{\"BookID\":\"b1\",\"BookName\":\"三体\"},{\"BookID\":\"b2\",\"BookName\":\"三体(典藏)\"}]");
		SelectOneBookActivity selectOne = Robolectric.buildActivity(SelectOneBookActivity.class).setup().get();
		ScanBookActivity scan = (ScanBookActivity) selectOne.getLocalActivityManager().getCurrentActivity();
		// The scan activity's camera and preview callback are private, so they are read by
		// reflection to hand it a frame directly.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Parameters parameters = camera.getParameters();
		// The frame below is 400 by 200, so the camera's preview size is set to match; the decoder
		// reads the frame with these dimensions.
		parameters.setPreviewSize(400, 200);
		camera.setParameters(parameters);
		Camera.PreviewCallback preview = ReflectionHelpers.getField(scan, "previewCb");
		preview.onPreviewFrame(barcodeFrame("9787536692930", 400, 200), camera);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_Book/GetMiniBookList") != null;
			}
		});
		// The scanned ISBN is sent as is, with the token "7" set in signedIn.
		assertTrue(api.last("api/FM_Book/GetMiniBookList").query.startsWith("isbn=9787536692930&token=7"));
		final ScanBookActivity scanning = scan;
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(scanning).peekNextStartedActivity() != null;
			}
		});
		Intent found = shadowOf(scan).getNextStartedActivity();
		BookScanedForTakeBookActivity scanned = Robolectric.buildActivity(BookScanedForTakeBookActivity.class, found).setup().get();
		assertEquals("一号多书", ((TextView) scanned.findViewById(R.id.title)).getText().toString());
		// Two books under one ISBN lead to the several-books page, whose subtitle states the ISBN
		// and the count 2.
		assertEquals("9787536692930下面共2本书", ((TextView) scanned.findViewById(R.id.subtitle)).getText().toString());

		((ListView) scanned.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		ShadowActivity.IntentForResult cameraRequest = shadowOf(scanned).getNextStartedActivityForResult();
		CameraActivity2 shooting = Robolectric.buildActivity(CameraActivity2.class, cameraRequest.intent).setup().get();
		SurfaceView surface = (SurfaceView) shooting.findViewById(R.id.surfaceView);
		// The fake surface holder does not create a surface by itself, so each registered callback
		// is told the surface exists, as a device would.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// the camera hands over its JPEG (Robolectric's camera hands an empty one to takePicture)
		shooting.onPictureTaken(jpeg(), Camera.open());
		shooting.findViewById(R.id.confim).performClick();
		// Confirming saves the taken picture and returns its path as the first entry of
		// extra_second; the file must really exist.
		String path = shadowOf(shooting).getResultIntent().getStringArrayListExtra("extra_second").get(0);
		assertTrue(path, new File(path).isFile());

		shadowOf(scanned).receiveResult(cameraRequest.intent, Activity.RESULT_OK, shadowOf(shooting).getResultIntent());
		Intent preview2 = shadowOf(scanned).getNextStartedActivityForResult().intent;
		assertEquals(TakeBookPreviewReleaseActivity.class.getName(), preview2.getComponent().getClassName());
		// The preview gets the book chosen on the list, b2, and the path the camera returned.
		assertEquals("b2", ((Book) preview2.getSerializableExtra("extra")).getBookID());
		assertEquals(path, preview2.getStringArrayListExtra("extra_second").get(0));
	}

	/**
	 * Opens the release preview for book b9 with the given picture paths, as the scan and search
	 * screens would start it.
	 */
	private static TakeBookPreviewReleaseActivity preview(String... paths) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeBookPreviewReleaseActivity.class);
		intent.putExtra("extra", new Gson().fromJson("{\"BookID\":\"b9\",\"BookName\":\"三体\"}", Book.class));
		intent.putStringArrayListExtra("extra_second", new ArrayList<String>(Arrays.asList(paths)));
		return Robolectric.buildActivity(TakeBookPreviewReleaseActivity.class, intent).setup().get();
	}

	@Test
	public void previewDropsDeletedPictureRefusesEmptyPostAndStopsOnFailedUpload() throws Exception {
		final ApiStandIn api = signedIn();
		TakeBookPreviewReleaseActivity release = preview(picture("c.jpg"));
		LinearLayout images = (LinearLayout) release.findViewById(R.id.LLayout_images);
		assertEquals(1, images.getChildCount());
		images.getChildAt(0).performClick();
		ShadowActivity.IntentForResult editRequest = shadowOf(release).getNextStartedActivityForResult();
		EditPicActivity edit = Robolectric.buildActivity(EditPicActivity.class, editRequest.intent).setup().get();
		edit.findViewById(R.id.dele).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The edit screen's result removes the picture from the preview, and with no pictures left
		// the add button is visible again.
		shadowOf(release).receiveResult(editRequest.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals(0, images.getChildCount());
		assertEquals(View.VISIBLE, release.findViewById(R.id.addpic).getVisibility());

		release.findViewById(R.id.release).performClick();
		// Posting with no picture is refused locally with a toast and sends nothing.
		assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());

		// An Error other than "0" marks the upload as failed.
		api.answer("api/FM_Comm/UserBookImgUpload", "{\"Error\":\"1\"}");
		preview(picture("d.jpg")).findViewById(R.id.release).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "上传图片失败,请重新发布".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, requests(api, "api/FM_Comm/UserBookImgUpload").size());
		// After a failed upload the post is never sent and no further upload is tried: one upload
		// request, no AddBookPhotograph.
		assertTrue(requests(api, "api/FM_BookPhotograph/AddBookPhotograph").isEmpty());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void detailDeletesOwnCommentRefusesEmptyCommentAndRepeatedReport() throws Exception {
		final ApiStandIn api = signedIn();
		final TakeBookDetailActivity detail = openDetail(api);
		// Row 1 is r2, the user's own comment; a long click offers deletion, confirmed with the
		// dialog's positive button.
		commentRow(detail, 1).findViewById(R.id.CommentContent).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		idleUntilCount(comments(detail), 1);
		// The delete is sent form-encoded with the photo and comment IDs, and the notice count
		// drops from 2 to 1.
		assertEquals("PhotoID=1&PhotoRewID=r2", api.last("api/FM_BookPhotograph/DelBookPhotoReview").body);
		assertEquals("评论(1)", ((TextView) detail.findViewById(R.id.txt_notice)).getText().toString());
		// another's comment offers no deleting
		assertTrue(!commentRow(detail, 0).findViewById(R.id.CommentContent).isLongClickable());

		detail.findViewById(R.id.TV_CommentBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Text of only spaces counts as empty after trimming, so it is refused with a toast and no
		// request is made.
		send("  ");
		assertEquals("评论和回复不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(requests(api, "api/FM_BookPhotograph/AddBookPhotoReview").isEmpty());

		// ReportStatus 1 marks the photo as already reported by the user, so the report button
		// only shows a toast.
		api.answer("api/FM_BookPhotograph/GetFm_BookPhotoReportReason", "{\"ReportStatus\":1,\"ReportList\":[]}");
		openReportSheet(detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.jubao_grey_hollow).performClick();
		assertEquals("您已经举报过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void detailReportSheetComesBackForTheSamePhotoAfterRecreation() throws Exception {
		final ApiStandIn api = signedIn();
		final String reasons = "api/FM_BookPhotograph/GetFm_BookPhotoReportReason";
		api.answer(reasons, "{\"ReportStatus\":0,\"ReportList\":[]}");
		openReportSheet(openDetail(api));
		mDetail.recreate();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two requests: the one from the first sheet and the one made after recreation.
				return requests(api, reasons).size() == 2;
			}
		});
		assertTrue(api.last(reasons).query, api.last(reasons).query.contains("PhotoID=1&"));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aCommentBeingWrittenWhenTheDetailIsRecreatedIsStillSentOnThePhoto() throws Exception {
		final ApiStandIn api = signedIn();
		openDetail(api).findViewById(R.id.TV_CommentBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mDetail.recreate();
		// The restored box is found by its fragment tag, since the dialog shown before recreation
		// belongs to the old activity.
		android.app.Dialog dialog = ((android.app.DialogFragment) mDetail.get().getFragmentManager().findFragmentByTag("Comment1")).getDialog();
		((EditText) dialog.findViewById(R.id.editText_takebookComment)).setText("拍得好");
		dialog.findViewById(R.id.sendComment).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_BookPhotograph/AddBookPhotoReview") != null;
			}
		});
		assertTrue(api.last("api/FM_BookPhotograph/AddBookPhotoReview").body.contains("\"PhotoID\":\"1\",\"BookID\":\"b1\",\"Fromuid\":\"7\",\"ToMessageuid\":\"8\",\"RewContent\":\"拍得好\""));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void repliesPageLoadsRepliesTakesOneAndHandsThemBack() throws Exception {
		final ApiStandIn api = signedIn();
		final TakeBookDetailActivity detail = openDetail(api);
		String replies = "api/FM_BookPhotograph/GetBookPhotoSecondReviewList";
		// The reply to this request is r1 with RewCount 5 but a single reply in its list, so the
		// page starts with one row.
		api.answer(replies, review("r1", "8", 4).replace("\"RewCount\":4", "\"RewCount\":5"));
		commentRow(detail, 0).findViewById(R.id.ShowMore).performClick();
		ShadowActivity.IntentForResult repliesRequest = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TakeBookDetailCommentActivity.requestCode, repliesRequest.requestCode);
		TakeBookDetailCommentActivity page = Robolectric.buildActivity(TakeBookDetailCommentActivity.class, repliesRequest.intent).setup().get();
		final android.widget.Adapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) page.findViewById(R.id.TakeBookListView)).getRefreshableView().getAdapter()).getWrappedAdapter();
		idleUntilCount(rows, 1);
		// The replies page asks fifteen rows at a time, rows 1 to 15, for user 7.
		assertTrue(api.last(replies).query.startsWith("PhotoRewID=r1&BeginRow=1&EndRow=15&Selfuid=7"));

		api.answer("api/FM_BookPhotograph/AddBookPhotoSecondReview", "{\"Code\":\"10000\",\"ID\":\"s9\"}");
		page.findViewById(R.id.TV_CommentBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send("我也是");
		idleUntilCount(rows, 2);
		String reply = api.last("api/FM_BookPhotograph/AddBookPhotoSecondReview").body;
		// A reply from this page keeps the comment r1, its book b1 and the comment's author user 8
		// as ToMessageuid.
		assertTrue(reply, reply.contains("\"PhotoRewID\":\"r1\"") && reply.contains("\"BookID\":\"b1\"") && reply.contains("\"ToMessageuid\":\"8\""));

		page.onBackPressed();
		// The page's result updates r1 in the detail: RewCount stays 5 from the loaded comment and
		// its reply list now holds the loaded reply plus the new one, 2.
		shadowOf(detail).receiveResult(repliesRequest.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		BookPhtotoReview first = (BookPhtotoReview) comments(detail).getItem(0);
		assertEquals(5, first.getRewCount());
		assertEquals(2, first.getSecondReviewList().size());
	}

	@Test
	public void allNetSearchPagesOnAndANewKeywordStartsAgain() throws Exception {
		final ApiStandIn api = signedIn();
		String search = "api/FM_Search/ESSearchBook";
		// Two books for the first keyword; the query starts at page 0.
		api.answer(search, "{\"MiniBookEntity\":[{\"BookID\":\"b1\",\"BookName\":\"三体\"},{\"BookID\":\"b2\",\"BookName\":\"三体2\"}]}");
		SearchBookAllNetActivity net = Robolectric.buildActivity(SearchBookAllNetActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) net.findViewById(R.id.listView);
		final ListView list = pull.getRefreshableView();
		((EditText) net.findViewById(R.id.searchEditText)).setText("三体");
		net.findViewById(R.id.searchButton).performClick();
		final android.widget.Adapter books = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntilCount(books, 2);
		// The keyword is sent URL-encoded as UTF-8, so 三体 becomes %E4%B8%89%E4%BD%93.
		assertTrue(api.last(search).query.startsWith("keyword=%E4%B8%89%E4%BD%93&page=0"));

		// the last row in sight asks for the next page; an empty page ends the paging
		api.answer(search, "{\"MiniBookEntity\":[]}");
		// The list is laid out first so its last row is in view when the scroll state turns idle.
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_Search/ESSearchBook").query.contains("page=1");
			}
		});

		api.answer(search, "{\"MiniBookEntity\":[{\"BookID\":\"b3\",\"BookName\":\"球状闪电\"}]}");
		((EditText) net.findViewById(R.id.searchEditText)).setText("球状闪电");
		net.findViewById(R.id.searchButton).performClick();
		idleUntilCount(books, 1);
		// A new keyword replaces the list, one book for one result, and paging starts again from
		// page 0.
		assertTrue(api.last(search).query, api.last(search).query.contains("&page=0"));
	}
}
