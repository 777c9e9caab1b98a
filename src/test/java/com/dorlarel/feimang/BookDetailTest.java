package com.dorlarel.feimang;

import static com.dorlarel.feimang.TaoshuTest.book;
import static com.dorlarel.feimang.TaoshuTest.inner;
import static com.dorlarel.feimang.TaoshuTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.BookRelatedActivity;
import com.dorlarel.feimang.activity.BookReviewsActivity;
import com.dorlarel.feimang.activity.BookReviewsInfoActivity;
import com.dorlarel.feimang.activity.CommentActivity;
import com.dorlarel.feimang.activity.DescribeActivity;
import com.dorlarel.feimang.activity.BookMiniCommentActivity;
import com.dorlarel.feimang.activity.BookPartDetailActivity;
import com.dorlarel.feimang.activity.ComparePriceActivity;
import com.dorlarel.feimang.activity.ImageViewsShowActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.MoreBookPreViewActivity;
import com.dorlarel.feimang.activity.SameBookUserActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.activity.TheBookInfoTakeActivity;
import com.dorlarel.feimang.activity.TheSameBookshelfActivity;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.activity.PriceWebActivity;
import com.dorlarel.feimang.activity.TaoshuActivity;
import com.dorlarel.feimang.activity.UserRecommendBookActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.fragment.TaoshuFragment;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

