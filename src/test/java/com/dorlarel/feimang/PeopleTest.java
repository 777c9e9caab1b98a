package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.AttentionActivity;
import com.dorlarel.feimang.activity.BookshelfFollowedActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.FansActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.SameBookListActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.activity.anim_imagershower;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	static final String ME = "5";
	static final String FRIEND_STUDY = "{\"UserStudy\":{\"UserID\":\"9\",\"NickName\":\"书友\",\"StudyName\":\"书友的书房\",\"UserHead\":\"http://h/9.jpg\",\"Sex\":\"2\",\"FansCount\":\"3\",\"AttentionCount\":\"4\",\"AttenTagCount\":\"1\",\"BookCount\":\"12\",\"AttentionState\":\"0\"},\"IsThrough\":\"1\",\"IsScreeing\":\"0\"}";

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

	static StudyBook friend() {
		StudyBook sb = new StudyBook();
		sb.setUserID("9");
		sb.setNickName("书友");
		sb.setStudyName("书友的书房");
		return sb;
	}

	static void waitFor(final ApiStandIn api, final String path) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void toast(final String text) {
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The list of a PullToRefreshListView once it holds count rows (headers included). */
	static ListView loaded(final Activity a, final int id, final int count) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		return list;
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void visitStudyFollowBlockAndOpenItsLists() {
		final ApiStandIn api = signedIn();
		api.answer("api/FM_UserFriend/GetFriendUserStudy", FRIEND_STUDY);
		api.answer("api/FM_UserBook/GetUserStudyTagBooks", "[{\"UTID\":\"31\",\"TagName\":\"小说\",\"TagBookCount\":\"2\",\"BookList\":[]}]");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[{\"PhotoID\":\"1\",\"PhotoContents\":\"好书\",\"IMGS\":\"\",\"LikeCount\":\"0\",\"RewCount\":\"0\",\"Book\":{\"BookID\":\"2\",\"BookName\":\"书\",\"IsApproved\":\"0\"},\"Study\":{\"UserID\":\"9\"}}]}");

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MyApplicationUtil.startStudyBookActivityBasedOnLimit(from, friend());
		Intent intent = next(from);
		assertEquals(StudyBookActivity_v2.class.getName(), intent.getComponent().getClassName());
		final StudyBookActivity_v2 study = Robolectric.buildActivity(StudyBookActivity_v2.class, intent).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = ((PullToRefreshListView) study.findViewById(R.id.listview)).getRefreshableView();
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		assertEquals("书友的书房", ((TextView) study.findViewById(R.id.title)).getText().toString());
		study.findViewById(R.id.BookTakes).performClick();

		Button atten = (Button) study.findViewById(R.id.atten);
		atten.performClick();
		toast("关注成功");
		assertTrue(api.last("api/FM_UserFriend/NewAddAttention").body.contains("9"));
		assertEquals("取消关注", atten.getText().toString());
		assertEquals("粉丝 4", ((TextView) study.findViewById(R.id.fans)).getText().toString());

		api.answer("api/FM_UserFriend/NewGetFansList", "[{\"UserID\":\"11\",\"NickName\":\"粉丝甲\",\"AttentionState\":\"0\"},{\"UserID\":\"5\",\"NickName\":\"我\",\"AttentionState\":\"0\"}]");
		study.findViewById(R.id.fans).performClick();
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, next(study)).setup().get();
		ListView fansList = loaded(fans, R.id.listView, 1);
		assertEquals("token=9", api.last("api/FM_UserFriend/NewGetFansList").query.replaceAll(".*(token=[^&]*).*", "$1"));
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
		shelfList.performItemClick(null, 1, 0);
		assertEquals(CustomBookshelfActivity.class.getName(), next(shelves).getComponent().getClassName());
		study.findViewById(R.id.roundHeadImage).performClick();
		Intent head = next(study);
		assertEquals("http://h/9.jpg", head.getStringExtra("extra"));
		Robolectric.buildActivity(anim_imagershower.class, head).setup();

		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.block).performClick();
		toast("设置成功");
		assertNotNull(api.last("api/FM_ScreeningFriend/InsertScreeningFriend"));
		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bookstudy_share).performClick();
		assertTrue(logged("UMSocialService", "share: 来看看书友的书斋[书友的书房]"));
		study.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.samebooks).performClick();
		Intent same = next(study);
		assertEquals(SameBookListActivity.class.getName(), same.getComponent().getClassName());
		api.answer("api/FM_UserStudy/getSameBookList", "{\"SameBookCount\":\"1\",\"SameBookList\":[{\"BookID\":\"2\",\"BookName\":\"书\"}]}");
		final SameBookListActivity sameList = Robolectric.buildActivity(SameBookListActivity.class, same).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "共1相同本藏书".equals(((TextView) sameList.findViewById(R.id.title)).getText().toString());
			}
		});
		assertEquals("friendid=9", api.last("api/FM_UserStudy/getSameBookList").query.replaceAll(".*(friendid=[^&]*).*", "$1"));
	}
}
