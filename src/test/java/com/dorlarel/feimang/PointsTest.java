/*
 * Drives the points screens under Robolectric against canned server replies: daily sign-in, task
 * guide, shop tabs, the exchange of a product for a delivery address, order rows and paged point
 * records. Each test first calls signedIn, which replaces the reply table and stores a token and
 * point total in the account. It then opens activities with open or product and registers replies
 * by path with answer. Because replies arrive asynchronously, tests poll the UI with Api.idleUntil
 * before asserting. They read back what the screens sent through last and requests.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlarel.feimang.activity.CreditShopMoreActivity;
import com.dorlarel.feimang.activity.MainTabActivity;
import com.dorlarel.feimang.activity.ModifyPersonalInfoActivity;
import com.dorlarel.feimang.activity.ScoreRulesActivity;
import com.dorlarel.feimang.activity.User_Address;
import com.dorlarel.feimang.activity.User_Points;
import com.dorlarel.feimang.activity.User_Points_Action;
import com.dorlarel.feimang.activity.User_Points_OrderList;
import com.dorlarel.feimang.activity.User_Points_ProductInfo;
import com.dorlarel.feimang.activity.User_Points_Shop;
import com.dorlarel.feimang.activity.User_Points_Records;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	/**
	 * One goods item with ID 8 costing 300 points and 5 in stock; other tests derive variants by
	 * string replacement on this JSON.
	 */
	private static final String GOODS = "{\"GoodsID\":\"8\",\"GoodsName\":\"书签\",\"GoodsScore\":\"300\",\"GoodsCount\":\"5\",\"GoodsSummary\":\"一枚书签\"}";
	/**
	 * Address with RAID 3, whose Fromuid matches the "tok" token that signedIn stores.
	 */
	private static final String ADDRESS = "{\"RAID\":\"3\",\"Fromuid\":\"tok\",\"ConsigneeName\":\"张三\",\"ConsigneePhone\":\"13800000000\",\"Area\":\"北京\",\"Address\":\"长安街1号\",\"AddressStatus\":\"1\"}";

	/**
	 * Starts each test from a fresh reply table and an account holding token "tok" and the given
	 * point total. It also answers the user-study and task-list calls that several screens make on
	 * start.
	 */
	private ApiStandIn signedIn(String points) {
		ApiStandIn api = Api.fresh();
		UserStudyEntity entity = new UserStudyEntity();
		entity.setUserStudy(new UserStudy());
		entity.getUserStudy().setTotalIntegral(points);
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.getMyFeimangAccount().setUserStudyEntity(entity);
		MyApplicationUtil.saveMyFeimangAccount();
		// Empties the store behind getMyEditor, so values written by an earlier test don't leak
		// in.
		MyApplicationUtil.getMyEditor().clear().commit();
		// The trailing * lets one reply cover whatever follows this path, and the reply echoes the
		// same point total and token.
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"TotalIntegral\":\"" + points + "\"},\"Token\":\"tok\"}");
		api.answer("api/BP_Integral/GetIntegralActionList", "[]");
		return api;
	}

	/**
	 * setup() takes the activity through create, start and resume; callers pass null where the
	 * screen needs no extras.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A pull-to-refresh list wraps its adapter, so the count includes header and footer views. For
	 * example, one header, one footer and one address give a count of 3, which is reduced to 1.
	 */
	private static int items(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The most recently shown popup in the application, or null if none has been shown yet.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens the product screen the way the shop does, with the goods deserialized into an
	 * Integration under "extra". It waits until the GetBP_Goods reply has set the button to the
	 * expected state.
	 */
	private static User_Points_ProductInfo product(final ApiStandIn api, String goods, final String state) {
		api.answer("api/BP_GoodsOrder/GetBP_Goods", goods);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), User_Points_ProductInfo.class);
		intent.putExtra("extra", new com.google.gson.Gson().fromJson(goods, com.dorlarel.feimang.bean.Integration.class));
		final User_Points_ProductInfo info = open(User_Points_ProductInfo.class, intent);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(text(info, R.id.txtButtonChange));
			}
		});
		return info;
	}

	@Test
	public void signInThenExchangeAProductWithAnAddress() {
		final ApiStandIn api = signedIn("500");
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[" + GOODS + "]");
		api.answer("api/BP_GoodsOrder/GetTotalIntegral", "{\"OrderList\":[]}");
		api.answer("api/BP_GoodsOrder/GetBP_Goods", GOODS);
		api.answer("api/BP_Integral/GetUserSign", "{\"Days\":2,\"IsSign\":0,\"TodayScore\":\"0\",\"TotalScore\":\"500\",\"ActionList\":[]}");
		User_Points points = open(User_Points.class, null);
		assertEquals("500", text(points, R.id.MyPoints));

		// 赚积分: the daily sign-in
		points.findViewById(R.id.lyt_GetPoints).performClick();
		// getNextStartedActivity consumes the intent, so each screen launched is read exactly
		// once.
		final User_Points_Action action = open(User_Points_Action.class, shadowOf(points).getNextStartedActivity());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "签到".equals(text(action, R.id.IsUserSign));
			}
		});
		action.findViewById(R.id.GetUserSign).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != null && popup().isShowing();
			}
		});
		final View checkIns = popup().getContentView();
		// The reply is swapped before the check-in click, so the refresh that follows sees the
		// user as signed, with 3 days and 515 points in total.
		api.answer("api/BP_Integral/GetUserSign", "{\"Days\":3,\"IsSign\":1,\"TodayScore\":\"15\",\"TotalScore\":\"515\",\"ActionList\":[]}");
		checkIns.findViewById(R.id.checkin).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) checkIns.findViewById(R.id.checkedin_txt)).getText().toString().startsWith("签到成功");
			}
		});
		// The sign-in request must carry the stored token as fromuid.
		assertTrue(api.last("api/BP_Integral/SetUserSign").query.startsWith("fromuid=tok"));
		assertFalse(checkIns.findViewById(R.id.checkin).isEnabled());
		action.findViewById(R.id.scorerules).performClick();
		assertEquals(ScoreRulesActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());

		// 更多 → a product → an address → exchange
		points.findViewById(R.id.txt_more).performClick();
		CreditShopMoreActivity more = open(CreditShopMoreActivity.class, shadowOf(points).getNextStartedActivity());
		// The pull-to-refresh widget holds the real GridView; item clicks and counts go through
		// getRefreshableView.
		final GridView grid = ((PullToRefreshGridView) more.findViewById(R.id.gridview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		// The grid has no header, so position 0 is the single product.
		grid.performItemClick(null, 0, 0);
		final User_Points_ProductInfo info = open(User_Points_ProductInfo.class, shadowOf(more).getNextStartedActivity());
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "地址为空".equals(text(info, R.id.txtButtonChange));
			}
		});
		info.findViewById(R.id.lyt_address).performClick();
		// The address screen is started for a result; pick.intent both opens User_Address and
		// identifies the request when the result is handed back.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		// Registered before the address screen is created, because it loads its list on creation.
		api.answer("api/BP_GoodsOrder/GetReceiptAddressList", "[" + ADDRESS + "]");
		User_Address address = open(User_Address.class, pick.intent);
		final ListView list = ((PullToRefreshListView) address.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == 1;
			}
		});
		// Position 1, not 0, because the list's header view takes position 0 and the first address
		// follows it.
		list.performItemClick(null, 1, 0);
		assertTrue(address.isFinishing());
		// Feeds the picker's result intent back to the product screen, as if the picker had
		// returned.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		assertEquals("张三13800000000", text(info, R.id.PersonInfo));
		assertEquals("兑换", text(info, R.id.txtButtonChange));
		info.findViewById(R.id.exchange).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		String order = api.last("api/BP_GoodsOrder/AddBP_GoodsOrder").body;
		// The order carries the chosen address, the goods ID and the price negated as "-300". The
		// whole body is the failure message, so the sent JSON is visible when this fails.
		assertTrue(order, order.contains("\"RAID\":\"3\"") && order.contains("\"GoodsID\":\"8\"") && order.contains("\"GoodsScore\":\"-300\""));
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		points = open(User_Points.class, null);
		// 500 points minus the 300-point price leaves 200 on a freshly opened points screen.
		assertEquals("200", text(points, R.id.MyPoints));

		// The order's goods gain ImgFlg "1" by inserting it before the closing brace of GOODS.
		api.answer("api/BP_GoodsOrder/GetBP_GoodsOrderList", "[{\"Goods\":" + GOODS.replace("}", ",\"ImgFlg\":\"1\"}")
				+ ",\"GoodsScore\":\"300\",\"OrderStatus\":\"0\"}]");
		points.findViewById(R.id.lyt_OrderList).performClick();
		User_Points_OrderList orders = open(User_Points_OrderList.class, shadowOf(points).getNextStartedActivity());
		final ListView orderList = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can hold the row before layout does, so the test also waits for a
				// child view beyond the header.
				return items(orderList) == 1 && orderList.getChildCount() > 1;
			}
		});
		// Skipping the header views leaves the first order row, assuming the list is scrolled to
		// the top.
		View row = orderList.getChildAt(orderList.getHeaderViewsCount());
		assertEquals("兑换 书签", ((TextView) row.findViewById(R.id.Title)).getText().toString());
		assertEquals("未发货", ((TextView) row.findViewById(R.id.OrderStatus)).getText().toString());
	}

	@Test
	public void exchangeRefusedWithoutEnoughPointsStockOrAddress() {
		ApiStandIn api = signedIn("100");
		// An address is embedded under "Adress", so the expected refusal comes only from 100
		// points being below the 300-point price.
		User_Points_ProductInfo poor = product(api, GOODS.replace("}", ",\"Adress\":" + ADDRESS + "}"), "积分不足");
		poor.findViewById(R.id.exchange).performClick();
		// No confirmation dialog may appear for a refused exchange.
		assertNull(ShadowDialog.getLatestDialog());

		// signedIn replaces the reply table, so every reply used later must be registered again on
		// the new api.
		api = signedIn("500");
		// Only GoodsCount holds "5" in GOODS, so this replacement sets the stock to 0 and leaves
		// the points sufficient.
		User_Points_ProductInfo sold = product(api, GOODS.replace("\"5\"", "\"0\"").replace("}", ",\"Adress\":" + ADDRESS + "}"), "库存不足");
		// picking another address does not make a sold-out item exchangeable
		sold.findViewById(R.id.lyt_address).performClick();
		Intent picked = new Intent().putExtra("extra", new com.google.gson.Gson().fromJson(ADDRESS, com.dorlarel.feimang.bean.UserAddress.class));
		shadowOf(sold).receiveResult(shadowOf(sold).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertEquals("库存不足", text(sold, R.id.txtButtonChange));

		// Plain GOODS has no address, so the button falls into the address-empty state.
		User_Points_ProductInfo nowhere = product(api, GOODS, "地址为空");
		assertEquals("您还未添加地址，点击添加~", text(nowhere, R.id.PersonInfo));
		nowhere.findViewById(R.id.exchange).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// last returns null here because no order request was recorded.
		assertNull(api.last("api/BP_GoodsOrder/AddBP_GoodsOrder"));
	}

	@Test
	public void refusedSignInLetsTheUserTryAgain() {
		ApiStandIn api = signedIn("500");
		api.answer("api/BP_Integral/GetUserSign", "{\"Days\":0,\"IsSign\":0,\"TodayScore\":\"0\",\"TotalScore\":\"500\",\"ActionList\":[]}");
		// SetUserSign answers with an error code, so the test expects the check-in button to be
		// re-enabled and a failure toast to be shown.
		api.answer("api/BP_Integral/SetUserSign", "{\"Code\":\"10001\",\"Msg\":\"失败\"}");
		User_Points_Action action = open(User_Points_Action.class, null);
		action.findViewById(R.id.GetUserSign).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != null && popup().isShowing();
			}
		});
		final View checkin = popup().getContentView().findViewById(R.id.checkin);
		checkin.performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return checkin.isEnabled();
			}
		});
		assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void taskGuideLeadsToTheTaskScreens() {
		ApiStandIn api = signedIn("500");
		api.answer("api/BP_Integral/GetIntegralActionList", "[{\"IAID\":\"11\",\"ActionName\":\"完善个人资料\",\"ActionScore\":\"20\",\"ActionType\":\"2\",\"IsComplete\":\"0\"},"
				+ "{\"IAID\":\"18\",\"ActionName\":\"短评\",\"ActionScore\":\"5\",\"ActionType\":\"3\",\"IsComplete\":\"0\"}]");
		final User_Points_Action action = open(User_Points_Action.class, null);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper clock by 200 ms, so the task-guide popup,
				// which needs that clock to move, eventually shows.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return popup() != null && popup().isShowing();
			}
		});
		View cover = popup().getContentView();
		// The cover combines the first listed action's name and its 20-point score.
		assertEquals("新手任务: 完善个人资料  +20积分", ((TextView) cover.findViewById(R.id.task_detail)).getText().toString());
		cover.findViewById(R.id.task_cover).performClick();
		Intent task = shadowOf(action).getNextStartedActivityForResult().intent;
		assertEquals(ModifyPersonalInfoActivity.class.getName(), task.getComponent().getClassName());

		// The task rows are expected to use the action's IAID as their view ID, so 18 finds the
		// short-review task.
		action.findViewById(18).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
		// Opening the review task selects a start page in MainTabActivity through a static field.
		assertEquals(MainTabActivity.mIndex_Taoshu, MainTabActivity.mDefaultPage);
		// Reset because mDefaultPage is static and would otherwise carry into later tests.
		MainTabActivity.mDefaultPage = 0;
	}

	@Test
	public void shopTabsKeepTheirOwnGoods() {
		final ApiStandIn api = signedIn("500");
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[" + GOODS + "]");
		final User_Points_Shop shop = open(User_Points_Shop.class, null);
		final GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.GridView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		// The second tab gets different goods, ID 9, so the grid's contents show which tab filled
		// it.
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[" + GOODS.replace("书签", "藏书票").replace("\"8\"", "\"9\"") + "]");
		shop.findViewById(R.id.Favorite).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The Favorite tab must request GoodsType=2 for rows 1 to 9, its first page of
				// nine.
				return grid.getAdapter().getCount() == 1 && api.last("api/BP_GoodsOrder/GetBP_GoodsList").query.startsWith("GoodsType=2&BeginRow=1&EndRow=9");
			}
		});
		grid.performItemClick(null, 0, 0);
		Intent product = shadowOf(shop).getNextStartedActivity();
		assertEquals("9", ((com.dorlarel.feimang.bean.Integration) product.getSerializableExtra("extra")).getGoodsID());
		// Returning to the Book tab must show its earlier item, ID 8, without a new request, so
		// the request count is recorded first.
		int asked = api.requests().size();
		shop.findViewById(R.id.Book).performClick();
		grid.performItemClick(null, 0, 0);
		assertEquals("8", ((com.dorlarel.feimang.bean.Integration) shadowOf(shop).getNextStartedActivity().getSerializableExtra("extra")).getGoodsID());
		assertEquals(asked, api.requests().size());
	}

	/** The goods both pages of the shop's "more" screen show. */
	private static int shopMoreGoods(Activity more) {
		// Sums the item counts of every page's grid in the view pager; one item per page gives 2.
		ViewGroup pager = (ViewGroup) more.findViewById(R.id.viewpager);
		int goods = 0;
		for (int i = 0; i < pager.getChildCount(); i++)
			goods += ((PullToRefreshGridView) pager.getChildAt(i).findViewById(R.id.gridview)).getRefreshableView().getCount();
		return goods;
	}

	@Test
	public void recreatedShopMorePagesAskForTheirOwnGoods() {
		final ApiStandIn api = signedIn("500");
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[" + GOODS + "]");
		final ActivityController<CreditShopMoreActivity> more = Robolectric.buildActivity(CreditShopMoreActivity.class).setup();
		Callable<Boolean> bothPagesShown = new Callable<Boolean>() {
			public Boolean call() {
				// Both pages get the same one-item reply, so 2 means each page has loaded.
				return shopMoreGoods(more.get()) == 2;
			}
		};
		Api.idleUntil(bothPagesShown);
		more.recreate();
		Api.idleUntil(bothPagesShown);
		// The third and fourth recorded requests come after the two first-creation loads. They
		// must again cover both goods types from row 1.
		String asked = api.requests().subList(2, 4).toString();
		assertTrue(asked, asked.contains("GoodsType=1&BeginRow=1&") && asked.contains("GoodsType=2&BeginRow=1&"));
	}

	@Test
	public void shopMoreEmptiedByAPullDownShowsItsEmptyView() {
		ApiStandIn api = signedIn("500");
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[" + GOODS + "]");
		final CreditShopMoreActivity more = open(CreditShopMoreActivity.class, null);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shopMoreGoods(more) == 2;
			}
		});
		api.answer("api/BP_GoodsOrder/GetBP_GoodsList", "[]");
		// findViewById returns the first grid in the tree, so the refresh and the checks below act
		// on one page only.
		PullToRefreshGridView ptr = (PullToRefreshGridView) more.findViewById(R.id.gridview);
		// Drives a refresh of that grid through TaoshuTest's helper, now answered by an empty
		// list.
		TaoshuTest.refresh(ptr, true);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多了...".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ptr.getRefreshableView().getCount());
		// The empty view is a sibling of the pull-to-refresh widget, so it is found through the
		// widget's parent.
		assertEquals(View.VISIBLE, ((View) ptr.getParent()).findViewById(R.id.llayout_empty).getVisibility());
	}

	@Test
	public void orderRowsLoadTheirGoodsCover() {
		ApiStandIn api = signedIn("500");
		api.answer("api/BP_GoodsOrder/GetBP_GoodsOrderList", "[{\"Goods\":" + GOODS.replace("}", ",\"ImgFlg\":\"1\",\"GoodsCover\":\"c.jpg\"}")
				+ ",\"GoodsScore\":\"300\",\"OrderStatus\":\"0\"}]");
		User_Points_OrderList orders = open(User_Points_OrderList.class, null);
		final ListView orderList = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return items(orderList) == 1 && orderList.getChildCount() > 1;
			}
		});
		View row = orderList.getChildAt(orderList.getHeaderViewsCount());
		// String.valueOf turns a null URI into "null", so the assertion message shows what was
		// loaded. The expected URI is the GoodsCover name resolved against the image host.
		String loading = String.valueOf(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.GoodsCover)));
		assertTrue(loading, loading.startsWith("http://img1.bookshop.example/c.jpg"));
	}

	@Test
	public void recordsPageOnUntilAShortPage() {
		ApiStandIn api = signedIn("500");
		// Builds a full page of 15 empty records: "[{}" followed by 14 copies of ",{}".
		StringBuilder page = new StringBuilder("[{}");
		for (int i = 1; i < 15; i++)
			page.append(",{}");
		api.answer("api/BP_Integral/GetBP_IntegralDetailsList", page.append("]").toString());
		User_Points_Records records = open(User_Points_Records.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.listView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return items(list.getRefreshableView()) == 15;
			}
		});
		api.answer("api/BP_Integral/GetBP_IntegralDetailsList", "[{}]");
		// Calls the pull-up handler directly instead of simulating the gesture.
		records.onPullUpToRefresh(list);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return items(list.getRefreshableView()) == 16;
			}
		});
		// The second page starts after the 15 rows already shown, so it asks for rows 16 to 30.
		assertTrue(api.last("api/BP_Integral/GetBP_IntegralDetailsList").query.startsWith("fromuid=tok&BeginRow=16&EndRow=30"));
		int asked = api.requests().size();
		// That page returned 1 row, fewer than 15, so a further pull-up must send no request after
		// the looper drains.
		records.onPullUpToRefresh(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, api.requests().size());
	}
}