/**
 * Runs under Robolectric, so activities, the main looper, toasts and dialogs are simulated
 * in-process and their shadows can be inspected.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
	private ApiStandIn api;

	@Before
	public void setUp() {
		api = Api.fresh();
		// The token "tok" is what later assertions look for as userid=tok, token=tok and
		// "Fromuid":"tok".
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
	}

	@After
	public void drain() {
		// Calls TaoshuTest.settle after every test, the same call used below after a pull before
		// counting requests.
		settle();
	}

	private Callable<Boolean> asked(final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return api.last(path) != null;
			}
		};
	}

	private static Book aBook() {
		// Book "7" named 三体 parsed with Gson; id 7 is what later checks expect as bookid=7,
		// bookids=7 or "BookID":"7".
		return new com.google.gson.Gson().fromJson(book("7", "三体"), Book.class);
	}

	private static Intent with(Class<?> screen, Object extra) {
		// An explicit intent carrying the object under "extra", the key every screen here reads;
		// the cast throws ClassCastException if extra is not Serializable.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		i.putExtra("extra", (java.io.Serializable) extra);
		return i;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aTaoshuBookOpensItsDetailWhichOpensEachOfItsPages() {
		// Committed before the Taoshu screen is built, under a key that starts with the token
		// "tok" set in setUp.
		MyApplicationUtil.getMyEditor().putBoolean("tokTaoshuFristCome", false).commit();
		// One tag for the recommend page and one recommended book with id 7, so the first row
		// clicked below is that book.
		api.answer("api/TB_Tag/GetMyTB_TagList", "[" + TaoshuTest.tag(1, "推荐", 1) + "]");
		api.answer("api/TB_UserBook/GetTB_RecommendUserBookList", TaoshuTest.recBooks(1, book("7", "三体")));
		TaoshuActivity taoshu = Robolectric.buildActivity(TaoshuActivity.class).setup().get();
		final TaoshuFragment rec = TaoshuTest.page(taoshu, 0);
		// Answers arrive on the HTTP client's own threads, so the looper is run until the adapter
		// has a row.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rec.getAdapter().getCount() > 0;
			}
		});
		rec.getAdapter().getView(0, null, rec.getListView().getRefreshableView()).performClick();
		// The started intent is only recorded, not launched; it is passed to buildActivity below,
		// so the detail screen gets exactly what the list sent.
		Intent open = shadowOf(taoshu).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());

		// Queued before the detail is built, since the info request goes out during setup.
		api.answer("api/FM_Book/NewGetBookInfo", "{\"IsRecommend\":0,\"Tags\":[{\"TagName\":\"科幻\"}],\"Book\":{\"BookID\":\"7\",\"BookName\":\"三体\","
				+ "\"Author\":\"刘慈欣\",\"Publisher\":\"重庆出版社\",\"ISBN\":\"9787536692930\",\"Price\":\"23.00\",\"PhotoCount\":3,\"StudyCount\":2,\"HighCount\":5}}");
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		// Waits on the tag text, so the answer's fields have been bound by the time the checks
		// run.
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tags).contains("科幻");
			}
		});
		// The book id comes from the clicked row and the userid from the token set in setUp.
		assertTrue(api.last("api/FM_Book/NewGetBookInfo").query.startsWith("bookid=7&userid=tok"));
		assertEquals("三体", text(detail, R.id.title));
		assertEquals("刘慈欣", text(detail, R.id.author));
		assertEquals("5", text(detail, R.id.thumbsup));
		// Publisher, price and ISBN are joined with " / " and given the labels 定价: and ISBN:.
		assertEquals("重庆出版社 / 定价:23.00 / ISBN:9787536692930", text(detail, R.id.subtitle));
		// PhotoCount 3 and StudyCount 2 from the answer appear in parentheses on the two part
		// buttons.
		assertEquals("本书的书拍(3)", text(detail, R.id.takebooks));
		assertEquals("拥有本书的用户(2)", text(detail, R.id.possessors));

		// Parallel arrays: each part button must open BookPartDetailActivity with its type in
		// extra_second (4 photos, 5 owners, 6 shelves, 7 referrers), the same 4 + t used in the
		// paging test.
		int[] parts = { R.id.takebooks, R.id.possessors, R.id.shelfs, R.id.referrers };
		int[] types = { 4, 5, 6, 7 };
		for (int i = 0; i < parts.length; i++) {
			detail.findViewById(parts[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked on
			// its own.
			Intent part = shadowOf(detail).getNextStartedActivity();
			assertEquals(BookPartDetailActivity.class.getName(), part.getComponent().getClassName());
			assertEquals(types[i], part.getIntExtra("extra_second", 0));
			assertEquals("7", ((Book) part.getSerializableExtra("extra")).getBookID());
		}
		detail.findViewById(R.id.compareprice).performClick();
		assertEquals(ComparePriceActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.preview).performClick();
		assertEquals(MoreBookPreViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.minicomment).performClick();
		// Mini comments are started for a result, which the detail screen reads back below.
		ShadowActivity.IntentForResult mini = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(BookMiniCommentActivity.class.getName(), mini.intent.getComponent().getClassName());

		// the mini comments hand back the book with its new counts and the recommend flag
		Book counted = (Book) mini.intent.getSerializableExtra("extra");
		// HighCount goes from 5 to 6 and extra_second true marks the book as recommended;
		// receiveResult delivers this to the detail screen as onActivityResult.
		counted.setHighCount(6);
		shadowOf(detail).receiveResult(mini.intent, Activity.RESULT_OK, new Intent().putExtra("extra", counted).putExtra("extra_second", true));
		assertEquals("6", text(detail, R.id.thumbsup));
		assertEquals("已推荐", text(detail, R.id.recommend));
	}

	/** A view in one of the list's header rows. */
	static View inHeader(ListView list, int id) {
		// For header positions the ListView's wrapping adapter returns the header view itself, so
		// clicks and selection on the view found here act on the live header; the first header
		// holding the id wins, and null is returned if none does.
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static String headerText(ListView list, int id) {
		// Throws NullPointerException if no header row holds the id.
		return ((TextView) inHeader(list, id)).getText().toString();
	}

	static String repeat(String item, int n) {
		// Joins n copies with commas and no trailing comma, e.g. repeat("a", 3) gives "a,a,a"; n
		// of 0 gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "" : ",").append(item);
		}
		return sb.toString();
	}

	@Test
	public void eachPartOfTheBookPagesByTenUntilItsTotal() {
		// Parallel arrays indexed by t in the order of part types 4 to 7: request path, one item's
		// JSON, a page wrapper with total 12 and a %s slot, and the header title that shows the
		// total.
		String[] paths = { "api/FM_BookPhotograph/GetBookPhotographList", "api/FM_UserBook/NewGetSameBookUser",
				"api/FM_UserTag/GetUserTagListbyBook_SecondEdition", "api/FM_BookAssess/GetUserRecommendBooksList" };
		String[] items = { "{\"PhotoID\":\"p\",\"Book\":" + book("7", "三体") + "}", "{\"UserID\":\"u\",\"NickName\":\"读者\",\"AttentionState\":\"0\"}",
				"{\"UTID\":\"3\",\"TagName\":\"书架\",\"Fromuid\":\"u\",\"Books\":[{\"Cover\":\"\"}]}",
				"{\"Recommendcontent\":\"好书\",\"CreateTime\":\"2015-07-08T12:30:00\",\"FromUser\":{\"NickName\":\"读者\"}}" };
		String[] pages = { "{\"PhotoCount\":12,\"BookPhtotoList\":[%s]}", "{\"StudyCount\":\"12\",\"BookStudys\":[%s]}",
				"{\"TagsCount\":12,\"Tags\":[%s]}", "{\"RecommendCount\":\"12\",\"RecommendBooks\":[%s]}" };
		String[] titles = { "本书的所有书拍(12)", "收录本书的人(12)", "收录本书的书架(12)", "推荐这本书的人(12)" };
		for (int t = 0; t < 4; t++) {
			// First page of 10 items out of a stated total of 12.
			api.answer(paths[t], String.format(pages[t], repeat(items[t], 10)));
			// extra_second 4 + t picks the part type that matches paths[t].
			Intent intent = with(BookPartDetailActivity.class, aBook()).putExtra("extra_second", 4 + t);
			final BookPartDetailActivity part = Robolectric.buildActivity(BookPartDetailActivity.class, intent).setup().get();
			final PullToRefreshListView ptr = (PullToRefreshListView) part.findViewById(R.id.listview);
			Api.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return inner(ptr.getRefreshableView()).getCount() == 10;
				}
			});
			// Either form means the first window ends at row 10.
			assertTrue(api.last(paths[t]).query.contains("BeginRow=1&EndRow=10") || api.last(paths[t]).query.contains("EndRow=10"));
			// The second answer has only 2 items, so the pull below should ask for rows 11 to 20
			// and bring the list to 10 + 2 = 12.
			api.answer(paths[t], String.format(pages[t], repeat(items[t], 2)));
			TaoshuTest.refresh(ptr, false);
			Api.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return inner(ptr.getRefreshableView()).getCount() == 12;
				}
			});
			String q = api.last(paths[t]).query;
			// The query is passed as the message, so a failure shows the window actually sent.
			assertTrue(q, q.contains("BeginRow=11") && q.contains("EndRow=20"));
			assertEquals(titles[t], headerText(ptr.getRefreshableView(), R.id.subtitle));
			// all twelve are there: the next pull says so
			TaoshuTest.refresh(ptr, false);
			assertEquals(titles[t], "没有更多~", ShadowToast.getTextOfLatestToast());
			// Cleared so the next part's toast check cannot match this one.
			ShadowToast.reset();
		}
	}

	/**
	 * Two options: id 1, type 2, count 3, shown as "3好评"; id 2, type 1, count 1, shown as "1差评".
	 * BCBUID "0" is replaced by the ID a successful post returns.
	 */
	static final String TAGS = "{\"BCBUID\":\"0\",\"IsRecommend\":\"0\",\"Commentary\":{\"CommentaryID\":\"0\"},\"OptionList\":[],\"Total\":["
			+ "{\"OptionID\":\"1\",\"OptionContent\":\"好看\",\"OptionType\":2,\"TotalCount\":\"3\",\"IsExist\":\"0\"},"
			+ "{\"OptionID\":\"2\",\"OptionContent\":\"难懂\",\"OptionType\":1,\"TotalCount\":\"1\",\"IsExist\":\"0\"}]}";
	/**
	 * One comment with a total of 1, shown as "微评 (1)" and as one list row.
	 */
	static final String COMMENTS = "{\"CommentaryCount\":\"1\",\"CommentaryList\":[{\"Fromuid\":\"u9\",\"CreateTime\":\"2015-07-08T12:30:00\","
			+ "\"UserStudy\":{\"NickName\":\"读者\"},\"Commentary\":{\"CommentaryContent\":\"好\"}}]}";

	/**
	 * Waits for both answers: one comment row, and the positive count in the header.
	 */
	private BookMiniCommentActivity openMiniComments() {
		api.answer("api/FM_BookAssess/GetBookAssess", TAGS);
		api.answer("api/FM_BookAssess/GetBookAssessList", COMMENTS);
		final BookMiniCommentActivity mini = Robolectric.buildActivity(BookMiniCommentActivity.class, with(BookMiniCommentActivity.class, aBook())).setup().get();
		final ListView list = ((PullToRefreshListView) mini.findViewById(R.id.listview)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 1 && headerText(list, R.id.positive_nums).equals("3好评");
			}
		});
		return mini;
	}

	@Test
	public void miniCommentTagsToggleCountAndAreSentOnlyWhenChosen() {
		BookMiniCommentActivity mini = openMiniComments();
		ListView list = ((PullToRefreshListView) mini.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("1差评", headerText(list, R.id.negative_nums));
		assertEquals("3", headerText(list, R.id.thumbsup));
		assertEquals("微评 (1)", headerText(list, R.id.subtitle));
		// With no tag chosen, submitting only shows a toast and no request is sent.
		inHeader(list, R.id.tagcomment_compete).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您为选择任何评价标签"));
		assertNull(api.last("api/FM_BookAssess/AddBookAssessOptions"));

		ListView positive = (ListView) inHeader(list, R.id.listview_positive);
		// Taps on option 1 toggle it: the first raises its TotalCount from 3 to 4, the second
		// deselects it and turns submit off, and the third chooses it again.
		positive.performItemClick(null, 0, 0);
		assertEquals("4", positive.getAdapter().getItem(0) == null ? null : ((com.dorlarel.feimang.bean.BookCommentList.CommentaryBean.OptionTag) positive.getAdapter().getItem(0)).getTotalCount());
		positive.performItemClick(null, 0, 0);
		assertFalse(inHeader(list, R.id.tagcomment_compete).isSelected());
		positive.performItemClick(null, 0, 0);
		assertTrue(inHeader(list, R.id.tagcomment_compete).isSelected());
		// Code "10000" and ID "55" are a success; the ID becomes the screen's BCBUID.
		api.answer("api/FM_BookAssess/AddBookAssessOptions", "{\"Code\":\"10000\",\"ID\":\"55\",\"Score\":0}");
		inHeader(list, R.id.tagcomment_compete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String sent = api.last("api/FM_BookAssess/AddBookAssessOptions").body;
		// Only the chosen option 1 is sent, together with the book id 7.
		assertTrue(sent, sent.contains("\"OptionID\":\"1\"") && !sent.contains("\"OptionID\":\"2\"") && sent.contains("\"BookID\":\"7\""));
		assertEquals("55", mini.getBCBUID());
		assertEquals("4好评", headerText(list, R.id.positive_nums));
		// once chosen, the tags take no more taps
		ListView negative = (ListView) inHeader(list, R.id.listview_negative);
		// performItemClick returns false when no item-click listener ran, so the negative tags no
		// longer take taps after submitting.
		assertFalse(negative.performItemClick(null, 0, 0));

		// back hands the book with its new count to the detail screen
		mini.onBackPressed();
		// HighCount 4 matches the count shown after submitting, and extra_second false because the
		// book was not recommended here.
		Intent result = shadowOf(mini).getResultIntent();
		assertEquals(4, ((Book) result.getSerializableExtra("extra")).getHighCount());
		assertFalse(result.getBooleanExtra("extra_second", true));
	}

	@Test
	public void aWrittenMiniCommentCanRecommendTheBook() {
		BookMiniCommentActivity mini = openMiniComments();
		mini.findViewById(R.id.LLayout_BookMiniComment).performClick();
		// Runs the looper so the comment dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.editText_takebookComment);
		// Sending with empty text only shows a toast.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("图书短评不能为空!", ShadowToast.getTextOfLatestToast());
		edit.setText("值得一读");
		// Four characters typed leave 136, so the limit is 140 (140 - 4 = 136).
		assertEquals("还可以输出 136 个字", ((TextView) dialog.findViewById(R.id.txtnums_left)).getText().toString());
		// Toggling recommend makes the posted body carry "IsRecommend":"1".
		dialog.findViewById(R.id.txt_isrecommend).performClick();
		api.answer("api/FM_BookAssess/AddBookAssessCommentary", "{\"Code\":\"10000\",\"ID\":\"56\",\"Score\":0}");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String sent = api.last("api/FM_BookAssess/AddBookAssessCommentary").body;
		assertTrue(sent, sent.contains("\"IsRecommend\":\"1\"") && sent.contains("值得一读"));
		assertTrue(mini.isRecommend());
		// After a successful post, the write bar is hidden and the dialog dismissed.
		assertEquals(View.GONE, mini.findViewById(R.id.LLayout_BookMiniComment).getVisibility());
		assertFalse(dialog.isShowing());
	}

	private BookDetailActivity openDetail() {
		// Waits only until the info request is recorded, then settles, so its answer is bound
		// before the test reads the view.
		api.answer("api/FM_Book/NewGetBookInfo", "{\"IsRecommend\":0,\"Book\":" + book("7", "三体") + "}");
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, with(BookDetailActivity.class, aBook())).setup().get();
		Api.idleUntil(asked("api/FM_Book/NewGetBookInfo"));
		settle();
		return detail;
	}

	@Test
	public void recommendingTheBookNeedsTextOfAtMost150AndMarksTheDetail() {
		BookDetailActivity detail = openDetail();
		assertEquals("推荐本书", text(detail, R.id.recommend));
		detail.findViewById(R.id.recommend).performClick();
		// Started for a result; its intent builds the recommend screen, and the result is fed back
		// by hand at the end.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		final UserRecommendBookActivity recommend = Robolectric.buildActivity(UserRecommendBookActivity.class, started.intent).setup().get();
		// Finishing with no text only shows a toast.
		recommend.findViewById(R.id.finish).performClick();
		assertEquals("推荐语不能为空", ShadowToast.getTextOfLatestToast());
		EditText comment = (EditText) recommend.findViewById(R.id.comment);
		// 160 characters are typed; the field keeps 150, and the prompt shows 0 left (150 - 150).
		comment.setText(repeat("好", 160).replace(",", ""));
		assertEquals(150, comment.getText().length());
		assertEquals("0", text(recommend, R.id.comment_prompt));
		recommend.findViewById(R.id.finish).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return recommend.isFinishing();
			}
		});
		String sent = api.last("api/FM_BookAssess/FM_UserRecommendBooks_Insert").body;
		assertTrue(sent, sent.contains("\"BookID\":\"7\"") && sent.contains("\"Fromuid\":\"tok\""));
		assertEquals(Activity.RESULT_OK, shadowOf(recommend).getResultCode());
		// Built activities are not linked, so the recommend screen's result is delivered to the
		// detail screen with receiveResult.
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recommend).getResultIntent());
		assertEquals("已推荐", text(detail, R.id.recommend));
	}

	@Test
	public void comparingPricesOpensJdThroughKeplerAndOtherSellersInTheWebPage() {
		// Two seller rows: the first is expected to open its URL with ACTION_VIEW, the second in
		// PriceWebActivity.
		api.answer("api/FM_Book/GetBookPriceSource", "[{\"Source\":\"京东\",\"Price\":\"20.10\",\"Url\":\"http://item.jd.example/1.html\"},"
				+ "{\"Source\":\"当当\",\"Price\":\"21.00\",\"Url\":\"http://product.dangdang.example/2.html\"}]");
		final ComparePriceActivity compare = Robolectric.buildActivity(ComparePriceActivity.class, with(ComparePriceActivity.class, aBook())).setup().get();
		final ListView tariff = (ListView) compare.findViewById(R.id.tariff);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tariff.getAdapter().getCount() == 2;
			}
		});
		// The query carries the token from setUp and the start of the ISBN.
		assertTrue(api.last("api/FM_Book/GetBookPriceSource").query.contains("token=tok&datetime_deprecated=121343423&ISBN=9787"));
		// With rows present, the statement shows and the empty notice is hidden.
		assertEquals(View.VISIBLE, compare.findViewById(R.id.statement).getVisibility());
		assertEquals(View.GONE, compare.findViewById(R.id.statement_empty).getVisibility());
		tariff.performItemClick(tariff.getAdapter().getView(0, null, tariff), 0, 0);
		Intent jd = shadowOf(compare).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, jd.getAction());
		assertEquals("http://item.jd.example/1.html", jd.getDataString());
		tariff.performItemClick(tariff.getAdapter().getView(1, null, tariff), 1, 1);
		Intent web = shadowOf(compare).getNextStartedActivity();
		assertEquals(PriceWebActivity.class.getName(), web.getComponent().getClassName());
		PriceWebActivity page = Robolectric.buildActivity(PriceWebActivity.class, web).setup().get();
		// ShadowWebView records the last URL loaded, here the second seller's.
		assertEquals("http://product.dangdang.example/2.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void digestImagesOpenFullScreenAtTheTappedOneAndStopAtTheirCount() {
		String images = "[{\"ImageUrl\":\"http://img.example/1.jpg\"},{\"ImageUrl\":\"http://img.example/2.jpg\"},"
				+ "{\"ImageUrl\":\"http://img.example/3.jpg\"},{\"ImageUrl\":\"http://img.example/4.jpg\"}]";
		api.answer("api/FM_Userbook/NewGetBookDigestImages", "{\"ImageCount\":\"4\",\"Images\":" + images + "}");
		final MoreBookPreViewActivity preview = Robolectric.buildActivity(MoreBookPreViewActivity.class, with(MoreBookPreViewActivity.class, aBook())).setup().get();
		final PullToRefreshHeaderGridView ptr = (PullToRefreshHeaderGridView) preview.findViewById(R.id.gridview);
		final GridView grid = ptr.getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts one full row of header cells before the four images, so the
				// total is numColumns + 4; with 3 columns that is 7.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == grid.getNumColumns() + 4;
			}
		});
		// The first window asks for rows 1 to 18.
		assertTrue(api.last("api/FM_Userbook/NewGetBookDigestImages").query.contains("BeginRow=1&EndRow=18"));
		// all four are there: a pull for more asks nothing
		int asked = api.requests().size();
		preview.onPullUpToRefresh(ptr);
		settle();
		assertEquals(asked, api.requests().size());

		// Position numColumns + 1 is the cell after the header row's first one, and must open the
		// viewer at image index 1, as extra_second checks.
		grid.performItemClick(null, grid.getNumColumns() + 1, 0);
		Intent show = shadowOf(preview).getNextStartedActivity();
		assertEquals(ImageViewsShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(4, show.getStringArrayListExtra("extra").size());
		assertEquals(1, show.getIntExtra("extra_second", -1));
		ImageViewsShowActivity shower = Robolectric.buildActivity(ImageViewsShowActivity.class, show).setup().get();
		ViewPager pager = (ViewPager) shower.findViewById(R.id.ViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** Opens a list screen with the first page answered, then asks for the next with a pull and checks the row window. */
	private <T extends Activity> T twoPages(Class<T> screen, int listId, String path, String page1, final int n1, String page2, final int n2,
			String window) {
		// The first page is queued before the screen is built; the second page is queued before
		// the pull.
		api.answer(path, page1);
		T activity = Robolectric.buildActivity(screen, with(screen, aBook())).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(listId);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(ptr.getRefreshableView()).getCount() == n1;
			}
		});
		api.answer(path, page2);
		TaoshuTest.refresh(ptr, false);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(ptr.getRefreshableView()).getCount() == n1 + n2;
			}
		});
		// Wrapping the query in & makes each param match whole, so "BeginRow=6" does not match
		// inside "BeginRow=60".
		String q = "&" + api.last(path).query + "&";
		for (String param : window.split("&")) {
			assertTrue(q, q.contains("&" + param + "&"));
		}
		// a short page was the last: a pull for more asks nothing
		int asked = api.requests().size();
		TaoshuTest.refresh(ptr, false);
		settle();
		assertEquals(asked, api.requests().size());
		return activity;
	}

	/**
	 * Shelf UTID 3, owned by u9, with one book.
	 */
	static final String SHELF = "{\"UTID\":\"3\",\"TagName\":\"书架\",\"Fromuid\":\"u9\",\"Books\":[{\"Cover\":\"\"}]}";

	@Test
	public void shelvesHoldingTheBookPageByFiveAndOpenTheOwnersShelf() {
		// Pages of 5: 5 + 2 = 7 matches TagsCount 7, and the second window is rows 6 to 10.
		TheSameBookshelfActivity shelves = twoPages(TheSameBookshelfActivity.class, R.id.listView, "api/FM_UserTag/GetUserTagListbyBook_SecondEdition",
				"{\"TagsCount\":7,\"Tags\":[" + repeat(SHELF, 5) + "]}", 5, "{\"TagsCount\":7,\"Tags\":[" + repeat(SHELF, 2) + "]}", 2,
				"BeginRow=6&EndRow=10");
		// Answer for the user lookup path the row tap is expected to request.
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"UserID\":\"u9\",\"NickName\":\"读者\"}}");
		ListView list = ((PullToRefreshListView) shelves.findViewById(R.id.listView)).getRefreshableView();
		// getHeaderViewsCount() is the position of the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Api.idleUntil(asked("api/FM_UserStudy/GetUserStudy/*"));
		Intent shelf = null;
		// The shelf screen starts only after the lookup's answer arrives, so this polls up to 5 s;
		// getNextStartedActivity gives null until then.
		for (long end = System.currentTimeMillis() + 5000; shelf == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			shelf = shadowOf(shelves).getNextStartedActivity();
		}
		assertEquals(CustomBookshelfActivity.class.getName(), shelf.getComponent().getClassName());
		// The shelf passed on is the tapped row's, UTID 3.
		assertEquals("3", ((Bookshelf) shelf.getSerializableExtra("extra")).getUTID());
	}

	@Test
	public void shelfRowsReusedForAnotherShelfShowThatShelfsFollowAndBooks() {
		// Shelf 3 has one book and shelf 4 has none; neither is followed.
		api.answer("api/FM_UserTag/GetUserTagListbyBook_SecondEdition", "{\"TagsCount\":2,\"Tags\":[{\"UTID\":\"3\",\"Atten\":false,\"Books\":[{\"Cover\":\"\"}]},"
				+ "{\"UTID\":\"4\",\"Atten\":false,\"Books\":[]}]}");
		TheSameBookshelfActivity shelves = Robolectric.buildActivity(TheSameBookshelfActivity.class, with(TheSameBookshelfActivity.class, aBook())).setup().get();
		final ListView list = ((PullToRefreshListView) shelves.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 2;
			}
		});
		View row = inner(list).getView(0, null, list);
		row.findViewById(R.id.attentionState).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "书架关注成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Reusing shelf 3's followed row for shelf 4 must clear the selection and hide the first
		// book slot (INVISIBLE, since Books is empty); drawing position 0 again must show it
		// followed. This checks that state comes from each item, not from the reused view.
		row = inner(list).getView(1, row, list);
		assertFalse(row.findViewById(R.id.attentionState).isSelected());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.Book_1st).getVisibility());
		assertTrue(inner(list).getView(0, row, list).findViewById(R.id.attentionState).isSelected());
	}

	@Test
	public void photosOfTheBookPageByFive() {
		String photo = "{\"PhotoContents\":\"一页\",\"LikeCount\":\"0\"}";
		// Pages of 5: 5 + 3 = 8 matches PhotoCount "8", and the window is rows 6 to 10.
		TheBookInfoTakeActivity photos = twoPages(TheBookInfoTakeActivity.class, R.id.attentionListView, "api/BookPhotograph/GetBookPhotographList",
				"{\"PhotoCount\":\"8\",\"BookPhtotoList\":[" + repeat(photo, 5) + "]}", 5,
				"{\"PhotoCount\":\"8\",\"BookPhtotoList\":[" + repeat(photo, 3) + "]}", 3, "BeginRow=6&EndRow=10");
		// The title wraps the book name in 《》.
		assertEquals("《三体》的书拍", text(photos, R.id.title));
	}

	@Test
	public void ownersOfTheBookPageByTwentyAndOpenTheirStudy() {
		String owner = "{\"UserID\":\"u9\",\"NickName\":\"读者\",\"AttentionState\":\"0\"}";
		// Pages of 20: 20 + 3 = 23 matches StudyCount, and the window is rows 21 to 40.
		SameBookUserActivity owners = twoPages(SameBookUserActivity.class, R.id.listView, "api/UserBook/GetSameBookUser",
				"{\"StudyCount\":\"23\",\"BookStudys\":[" + repeat(owner, 20) + "]}", 20,
				"{\"StudyCount\":\"23\",\"BookStudys\":[" + repeat(owner, 3) + "]}", 3, "BeginRow=21&EndRow=40");
		ListView list = ((PullToRefreshListView) owners.findViewById(R.id.listView)).getRefreshableView();
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		assertEquals(StudyBookActivity_v2.class.getName(), shadowOf(owners).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anOwnerFollowedFromTheListStaysFollowedWhenRedrawn() {
		// Sets up a signed-in account and an attention count before following.
		PeopleTest.signedIn();
		MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy().setAttentionCount("4");
		api.answer("api/UserBook/GetSameBookUser", "{\"StudyCount\":\"1\",\"BookStudys\":[{\"UserID\":\"u9\",\"NickName\":\"读者\",\"AttentionState\":\"0\"}]}");
		SameBookUserActivity owners = Robolectric.buildActivity(SameBookUserActivity.class, with(SameBookUserActivity.class, aBook())).setup().get();
		final ListView list = ((PullToRefreshListView) owners.findViewById(R.id.listView)).getRefreshableView();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inner(list).getCount() == 1;
			}
		});
		inner(list).getView(0, null, list).findViewById(R.id.AttentionState).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "关注成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A new row drawn with no reused view still shows followed, so the follow was stored with
		// the item.
		assertTrue(inner(list).getView(0, null, list).findViewById(R.id.AttentionState).isSelected());
	}

	@Test
	public void relatedBooksOpenTheirDetail() {
		api.answer("api/UserBook/GetBookRelated", "{\"Books\":[" + book("8", "球状闪电") + "," + book("9", "流浪地球") + "]}");
		BookRelatedActivity related = Robolectric.buildActivity(BookRelatedActivity.class, with(BookRelatedActivity.class, aBook())).setup().get();
		final GridView grid = (GridView) related.findViewById(R.id.GridView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// The related request carries the book id 7.
		assertTrue(api.last("api/UserBook/GetBookRelated").query.contains("bookids=7"));
		// Position 1 is the second book, so its detail must carry 流浪地球.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(related).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("流浪地球", ((Book) open.getSerializableExtra("extra")).getBookName());
	}

	static String review(int id, String source) {
		// Source "0" is expected to show its own text as 来自:飞芒书房; source "2" is expected to fetch
		// its text by ReviewUrl and show 来自:豆瓣.
		return "{\"ReviewID\":" + id + ",\"NickName\":\"读者\",\"CreateTime\":\"2015-07-08T12:30:00\",\"Source\":\"" + source
				+ "\",\"ReviewContent\":\"短\",\"ReviewUrl\":\"http://book.douban.example/review/" + id + "/\",\"BookScore\":\"8\"}";
	}

	@Test
	public void reviewsPageByTwentyAndOpenEachWithItsText() {
		// 19 reviews of source "0" plus one of source "2" make a full page of 20; one more
		// follows, and the window is rows 21 to 40.
		BookReviewsActivity reviews = twoPages(BookReviewsActivity.class, R.id.listView, "api/BookReview/GetBookReview",
				"{\"BookReviews\":[" + repeat(review(1, "0"), 19) + "," + review(2, "2") + "]}", 20, "{\"BookReviews\":[" + review(3, "0") + "]}", 1,
				"BeginRow=21&EndRow=40");
		ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.listView)).getRefreshableView();

		// one written here shows its own text; one from Douban fetches it
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(reviews).getNextStartedActivity();
		BookReviewsInfoActivity info = Robolectric.buildActivity(BookReviewsInfoActivity.class, open).setup().get();
		assertEquals("短", text(info, R.id.ContentReview));
		assertEquals("来自:飞芒书房", text(info, R.id.Source));
		// Only the date part of CreateTime is shown.
		assertEquals("2015-07-08", text(info, R.id.CreateTime));
		// Offset 19 is the twentieth review, the one with source "2" and id 2.
		list.performItemClick(null, list.getHeaderViewsCount() + 19, 0);
		api.answer("api/BookReview/GetDetailsReview", "{\"ReviewContent\":\"很长的书评\"}");
		final BookReviewsInfoActivity douban = Robolectric.buildActivity(BookReviewsInfoActivity.class, shadowOf(reviews).getNextStartedActivity()).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(douban, R.id.ContentReview).equals("很长的书评");
			}
		});
		assertEquals("来自:豆瓣", text(douban, R.id.Source));
		// The review URL goes out URL-encoded, with ':' as %3A and '/' as %2F.
		assertTrue(api.last("api/BookReview/GetDetailsReview").query.contains("reviewurl=http%3A%2F%2Fbook.douban.example%2Freview%2F2%2F"));
	}

	@Test
	public void reviewScoresGoOutDoubledAndComeBack() {
		// a new review: 3.5 stars are sent as 7; the new review's id and the average come back
		api.answer("api/BookReview/PostUserBookReview_SecondEdition", "{\"Code\":\"10000\",\"ID\":88,\"Average\":7.5}");
		// 3.5 stars are sent doubled, as "BookScore":"7".
		final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, with(CommentActivity.class, aBook())).setup().get();
		((RatingBar) comment.findViewById(R.id.ratingbar_put)).setRating(3.5f);
		((EditText) comment.findViewById(R.id.comment)).setText("好看");
		comment.findViewById(R.id.finish).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comment.isFinishing();
			}
		});
		String sent = api.last("api/BookReview/PostUserBookReview_SecondEdition").body;
		assertTrue(sent, sent.contains("\"BookScore\":\"7\"") && sent.contains("\"ReviewContent\":\"好看\"") && sent.contains("\"BookID\":\"7\""));
		Intent posted = shadowOf(comment).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		// The result carries ID 88 and Average 7.5 from the answer.
		assertEquals(88, posted.getIntExtra("reviewID", -1));
		assertEquals(7.5, posted.getDoubleExtra("averager", 0), 0);

		// editing it: the score arrives as text on the doubled scale and goes back as an int
		Intent edit = with(DescribeActivity.class, aBook()).putExtra("prompt", "好看").putExtra("position", 2)
				.putExtra("reviewID", posted.getIntExtra("reviewID", -1)).putExtra("scores", "7");
		final DescribeActivity describe = Robolectric.buildActivity(DescribeActivity.class, edit).setup().get();
		assertEquals(3.5f, ((RatingBar) describe.findViewById(R.id.ratingbar_put)).getRating(), 0);
		assertEquals("148", text(describe, R.id.prompt));
		((EditText) describe.findViewById(R.id.comment)).setText("");
		describe.findViewById(R.id.finish).performClick();
		// Empty content is refused in a dialog, not a toast.
		assertEquals("描述内容不能为空", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		((EditText) describe.findViewById(R.id.comment)).setText("很好看");
		describe.findViewById(R.id.finish).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return describe.isFinishing();
			}
		});
		sent = api.last("api/BookReview/UpdateUserBookReview_SecondEdition").body;
		assertTrue(sent, sent.contains("\"ReviewID\":88") && sent.contains("\"BookScore\":\"7\"") && sent.contains("很好看"));
		// The edit result has code 2020, echoes position 2, and returns scores as the int 7.
		assertEquals(2020, shadowOf(describe).getResultCode());
		Intent edited = shadowOf(describe).getResultIntent();
		assertEquals("很好看", edited.getStringExtra("edit"));
		assertEquals(2, edited.getIntExtra("position", -1));
		assertEquals(7, edited.getIntExtra("scores", -1));
	}
}
