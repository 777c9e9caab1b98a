/*
 * Robolectric tests that drive the reader-to-reader screens: visiting another user's study,
 * following and blocking, chat, the book-friend tab and its discovery lists, friend news, visitors
 * and assessments. Each test first calls signedIn, which stores a signed-in account for user ME
 * and returns an ApiStandIn. The test then registers JSON answers by request path, builds each
 * activity from the intent the previous screen started, and waits for the answers to show before
 * asserting. The helpers share the main looper, the ShadowToast and ShadowLog records, and the
 * EMChatManager singleton, so waitFor, toast and loaded are what keep the steps in order.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AttentionActivity;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.BookshelfActivity;
import com.dorlarel.feimang.activity.BookshelfFollowedActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.EMChatActivity;
import com.dorlarel.feimang.activity.EMConversationActivity;
import com.dorlarel.feimang.activity.FamiliarActivity;
import com.dorlarel.feimang.activity.FamiliarKeNengActivity;
import com.dorlarel.feimang.activity.FansActivity;
import com.dorlarel.feimang.activity.FriendDynamicsActivity;
import com.dorlarel.feimang.activity.FriendRecommandActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.NearbyActivity;
import com.dorlarel.feimang.activity.RecommendationStudyActivity;
import com.dorlarel.feimang.activity.SameBookListActivity;
import com.dorlarel.feimang.activity.SimilarActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.activity.TabBookFriendView;
import com.dorlarel.feimang.activity.User_StudyAssess;
import com.dorlarel.feimang.activity.User_StudyVisitorList;
import com.dorlarel.feimang.activity.anim_imagershower;
import com.dorlarel.feimang.bean.BaseMessage;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.easemob.EMCallBack;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	/**
	 * The signed-in user's ID, also stored as the account token. Lists the user opens for
	 * themselves are requested with token=5, while lists opened from a visited study carry the
	 * visited user's ID instead.
	 */
	static final String ME = "5";
	/**
	 * User 9's study as GetFriendUserStudy returns it. FansCount 3 is the base of every fans label
	 * checked below: 3 before a follow and 4 after. IsThrough "1" lets the shelves load; one test
	 * flips it to "0".
	 */
	static final String FRIEND_STUDY = "{\"UserStudy\":{\"UserID\":\"9\",\"NickName\":\"书友\",\"StudyName\":\"书友的书房\",\"UserHead\":\"http://h/9.jpg\",\"Sex\":\"2\",\"FansCount\":\"3\",\"AttentionCount\":\"4\",\"AttenTagCount\":\"1\",\"BookCount\":\"12\",\"AttentionState\":\"0\"},\"IsThrough\":\"1\",\"IsScreeing\":\"0\"}";

	/**
	 * Clearing the account before filling it keeps a token or study left by an earlier test from
	 * leaking in. Both the token and the stored study use ME as the user ID, and saving stores the
	 * account before any activity is built.
	 */
	static ApiStandIn signedIn() {
		ApiStandIn api = Api.fresh();
		MyApplicationUtil.getMyFeimangAccount().clear();
		MyApplicationUtil.getMyFeimangAccount().setToken(ME);
		UserStudyEntity me = new UserStudyEntity();
		UserStudy us = new UserStudy();
		us.setUserID(ME);
		us.setNickName("我");
		me.setUserStudy(us);
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(me);
		MyApplicationUtil.saveMyFeimangAccount();
		return api;
	}

	/**
	 * Minimal StudyBook for user 9. Its ID, nickname and study name match FRIEND_STUDY, so the
	 * screen opened with it and the study it loads agree; the title check compares against this
	 * study name.
	 */
	static StudyBook friend() {
		StudyBook sb = new StudyBook();
		sb.setUserID("9");
		sb.setNickName("书友");
		sb.setStudyName("书友的书房");
		return sb;
	}

	/**
	 * Waits until ApiStandIn has recorded a request on path, then idles the main looper. That runs
	 * the work queued on the main thread by then, so the views are updated before the test reads
	 * them.
	 */
	static void waitFor(final ApiStandIn api, final String path) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with this text, then forgets the toasts shown so far. */
	static void toast(final String text) {
		// The reset matters because a test can expect the same text twice. The follow test expects
		// the follow toast on the study and again in the attention list; without the reset, the
		// second wait would succeed on the first toast.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		ShadowToast.reset();
	}

	/** The list of a PullToRefreshListView once it holds count rows (headers included). */
	static ListView loaded(final Activity a, final int id, final int count) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's count includes headers and footers. With one of each, a count of 1
				// waits for an adapter count of 3. A null adapter keeps the wait going rather than
				// failing it.
				return list.getAdapter() != null && list.getAdapter().getCount() >= count + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		return list;
	}

	static boolean logged(String tag, String msg) {
		// Scans every line ShadowLog recorded for the tag and needs an exact message match; a
		// message that only contains msg does not count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	/** Logs in to the chat stand-in as a new account: it keeps every account's conversations while the JVM runs. */
	static void emLogin() {
		// Logging out first drops the session of an earlier test. The nanoTime suffix then makes
		// each call a new account, so histories and unread counts start empty. The callback
		// ignores the outcome, and idling the main looper lets the login finish before the test
		// goes on.
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().login(ME + "-" + System.nanoTime(), "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text message from the user, delivered through the chat stand-in's receive path. */
	static EMMessage receive(String from, String text) {
		// A received message whose sender is from lands in the conversation named after that
		// sender. Idling afterwards lets an open chat or conversation list redraw with it before
		// the method returns.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(m);
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	static String text(ListView list, int position) {
		// Builds a fresh row with no view to reuse, so the text read is what the adapter holds now
		// and not what a recycled row kept.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** A finger dragged down over the widget. */
	static void pullDown(View v) {
		// The drag runs from y 10 to y 400, 390 pixels in two moves over 150 ms, which these tests
		// use to set off a pull-to-refresh. All four events share one down time, as a single
		// gesture needs.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets answers still on their way arrive (half a second) and runs the main looper. */
	@After
	public void drain() {
		settle();
	}

	static void settle() {
		try {
			// Half a second covers answers delivered off the main thread. An interrupt fails the
			// test through AssertionError instead of being swallowed.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a) {
		// Each call removes the returned intent from the activity's queue of started intents. Two
		// calls in a row therefore give two different starts, and every assert reads the start
		// made by the click just before it.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void visitStudyFollowBlockAndOpenItsLists() {
		final ApiStandIn api = signedIn();
		// One shelf and one photo are answered. The study page lists shelves first and shows
		// photos only after BookTakes is clicked.
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY);
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagBookCount\":\"2\",\"BookList\":[]}]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[{\"PhotoID\":\"1\",\"PhotoContents\":\"好书\",\"IMGS\":\"\",\"LikeCount\":\"0\",\"RewCount\":\"0\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\",\"IsApproved\":\"0\"},\"Study\":{\"UserID\":\"9\"}}]}");

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// For another user's ID this starts StudyBookActivity_v2, and the activity is then built
		// from the very intent that was started.
		MyApplicationUtil.startStudyBookActivityBasedOnLimit(from, friend());
		Intent intent = next(from);
		assertEquals(StudyBookActivity_v2.class.getName(), intent.getComponent().getClassName());
		final StudyBookActivity_v2 study = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup().get();
		// The first shelf sits at position 2, after two leading rows.
		ListView page = loaded(study, R.id.listview, 1);
		assertEquals("小说", ((Bookshelf) page.getAdapter().getItem(2)).getTagName());
		assertEquals("书友的书房", ((TextView) study.findViewById(R.id.title)).getText().toString());
		// Makes sure the photo list was requested before the tab switch, so the switch shows a
		// loaded photo list; its first photo also sits at position 2.
		waitFor(api, "api/FM_BookPhotograph/GetBookPhotographList");
		study.findViewById(R.id.BookTakes).performClick();
		page = loaded(study, R.id.listview, 1);
		assertEquals("1", ((BookPhtoto) page.getAdapter().getItem(2)).getPhotoID());

		Button atten = (Button) study.findViewById(R.id.atten);
		// Following posts user 9 to NewAddAttention. The success toast, the button turning to its
		// unfollow label and the fans label moving from 3 to 4 must all follow from that one
		// click.
		atten.performClick();
		toast("关注成功");
		assertTrue(api.last("api/FM_UserFriend/NewAddAttention").body.contains("9"));
		assertEquals("取消关注", atten.getText().toString());
		assertEquals("粉丝 4", ((TextView) study.findViewById(R.id.fans)).getText().toString());

		api.answer("api/FM_UserFriend/NewGetFansList", "[{\"UserID\":\"11\",\"NickName\":\"粉丝甲\",\"AttentionState\":\"0\"},{\"UserID\":\"5\",\"NickName\":\"我\",\"AttentionState\":\"0\"}]");
		study.findViewById(R.id.fans).performClick();
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, next(study)).setup().get();
		ListView fansList = loaded(fans, R.id.listView, 1);
		// The fans list of a visited study asks with token=9, the visited user's ID rather than
		// ME. The regex keeps only that parameter, so the rest of the query doesn't affect the
		// check.
		assertEquals("token=9", api.last("api/FM_UserFriend/NewGetFansList").query.replaceAll(".*(token=[^&]*).*", "$1"));
		// Row 1 is the first fan, user 11; clicking it starts that fan's study with a StudyBook
		// extra.
		fansList.getAdapter().getView(1, null, fansList).performClick();
		assertEquals("11", ((StudyBook) next(fans).getSerializableExtra("extra")).getUserID());

		api.answer("api/FM_UserFriend/NewGetAttentionList", "[{\"UserID\":\"12\",\"NickName\":\"关注乙\",\"AttentionState\":\"1\"}]");
		study.findViewById(R.id.attens).performClick();
		AttentionActivity attens = Robolectric.buildActivity(AttentionActivity.class, next(study)).setup().get();
		loaded(attens, R.id.listView, 1);

		api.answer("api/FM_UserTag/GetAttenUserTagList_SecondEdition", "[{\"UTID\":\"40\",\"AttenFlg\":\"0\",\"UserTag\":{\"UTID\":\"40\",\"TagName\":\"诗\"},\"UserStudy\":{\"UserID\":\"13\",\"NickName\":\"丙\"},\"Books\":[]}]");
		study.findViewById(R.id.attenshelfs).performClick();
		BookshelfFollowedActivity shelves = Robolectric.buildActivity(BookshelfFollowedActivity.class, next(study)).setup().get();
		ListView shelfList = loaded(shelves, R.id.listView, 1);
		// The followed-shelves list holds the one answered shelf, and clicking its row opens
		// CustomBookshelfActivity.
		shelfList.performItemClick(null, 1, 0);
		assertEquals(CustomBookshelfActivity.class.getName(), next(shelves).getComponent().getClassName());
		// The head image passes its URL string as the extra, and building anim_imagershower from
		// that intent checks the viewer starts with it.
		study.findViewById(R.id.roundHeadImage).performClick();
		Intent head = next(study);
		assertEquals("http://h/9.jpg", head.getStringExtra("extra"));
		Robolectric.buildActivity(anim_imagershower.class, head).setup();

		// The more sheet is a dialog. After a block, reopening the sheet shows the block row's
		// text changed, which proves the study kept the block. The sheet's other rows open the
		// recently added books, log a share through UMSocialService, and start
		// SameBookListActivity.
		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.block).performClick();
		toast("设置成功");
		assertNotNull(api.last("api/FM_ScreeningFriend/InsertScreeningFriend"));
		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消禁入限制", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.block_text)).getText().toString());
		// These clicks go to the sheet opened just above, which stays the latest dialog until more
		// is clicked again.
		ShadowDialog.getLatestDialog().findViewById(R.id.books_recentlyadded).performClick();
		assertEquals(BookshelfActivity.class.getName(), next(study).getComponent().getClassName());
		ShadowDialog.getLatestDialog().findViewById(R.id.bookstudy_share).performClick();
		assertTrue(logged("UMSocialService", "share: 来看看书友的书斋[书友的书房]"));
		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.samebooks).performClick();
		Intent same = next(study);
		assertEquals(SameBookListActivity.class.getName(), same.getComponent().getClassName());
		// The answer is registered before the activity is built, because the list is requested
		// while the activity sets up. The title then waits for a SameBookCount of 1, and the
		// request must carry friendid=9.
		api.answer("api/FM_UserStudy/getSameBookList", "{\"SameBookCount\":\"1\",\"SameBookList\":[{\"BookID\":\"2\",\"BookName\":\"书\"}]}");
		final SameBookListActivity sameList = Robolectric.buildActivity(SameBookListActivity.class, same).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "共1相同本藏书".equals(((TextView) sameList.findViewById(R.id.title)).getText().toString());
			}
		});
		assertEquals("friendid=9", api.last("api/FM_UserStudy/getSameBookList").query.replaceAll(".*(friendid=[^&]*).*", "$1"));
	}

	@Test
	public void chatListsConversationsSendsAndReceives() {
		final ApiStandIn api = signedIn();
		emLogin();
		// Seven messages from user 9 arrive before any screen opens. The conversation row should
		// therefore show 7 unread and the seventh message as its last message.
		for (int i = 1; i <= 7; i++) {
			receive("9", "旧" + i);
		}
		api.answer("api/FM_UserStudy/GetHXUser", "[{\"UserID\":\"9\",\"NickName\":\"书友\",\"UserHead\":\"http://h/9.jpg\"}]");

		EMConversationActivity convs = Robolectric.buildActivity(EMConversationActivity.class).setup().get();
		ListView convList = (ListView) convs.findViewById(R.id.ListView);
		// The conversation row is read straight away without waiting for an answer. The click
		// happens only after the GetHXUser request has gone out, and it starts a chat for user 9.
		View row = convList.getAdapter().getView(0, null, convList);
		assertEquals("7", ((TextView) row.findViewById(R.id.yellow_dot)).getText().toString());
		assertEquals("旧7", ((TextView) row.findViewById(R.id.LastMessage)).getText().toString());
		waitFor(api, "api/FM_UserStudy/GetHXUser");
		convList.performItemClick(row, 0, 0);
		Intent open = next(convs);
		assertEquals("9", ((HXUser) open.getSerializableExtra("extra")).getUserID());

		// The new extra carries only ID 9, so the chat title must come from the nickname in the
		// GetHXUser answer, which the wait below checks.
		HXUser bare = new HXUser();
		bare.setUserID("9");
		open.putExtra("extra", bare);
		final EMChatActivity chat = Robolectric.buildActivity(EMChatActivity.class, open).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "书友".equals(((TextView) chat.findViewById(R.id.title)).getText().toString());
			}
		});
		PullToRefreshListView chatView = (PullToRefreshListView) chat.findViewById(R.id.ListView);
		ListView chatList = chatView.getRefreshableView();
		// The chat list has two extra rows. It opens with only the newest message, and one
		// pull-down loads five more: 1 + 5 = 6 rows. Positions 1 to 6 then hold messages 2 to 7,
		// so position 1 reads the second one.
		assertEquals(1, chatList.getAdapter().getCount() - 2);
		pullDown(chatView);
		assertEquals(6, chatList.getAdapter().getCount() - 2);
		assertEquals("旧2", text(chatList, 1));

		((EditText) chat.findViewById(R.id.EditText)).setText("你好");
		// Sending appends to conversation 9. After idling, its last message has the typed body and
		// SUCCESS status and shows at position 7, right after the six history rows.
		chat.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EMMessage sent = EMChatManager.getInstance().getConversation("9").getLastMessage();
		assertEquals("你好", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("你好", text(chatList, 7));

		// A reply from user 9 while the chat is open goes straight into the list at position 8.
		receive("9", "回信");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("回信", text(chatList, 8));
	}

	@Test
	public void bookFriendTabDiscoversReaders() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"UserID\":\"5\",\"NickName\":\"我\"},\"Token\":\"5\"}");
		api.answer("api/FM_Local/SearchBookFriends", "{\"UserID\":\"9\",\"NickName\":\"书友\",\"Sex\":\"2\",\"Dis\":\"1km\",\"BookCount\":\"12\",\"IsAtten\":0,\"AttentionState\":\"0\"}");
		api.answer("api/FM_UserBook/GetFriendDynamicsList_SecondEdition", "[]");
		// The last known GPS location feeds the searches. Its latitude 31.2 must appear as
		// let=31.2 in the SearchBookFriends and SearchCoordinate queries.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// mDefaultPage is static and so outlives earlier tests in the same JVM. It is reset before
		// MainTabActivity is built with the book-friend index as its extra.
		MainTabActivity.mDefaultPage = -1;
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		start.putExtra("extra", MainTabActivity.mIndex_BookFriend);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, start).setup().get();
		// The tabs are hosted as child activities. The current one from the local activity manager
		// is the book-friend view, whose widgets and started intents are checked.
		final TabBookFriendView tab = (TabBookFriendView) main.getLocalActivityManager().getCurrentActivity();
		// SearchBookFriends answers a single reader object, and that reader's nickname showing
		// means the card is filled.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				View name = tab.findViewById(R.id.txtNickName);
				return name != null && "书友".equals(((TextView) name).getText().toString());
			}
		});
		assertTrue(api.last("api/FM_Local/SearchBookFriends").query.contains("let=31.2"));

		Button atten = (Button) tab.findViewById(R.id.btnAtten);
		atten.performClick();
		toast("关注成功");
		assertEquals("取消关注", atten.getText().toString());
		// btnMessage starts a chat carrying an HXUser for user 9, and the head image starts that
		// reader's study.
		tab.findViewById(R.id.btnMessage).performClick();
		assertEquals("9", ((HXUser) next(tab).getSerializableExtra("extra")).getUserID());
		tab.findViewById(R.id.roundHeadImage).performClick();
		assertEquals(StudyBookActivity_v2.class.getName(), next(tab).getComponent().getClassName());

		api.answer("api/FM_Local/SearchCoordinate", "[{\"UserID\":\"14\",\"NickName\":\"邻居\",\"AttentionState\":\"0\",\"Dis\":\"2km\"}]");
		tab.findViewById(R.id.nearby_logo).performClick();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, next(tab)).setup().get();
		// The nearby list puts the card's reader, user 9, at position 1 and the answered neighbour
		// at position 2, hence the wait for 2 rows. Clicking item_total in row 2 opens user 14.
		ListView list = loaded(nearby, R.id.activity_nearby, 2);
		assertTrue(api.last("api/FM_Local/SearchCoordinate").query.contains("let=31.2"));
		assertEquals("9", ((StudyBook) list.getAdapter().getItem(1)).getUserID());
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_total).performClick();
		assertEquals("14", ((StudyBook) next(nearby).getSerializableExtra("extra")).getUserID());

		api.answer("api/FM_FindConfig/GetLikeStudy", "[{\"UserID\":\"15\",\"NickName\":\"同好\",\"AttentionState\":\"0\",\"Same\":\"80%\"}]");
		tab.findViewById(R.id.similar_logo).performClick();
		loaded(Robolectric.buildActivity(SimilarActivity.class, next(tab)).setup().get(), R.id.activity_similar, 2);

		api.answer("api/FindConfig/GetCommonFriends", "[{\"UserID\":\"16\",\"NickName\":\"共友\",\"AttentionState\":\"0\"}]");
		api.answer("api/FM_FindConfig/GetKnowUser", "[{\"UserID\":\"17\",\"NickName\":\"熟人\",\"AttentionState\":\"0\"},{\"UserID\":\"18\",\"NickName\":\"熟人2\",\"AttentionState\":\"0\"},{\"UserID\":\"19\",\"NickName\":\"熟人3\",\"AttentionState\":\"0\"},{\"UserID\":\"20\",\"NickName\":\"熟人4\",\"AttentionState\":\"0\"},{\"UserID\":\"21\",\"NickName\":\"熟人5\",\"AttentionState\":\"0\"}]");
		tab.findViewById(R.id.familiar_logo).performClick();
		FamiliarActivity familiar = Robolectric.buildActivity(FamiliarActivity.class, next(tab)).setup().get();
		// GetKnowUser answers five users, and GetCommonFriends is asked with userid2=9, the card's
		// reader. The row at position 5 holds tv_gengduorenshi; its click opens
		// FamiliarKeNengActivity, which loads five rows of its own.
		list = loaded(familiar, R.id.activity_familiar, 5);
		assertTrue(api.last("api/FindConfig/GetCommonFriends").query.contains("userid2=9"));
		View last = list.getAdapter().getView(5, null, list);
		last.findViewById(R.id.tv_gengduorenshi).performClick();
		FamiliarKeNengActivity more = Robolectric.buildActivity(FamiliarKeNengActivity.class, next(familiar)).setup().get();
		loaded(more, R.id.activity_familiar, 5);

		api.answer("api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition", "[{\"UserID\":\"22\",\"NickName\":\"童书\",\"AttentionState\":\"0\"}]");
		GridView tags = (GridView) tab.findViewById(R.id.bookFriend);
		// Clicking cell 1 of the tag grid starts RecommendationStudyActivity. The test expects
		// that cell to request STNID=7 and to show the title asserted below.
		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);
		Intent themed = next(tab);
		RecommendationStudyActivity rec = Robolectric.buildActivity(RecommendationStudyActivity.class, themed).setup().get();
		loaded(rec, R.id.listView, 1);
		assertEquals("童书达人", ((TextView) rec.findViewById(R.id.title)).getText().toString());
		assertTrue(api.last("api/FM_FindConfig/GetFindConfigRecStudy_SecondEdition").query.contains("STNID=7"));

		// A second SearchBookFriends answer with IsAtten 1 replaces the first. btn_next loads it,
		// and the follow button must then show the new reader's followed state.
		api.answer("api/FM_Local/SearchBookFriends", "{\"UserID\":\"23\",\"NickName\":\"下一位\",\"Sex\":\"1\",\"IsAtten\":1,\"AttentionState\":\"1\"}");
		tab.findViewById(R.id.btn_next).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "下一位".equals(((TextView) tab.findViewById(R.id.txtNickName)).getText().toString());
			}
		});
		assertEquals("取消关注", ((Button) tab.findViewById(R.id.btnAtten)).getText().toString());

		// The dynamics answer is set before the switch, so the pull-down that follows loads its
		// one row. The main tab's R.id.view stays selected, while the dynamics switch becomes
		// selected inside the tab.
		api.answer("api/FM_UserBook/GetFriendDynamicsList_SecondEdition", "[{\"BookCount\":1,\"UserStudy\":{\"UserID\":\"9\",\"NickName\":\"书友\"},\"ActionRels\":[{\"BookID\":\"2\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\"}}]}]");
		assertTrue(main.findViewById(R.id.view).isSelected());
		tab.findViewById(R.id.bookfriend_dynamics).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.findViewById(R.id.bookfriend_dynamics).isSelected());
		PullToRefreshListView news = (PullToRefreshListView) tab.findViewById(R.id.listView);
		pullDown(news);
		loaded(tab, R.id.listView, 1);
	}

	@Test
	public void friendNewsRecommendationsVisitorsAndAssessments() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserBook/GetFriendDynamicsList_SecondEdition", "[{\"BookCount\":1,\"UserStudy\":{\"UserID\":\"9\",\"NickName\":\"书友\"},\"ActionRels\":[{\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\"}}]}]");
		// FriendDynamicsActivity takes its tag name from the extra, and the first row's user_info
		// opens user 9's study.
		Intent news = new Intent(RuntimeEnvironment.getApplication(), FriendDynamicsActivity.class).putExtra("TagName", "好友动态");
		FriendDynamicsActivity dyn = Robolectric.buildActivity(FriendDynamicsActivity.class, news).setup().get();
		ListView list = loaded(dyn, R.id.listView, 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.user_info).performClick();
		assertEquals("9", ((StudyBook) next(dyn).getSerializableExtra("extra")).getUserID());

		api.answer("api/FindConfig/FriendRecommandBooks", "{\"NewsBooks\":[{\"BookID\":\"2\",\"BookName\":\"书\"}]}");
		FriendRecommandActivity rec = Robolectric.buildActivity(FriendRecommandActivity.class).setup().get();
		// The first recommended book sits at position 1; clicking it opens BookDetailActivity.
		loaded(rec, R.id.ListView, 1).performItemClick(null, 1, 0);
		assertEquals(BookDetailActivity.class.getName(), next(rec).getComponent().getClassName());

		api.answer("api/FM_UserStudy/BrowseUserStudy_Select", "[{\"UserID\":\"9\",\"NickName\":\"访客\",\"UserHead\":\"\"}]");
		User_StudyVisitorList visitors = Robolectric.buildActivity(User_StudyVisitorList.class).setup().get();
		list = loaded(visitors, R.id.listView, 1);
		// graphStatus on the visitor row is checked only by its toast. The row still opens user
		// 9's study afterwards.
		list.getAdapter().getView(1, null, list).findViewById(R.id.graphStatus).performClick();
		toast("屏蔽成功");
		list.performItemClick(null, 1, 0);
		assertEquals("9", ((StudyBook) next(visitors).getSerializableExtra("extra")).getUserID());

		api.answer("api/FM_BookAssess/GetBookAssessList", "{\"CommentaryList\":[{\"BCBUID\":\"33\",\"CreateTime\":\"2016-05-01T10:00:00\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\"},\"Commentary\":{\"CommentaryContent\":\"好\"},\"OptionList\":[]}]}");
		User_StudyAssess assess = Robolectric.buildActivity(User_StudyAssess.class).setup().get();
		list = loaded(assess, R.id.listView, 1);
		// Deleting the assessment sends BCBUID=33 in the query and removes the row, leaving only
		// the two extra rows: count minus 2 is 0.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_delete).performClick();
		toast("删除成功");
		assertTrue(api.last("api/FM_BookAssess/BookAssess_Delete").query.contains("BCBUID=33"));
		assertEquals(0, list.getAdapter().getCount() - 2);
	}

	@Test
	public void openingMyOwnStudyGoesToMyHomeTab() {
		signedIn();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StudyBook mine = friend();
		mine.setUserID(ME);
		// The StudyBook carries ME's ID. Instead of a study screen, MainTabActivity starts with
		// the home index as its int extra.
		MyApplicationUtil.startStudyBookActivityBasedOnLimit(from, mine);
		Intent home = next(from);
		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(MainTabActivity.mIndex_Home, home.getIntExtra("extra", -1));
	}

	@Test
	public void followUnfollowAndARefusedFollowKeepButtonAndFansInStep() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY);
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyBookActivity_v2.class).putExtra("extra", friend());
		final StudyBookActivity_v2 study = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup().get();
		// The fans label reading 3 means FRIEND_STUDY has been applied, so the follow state and
		// the count start from the answered values.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "粉丝 3".equals(((TextView) study.findViewById(R.id.fans)).getText().toString());
			}
		});
		Button atten = (Button) study.findViewById(R.id.atten);
		TextView fans = (TextView) study.findViewById(R.id.fans);
		// Follow, then unfollow, must move the count from 3 to 4 and back to 3. The unfollow is
		// sent to NewCanelAttention as a PUT.
		atten.performClick();
		toast("关注成功");
		assertEquals("粉丝 4", fans.getText().toString());
		atten.performClick();
		toast("关注已取消");
		assertEquals("PUT", api.last("api/FM_UserFriend/NewCanelAttention").method);
		assertEquals("关注", atten.getText().toString());
		assertEquals("粉丝 3", fans.getText().toString());

		// An answer carrying Code 10001 is a refused follow. After its toast, the button and the
		// count must stay in the unfollowed state.
		api.answer("api/FM_UserFriend/NewAddAttention", "{\"Code\":\"10001\",\"Msg\":\"失败\"}");
		atten.performClick();
		toast("操作失败");
		assertEquals("关注", atten.getText().toString());
		assertEquals("粉丝 3", fans.getText().toString());

		// the same rule in a list of readers
		api.answer("api/FM_UserFriend/NewAddAttention", ApiStandIn.PLAIN_SUCCESS);
		// Built with no extra, the attention list belongs to the signed-in user and asks with
		// token=5. Each click on its state text toggles it between the followed and unfollowed
		// labels.
		api.answer("api/FM_UserFriend/NewGetAttentionList", "[{\"UserID\":\"12\",\"NickName\":\"乙\",\"AttentionState\":\"0\"}]");
		AttentionActivity attens = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ListView list = loaded(attens, R.id.listView, 1);
		TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.AttentionState);
		state.performClick();
		toast("关注成功");
		assertEquals("已关注", state.getText().toString());
		state.performClick();
		toast("取消成功");
		assertEquals("关注", state.getText().toString());
		assertTrue(api.last("api/FM_UserFriend/NewGetAttentionList").query.contains("token=5"));
	}

	@Test
	public void theStudysMoreSheetStillBlocksItsOwnerAfterTheStudyIsRecreated() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY);
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyBookActivity_v2.class).putExtra("extra", friend());
		final ActivityController<StudyBookActivity_v2> study = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "粉丝 3".equals(((TextView) study.get().findViewById(R.id.fans)).getText().toString());
			}
		});
		// The more sheet is opened and then the activity is recreated. The sheet is found again by
		// its fragment tag in the new activity, and blocking from it must still post
		// Screeningid=9, the owner of the study.
		study.get().findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		study.recreate();
		((DialogFragment) study.get().getFragmentManager().findFragmentByTag("StudyBookMore")).getDialog().findViewById(R.id.block).performClick();
		toast("设置成功");
		assertTrue(api.last("api/FM_ScreeningFriend/InsertScreeningFriend").body.contains("Screeningid=9"));
	}

	@Test
	public void aClosedStudyShowsNoShelvesAndAFailedLoadRecoversOnPullDown() {
		final ApiStandIn api = signedIn();
		// With IsThrough "0" the study is closed: the empty view shows, BookOrTake is gone, and
		// GetUserStudyTagBooks is never requested.
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY.replace("\"IsThrough\":\"1\"", "\"IsThrough\":\"0\""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyBookActivity_v2.class).putExtra("extra", friend());
		final StudyBookActivity_v2 closed = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return closed.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, closed.findViewById(R.id.BookOrTake).getVisibility());
		assertEquals(null, api.last("api/FM_UserBook/GetUserStudyTagBooks"));

		// With status 500 the study load fails, and the wait ends once the latest dialog is no
		// longer showing. The answers are then restored, and a pull-down on the list must reload
		// the study, shown by the nickname.
		api.status("api/FM_UserFriend/GetFriendUserStudy", 500);
		final StudyBookActivity_v2 study = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		api.status("api/FM_UserFriend/GetFriendUserStudy", 200);
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY);
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		pullDown(study.findViewById(R.id.listview));
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "书友".equals(((TextView) study.findViewById(R.id.nickname)).getText().toString());
			}
		});
	}

	@Test
	public void chatShowsOnlyItsPartnersMessagesAndBackClearsItsUnread() {
		signedIn();
		emLogin();
		// Two messages from user 9 and one from user 8 arrive before the chat opens. The account's
		// message count is set to 3 to match.
		receive("9", "一");
		receive("9", "二");
		receive("8", "别人");
		BaseMessage counts = MyApplicationUtil.getMyFeimangAccount().getBaseMessage();
		counts.setMsgCount(3);
		HXUser partner = new HXUser();
		partner.setUserID("9");
		partner.setNickName("书友");
		partner.setUserHead("http://h/9.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EMChatActivity.class).putExtra("extra", partner);
		EMChatActivity chat = Robolectric.buildActivity(EMChatActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.ListView)).getRefreshableView();
		// After the pull-down the list holds only user 9's two messages. Of the two later
		// arrivals, only user 9's is added, which makes 3 rows.
		pullDown(chat.findViewById(R.id.ListView));
		assertEquals("一", text(list, 1));
		assertEquals("二", text(list, 2));
		receive("8", "又是别人");
		receive("9", "三");
		assertEquals(3, list.getAdapter().getCount() - 2);
		assertEquals("三", text(list, 3));

		// Back marks user 9's conversation read and resets the account's message count to 0. User
		// 8's two messages stay unread.
		chat.onBackPressed();
		assertEquals(0, EMChatManager.getInstance().getConversation("9").getUnreadMsgCount());
		assertEquals(2, EMChatManager.getInstance().getConversation("8").getUnreadMsgCount());
		assertEquals(0, MyApplicationUtil.getMyFeimangAccount().getBaseMessage().getMsgCount());

		// the account logged in elsewhere: the chat offers to log in again
		Robolectric.buildActivity(EMChatActivity.class, intent).setup();
		EMChatManager.getInstance().disconnect(EMError.CONNECTION_CONFLICT);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("同一帐号已在其他设备登录", shadowOf(conflict).getMessage().toString());
		conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ME, EMChatManager.getInstance().getCurrentUser());
		assertEquals("已连接到服务器", MyApplication.EMChatConnectionListener.getStatus());
	}

	@Test
	public void nearbyAndSimilarListsPutTheShownReaderFirstAndRefreshWithoutRepeats() {
		final ApiStandIn api = signedIn();
		StudyBook shown = friend();
		// The reader passed in the studyBook extra must come first, at position 1, with its
		// tv_fujinderen view visible. The answer adds one neighbour at position 2.
		shown.setISdiyitiaoMu(true);
		shown.setAttentionState("0");
		api.answer("api/FM_Local/SearchCoordinate", "[{\"UserID\":\"14\",\"NickName\":\"邻居\",\"AttentionState\":\"0\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class).putExtra("studyBook", shown);
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
		ListView list = loaded(nearby, R.id.activity_nearby, 2);
		assertEquals("9", ((StudyBook) list.getAdapter().getItem(1)).getUserID());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_fujinderen).getVisibility());
		// A refresh must rebuild the list rather than append to it. After the pull-down and
		// settle, the count minus the two extra rows is still 2.
		pullDown(nearby.findViewById(R.id.activity_nearby));
		settle();
		assertEquals(2, list.getAdapter().getCount() - 2);

		api.answer("api/FM_FindConfig/GetLikeStudy", "[{\"UserID\":\"15\",\"NickName\":\"同好\",\"AttentionState\":\"0\"}]");
		// The same intent, still carrying studyBook, is retargeted to SimilarActivity, which must
		// keep the same order and the same refresh rule.
		intent.setClass(RuntimeEnvironment.getApplication(), SimilarActivity.class);
		SimilarActivity similar = Robolectric.buildActivity(SimilarActivity.class, intent).setup().get();
		list = loaded(similar, R.id.activity_similar, 2);
		assertEquals("9", ((StudyBook) list.getAdapter().getItem(1)).getUserID());
		pullDown(similar.findViewById(R.id.activity_similar));
		settle();
		assertEquals(2, list.getAdapter().getCount() - 2);
	}

	@Test
	public void followedShelfRowsRedrawEachShelfAsItNowIsWhenReused() {
		final ApiStandIn api = signedIn();
		UserStudy me = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
		me.setAttenTagCount("2");
		api.answer("api/FM_UserTag/GetAttenUserTagList_SecondEdition", "[{\"UTID\":\"40\",\"AttenFlg\":\"0\",\"IsAtten\":1,\"UserTag\":{\"UTID\":\"40\",\"TagName\":\"诗\",\"AttenCount\":\"3\"},\"UserStudy\":{\"UserID\":\"13\"},\"Books\":[{\"Cover\":\"http://c/1.jpg\"}]},"
				+ "{\"UTID\":\"41\",\"AttenFlg\":\"0\",\"IsAtten\":1,\"UserTag\":{\"UTID\":\"41\",\"TagName\":\"词\",\"AttenCount\":\"1\"},\"UserStudy\":{\"UserID\":\"14\"},\"Books\":[]}]");
		BookshelfFollowedActivity shelves = Robolectric.buildActivity(BookshelfFollowedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookshelfFollowedActivity.class).putExtra("extra", me)).setup().get();
		ListView list = loaded(shelves, R.id.listView, 2);
		// The first data row comes right after the headers. Unfollowing that shelf must drop its
		// AttenCount from 3 to 2.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		row.findViewById(R.id.attentionState).performClick();
		toast("取消书架关注成功");
		// Passing the clicked row back as the view to reuse checks that getView redraws it from
		// the updated shelf. The state shows the follow label again, the count reads 2, and Cover1
		// stays visible for the shelf that has one book.
		row = list.getAdapter().getView(first, row, list);
		assertEquals("关注", ((TextView) row.findViewById(R.id.attentionState)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.attentioncount)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.Cover1).getVisibility());
		// Reusing that row for the second shelf, which has no books, must hide Cover1 instead of
		// keeping the first shelf's cover.
		row = list.getAdapter().getView(first + 1, row, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.Cover1).getVisibility());
	}
}
