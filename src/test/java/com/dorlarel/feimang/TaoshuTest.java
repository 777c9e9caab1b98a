package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.TaoshuActivity;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
