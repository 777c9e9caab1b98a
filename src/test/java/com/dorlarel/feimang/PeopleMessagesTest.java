/*
 * Robolectric tests for the message centre and the lists it opens: comments, likes, @-mentions
 * with blocking, followed people's photos, followed books, chat conversations and system notices.
 * They reuse PeopleTest's helpers to sign in, log in to chat, deliver chat messages, wait for
 * lists, read the next started intent and check toasts. Server replies are registered per path on
 * the ApiStandIn before each screen is built. Each list has two more adapter rows than data items,
 * so data sits at positions 1 to n and emptiness shows as getCount() - 2 == 0.
 */
package com.dorlarel.feimang;

import static com.dorlarel.feimang.PeopleTest.loaded;
import static com.dorlarel.feimang.PeopleTest.next;
import static com.dorlarel.feimang.PeopleTest.receive;
import static com.dorlarel.feimang.PeopleTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.EMConversationActivity;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.activity.TakeBookDetailCommentActivity;
import com.dorlarel.feimang.activity.TakeBookNewMessage;
import com.dorlarel.feimang.activity.User_Book_Atten;
import com.dorlarel.feimang.activity.User_Message;
import com.dorlarel.feimang.activity.User_Message_AttenInfo;
import com.dorlarel.feimang.activity.User_Message_Comment;
import com.dorlarel.feimang.activity.User_Message_GetLikes;
import com.dorlarel.feimang.activity.User_Message_SysNotice;
import com.dorlarel.feimang.activity.User_Message_System;
import com.dorlarel.feimang.activity.User_Message_SystemDetail;
import com.dorlarel.feimang.activity.User_WakeBookPhotograph;
import com.dorlarel.feimang.activity.User_WakeBookShieldList;
import com.dorlarel.feimang.bean.BookPhotoMessage;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PeopleMessagesTest {
	/**
	 * Sender object spliced after a comma into many answers; its UserID "9" is what the block
	 * request must carry as Screeningid=9.
	 */
	static final String FROM = "\"Fromuser\":{\"UserID\":\"9\",\"NickName\":\"书友\",\"UserHead\":\"\"}";
	/**
	 * Whole photo object with PhotoID "21", used as the "Photo" value of like, @-mention and
	 * followed-photo answers.
	 */
	static final String PHOTO = "{\"PhotoID\":\"21\",\"PhotoContents\":\"好书\",\"IMGS\":\"\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\",\"IsApproved\":\"0\"},\"Study\":{\"UserID\":\"5\"}}";

	/**
	 * Throws ClassCastException if id is not a TextView in a.
	 */
	static String text(final android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Calls equals on want, so want must not be null; polls until the view's text matches.
	 */
	static void waitText(final android.app.Activity a, final int id, final String want) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
	}

	@Test
	public void messageCentreCountsAndEveryList() {
		final ApiStandIn api = PeopleTest.signedIn();
		PeopleTest.emLogin();
		api.answer("api/FM_UserStudy/GetMessageCount", "{\"AtCount\":1,\"AttenCount\":2,\"LikesCount\":3,\"ReviewCount\":4,\"SystemCount\":5}");
		User_Message centre = Robolectric.buildActivity(User_Message.class).setup().get();
		// ReviewCount "4" is polled as the sign that the count answer has been applied; the other
		// badges are then read without waiting.
		waitText(centre, R.id.new_ReviewNotice, "4");
		assertEquals("1", text(centre, R.id.new_ATNotice));
		assertEquals("5", text(centre, R.id.new_SysNotice));
		receive("9", "你好");
		receive("9", "在吗");
		receive("1030", "系统通知");
		// Two messages from user "9" give a chat badge of 2; the "1030" message is not counted
		// here.
		assertEquals("2", text(centre, R.id.new_EMNotice));
		// The "1030" message instead adds one to the server's SystemCount: 5 + 1 = 6.
		assertEquals("6", text(centre, R.id.new_SysNotice));

		centre.findViewById(R.id.lyt_message).performClick();
		assertEquals(EMConversationActivity.class.getName(), next(centre).getComponent().getClassName());

		// comments, with clearing
		api.answer("api/FM_BookPhotograph/GetBookPhotoMessageList", "[{\"MessageID\":\"71\",\"PhotoRewID\":\"3\",\"RewSecondID\":\"0\",\"Content\":\"评\"," + FROM
				+ ",\"PhotoReview\":{\"PhotoID\":\"21\",\"RewContent\":\"不错\"},\"Book\":{\"BookID\":\"2\"}},{\"MessageID\":\"72\",\"PhotoRewID\":\"0\",\"RewSecondID\":\"8\"," + FROM
				+ ",\"SecondReview\":{\"PhotoRewID\":\"3\",\"RewContent\":\"同意\"}}]");
		// The answer holds message 71, a reply to a photo review, and message 72, a second-level
		// reply with RewSecondID 8.
		centre.findViewById(R.id.lyt_graphcomment).performClick();
		TakeBookNewMessage comments = Robolectric.buildActivity(TakeBookNewMessage.class, next(centre)).setup().get();
		ListView list = loaded(comments, R.id.listView, 2);
		// Position 1 is message 71, the first data row after the leading extra row.
		list.performItemClick(null, 1, 0);
		Intent photo = next(comments);
		assertEquals(TakeBookDetailActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("71", ((BookPhotoMessage) photo.getSerializableExtra("extra_thrid")).getMessageID());
		// Position 2 is message 72, which opens the comment detail rather than the photo detail.
		list.performItemClick(null, 2, 0);
		assertEquals(TakeBookDetailCommentActivity.class.getName(), next(comments).getComponent().getClassName());
		comments.findViewById(R.id.blockedPeople).performClick();
		// Clearing empties the list only after the success toast, and the request must carry
		// Fromuid=5.
		toast("清除成功");
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertTrue(api.last("api/FM_BookPhotograph/DeleteBookPhotoMessage").query.contains("Fromuid=5"));

		// likes
		api.answer("api/FM_BookPhotograph/GetLikeMessageList", "[{\"LikeID\":\"1\",\"PhotoID\":\"21\",\"PhotoRewID\":\"0\"," + FROM + ",\"Photo\":" + PHOTO + "}]");
		centre.findViewById(R.id.lyt_getlikes).performClick();
		User_Message_GetLikes likes = Robolectric.buildActivity(User_Message_GetLikes.class, next(centre)).setup().get();
		loaded(likes, R.id.listView, 1).performItemClick(null, 1, 0);
		assertEquals(TakeBookDetailActivity.class.getName(), next(likes).getComponent().getClassName());

		// @me, blocking its sender, and the block list
		api.answer("api/FM_BookPhotograph/GetFM_AtUserList", "[{\"ATID\":\"1\",\"PhotoID\":\"21\",\"IsScreen\":0," + FROM + ",\"Photo\":" + PHOTO + "}]");
		centre.findViewById(R.id.lyt_wakebookphotograph).performClick();
		User_WakeBookPhotograph atMe = Robolectric.buildActivity(User_WakeBookPhotograph.class, next(centre)).setup().get();
		list = loaded(atMe, R.id.listView, 1);
		View row = list.getAdapter().getView(1, null, list);
		// graphStatus on the row blocks the sender; the body must carry the sender's UserID from
		// FROM.
		row.findViewById(R.id.graphStatus).performClick();
		toast("屏蔽成功");
		assertTrue(api.last("api/FM_BookPhotograph/Fm_AtUserScreening_Insert").body.contains("Screeningid=9"));
		list.performItemClick(null, 1, 0);
		assertEquals(TakeBookDetailActivity.class.getName(), next(atMe).getComponent().getClassName());
		api.answer("api/FM_BookPhotograph/GetFm_AtUserScreeningList", "[{\"UserID\":\"9\",\"NickName\":\"书友\",\"UserHead\":\"\"}]");
		// blockedPeople here opens the block list instead of clearing messages as it does on the
		// comments screen.
		atMe.findViewById(R.id.blockedPeople).performClick();
		User_WakeBookShieldList shield = Robolectric.buildActivity(User_WakeBookShieldList.class, next(atMe)).setup().get();
		list = loaded(shield, R.id.listView, 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.graphStatus).performClick();
		toast("取消屏蔽成功");
		// Unblocking the only blocked user must remove its row.
		assertEquals(0, list.getAdapter().getCount() - 2);

		// followed people's photos
		api.answer("api/FM_AttenInfo/GetAttenInfoMessageList", "[{\"MessageID\":\"1\",\"PhotoID\":\"21\",\"Photo\":" + PHOTO + "}]");
		centre.findViewById(R.id.lyt_atteninfo).performClick();
		User_Message_AttenInfo atten = Robolectric.buildActivity(User_Message_AttenInfo.class, next(centre)).setup().get();
		loaded(atten, R.id.listView, 1).performItemClick(null, 1, 0);
		// The followed-photo message is passed on with the photo's PhotoID "21" inside its
		// PhotoReview.
		assertEquals("21", ((BookPhotoMessage) next(atten).getSerializableExtra("extra_thrid")).getPhotoReview().getPhotoID());

		// system messages: the "1030" chat, then the notices and one notice's page
		centre.findViewById(R.id.lyt_sysmessage).performClick();
		User_Message_System sys = Robolectric.buildActivity(User_Message_System.class, next(centre)).setup().get();
		list = loaded(sys, R.id.listView, 1);
		// Row 2 is the "1030" chat, whose last message is the one received earlier in this test;
		// row 1 opens the notices.
		assertEquals("系统通知", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
		list.performItemClick(null, 1, 0);
		// Registered before the notices screen is built, because it asks during setup.
		api.answer("api/FM_UserStudy/GetSystemMessage", "[{\"ID\":\"1\",\"MessageType\":\"1\",\"MessageContent\":\"新版本\",\"Url\":\"127.0.0.1/notice\"}]");
		User_Message_SysNotice notices = Robolectric.buildActivity(User_Message_SysNotice.class, next(sys)).setup().get();
		loaded(notices, R.id.listView, 1).performItemClick(null, 1, 0);
		User_Message_SystemDetail detail = Robolectric.buildActivity(User_Message_SystemDetail.class, next(notices)).setup().get();
		assertEquals("新版本", text(detail, R.id.title));
		assertEquals("http://127.0.0.1/notice", shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void followedBooksAndOldCommentList() {
		final ApiStandIn api = PeopleTest.signedIn();
		api.answer("api/FM_AttenInfo/GetAttenInfoList", "[{\"AttenInfoID\":\"1\",\"BookID\":\"2\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\"}}]");
		User_Book_Atten books = Robolectric.buildActivity(User_Book_Atten.class).setup().get();
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView) books.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one cell, not an exact count, before clicking the first.
				return grid.getAdapter() != null && grid.getAdapter().getCount() >= 1;
			}
		});
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		assertEquals(BookDetailActivity.class.getName(), next(books).getComponent().getClassName());

		api.answer("api/FM_BookPhotograph/GetBookPhotoMessageList", "[{\"MessageID\":\"71\",\"Fromuid\":\"9\",\"PhotoRewID\":\"3\",\"RewSecondID\":\"0\",\"Content\":\"评\"," + FROM
				+ ",\"PhotoReview\":{\"PhotoID\":\"21\",\"RewContent\":\"不错\"},\"Book\":{\"BookID\":\"2\"}}]");
		User_Message_Comment old = Robolectric.buildActivity(User_Message_Comment.class).setup().get();
		loaded(old, R.id.listView, 1);
		old.findViewById(R.id.blockedPeople).performClick();
		// blockedPeople on this older comment list must also send DeleteBookPhotoMessage.
		PeopleTest.waitFor(api, "api/FM_BookPhotograph/DeleteBookPhotoMessage");
	}

	@Test
	public void atMeListLoadsItsFirstPageOnce() {
		final ApiStandIn api = PeopleTest.signedIn();
		StringBuilder page = new StringBuilder("[");
		for (int i = 1; i <= 6; i++) {
			// Builds six @-mentions with ATID 1 to 6 and PhotoID 21 to 26.
			page.append(i == 1 ? "" : ",").append("{\"ATID\":\"" + i + "\",\"PhotoID\":\"2" + i + "\",\"IsScreen\":0," + FROM + ",\"Photo\":" + PHOTO + "}");
		}
		api.answer("api/FM_BookPhotograph/GetFM_AtUserList", page.append("]").toString());
		User_WakeBookPhotograph atMe = Robolectric.buildActivity(User_WakeBookPhotograph.class).setup().get();
		ListView list = loaded(atMe, R.id.listView, 6);
		PeopleTest.settle();
		assertEquals(6, list.getAdapter().getCount() - 2);
		// After settling, the list keeps six items and the path was requested once, so showing the
		// first page must not trigger a second load.
		assertEquals(1, countRequests(api, "api/FM_BookPhotograph/GetFM_AtUserList"));
	}

	/**
	 * Counts recorded requests whose path matches exactly; 0 when there are none.
	 */
	static int countRequests(ApiStandIn api, String path) {
		int n = 0;
		for (ApiStandIn.Request r : api.requests()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void unreadCountsKeepTheSystemConversationApart() {
		final ApiStandIn api = PeopleTest.signedIn();
		PeopleTest.emLogin();
		User_Message centre = Robolectric.buildActivity(User_Message.class).setup().get();
		PeopleTest.waitFor(api, "api/FM_UserStudy/GetMessageCount");
		receive("9", "一");
		receive("8", "二");
		// Two senders, one message each, give a chat badge of 2.
		assertEquals("2", text(centre, R.id.new_EMNotice));
		receive("1030", "通知一");
		receive("1030", "通知二");
		assertEquals("2", text(centre, R.id.new_SysNotice));
		assertEquals("2", text(centre, R.id.new_EMNotice));
		// Two "1030" messages raise only the system badge to 2 and leave the "1030" conversation
		// with no unread messages.
		assertEquals(0, EMChatManager.getInstance().getConversation("1030").getUnreadMsgCount());

		EMConversationActivity convs = Robolectric.buildActivity(EMConversationActivity.class).setup().get();
		ListView list = (ListView) convs.findViewById(R.id.ListView);
		// Every row is rendered once before the next message arrives, so the refresh below runs
		// with rows already drawn.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list);
		}
		receive("9", "三");
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			EMConversation c = (EMConversation) list.getAdapter().getItem(i);
			// After another message from "9" the list still holds just the two chats, each with
			// messages and none from "1030".
			assertTrue(c.getMsgCount() > 0 && !"1030".equals(c.getLastMessage().getFrom()));
		}
	}

	@Test
	public void deletingOneCommentMessageAsksFirstAndLikesOfADeletedPhotoOpenNothing() {
		final ApiStandIn api = PeopleTest.signedIn();
		api.answer("api/FM_BookPhotograph/GetBookPhotoMessageList", "[{\"MessageID\":\"71\",\"PhotoRewID\":\"3\",\"RewSecondID\":\"0\"," + FROM
				+ ",\"PhotoReview\":{\"PhotoID\":\"21\",\"RewContent\":\"不错\"},\"Book\":{\"BookID\":\"2\"}},{\"MessageID\":\"72\",\"PhotoRewID\":\"0\",\"RewSecondID\":\"8\"," + FROM
				+ ",\"SecondReview\":{\"PhotoRewID\":\"3\",\"RewContent\":\"同意\"}}]");
		TakeBookNewMessage comments = Robolectric.buildActivity(TakeBookNewMessage.class).setup().get();
		ListView list = loaded(comments, R.id.listView, 2);
		// Row 2 is message 72, whose delete button must first ask for confirmation.
		list.getAdapter().getView(2, null, list).findViewById(R.id.DeleteComment).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认删除此评论消息？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
		ask.findViewById(R.id.btn_pos).performClick();
		toast("成功");
		// Only message 72 is deleted, leaving 71 as the sole data row at position 1.
		assertTrue(api.last("api/FM_BookPhotograph/DeleteBookPhotoMessage").query.contains("MessageID=72"));
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertEquals("71", ((BookPhotoMessage) list.getAdapter().getItem(1)).getMessageID());

		// A like with PhotoID "0" stands for a deleted photo: clicking it must show the toast and
		// start nothing, so next returns null.
		api.answer("api/FM_BookPhotograph/GetLikeMessageList", "[{\"LikeID\":\"1\",\"PhotoID\":\"0\",\"PhotoRewID\":\"0\"," + FROM + ",\"Review\":{\"Book\":{\"BookName\":\"书\"}}}]");
		User_Message_GetLikes likes = Robolectric.buildActivity(User_Message_GetLikes.class).setup().get();
		loaded(likes, R.id.listView, 1).performItemClick(null, 1, 0);
		assertEquals("书拍已经删除", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(likes));
	}
}
