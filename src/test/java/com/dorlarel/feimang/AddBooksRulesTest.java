/*
 * Each test signs in through AddBooksTest.start, which also hands back the ApiStandIn server whose
 * answers are set per request path before a screen is built. The tests feed generated barcode
 * frames and OCR photos into the screens and click through the UI. They wait on conditions until
 * asynchronous work has landed, then check both what the screens show and the paths, queries and
 * bodies the server recorded. Screens are built one at a time with Robolectric, and results pass
 * between them by hand through receiveResult.
 */
package com.dorlarel.feimang;

import static com.dorlarel.feimang.AddBooksTest.finishing;
import static com.dorlarel.feimang.AddBooksTest.ocrAgain;
import static com.dorlarel.feimang.AddBooksTest.ocrPhoto;
import static com.dorlarel.feimang.AddBooksTest.rows;
import static com.dorlarel.feimang.AddBooksTest.scan;
import static com.dorlarel.feimang.AddBooksTest.sheetItem;
import static com.dorlarel.feimang.AddBooksTest.start;
import static com.dorlarel.feimang.AddBooksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlarel.feimang.activity.CaptureActivity_new;
import com.dorlarel.feimang.activity.ConfirmOCRResultActivity;
import com.dorlarel.feimang.activity.ImportDoubanBooksActivity;
import com.dorlarel.feimang.activity.ManualImportActivity;
import com.dorlarel.feimang.activity.QueryImportActivity;
import com.dorlarel.feimang.activity.ScanResultsPageActivity;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_QueryImport;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

/** The rules adding books rests on: which scans count, where scanned books go, the form checks, OCR text, paging. */
@RunWith(RobolectricTestRunner.class)
public class AddBooksRulesTest {

	/**
	 * Builds a Bookshelf with only its UTID and tag name set; the scan screen's post is checked
	 * against these two values.
	 */
	static Bookshelf shelf(String utid, String name) {
		Bookshelf shelf = new Bookshelf();
		shelf.setUTID(utid);
		shelf.setTagName(name);
		return shelf;
	}

	/**
	 * Reads the message text of the most recently shown AlertDialog, which is how the form and
	 * import checks report a refusal.
	 */
	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void scanKeepsOnlyNew978IsbnsAndAtMostFifty() throws Exception {
		final ApiStandIn api = start();
		// An empty array answer means no lookup finds a book, so every accepted row ends up
		// unrecognised.
		api.answer("api/FM_Book/GetMiniBookList", "[]");
		CaptureActivity_new capture = Robolectric.buildActivity(CaptureActivity_new.class).setup().get();
		ListView list = (ListView) capture.findViewById(R.id.ListView);
		// A 13-digit code without the 978 prefix is dropped and no row is added.
		scan(capture, "6901234567892");
		assertEquals(0, list.getAdapter().getCount());
		for (int i = 0; i < 50; i++) {
			// Each 12-digit string gets its check digit from EAN13Writer, so i=0 becomes a
			// 13-digit 978 code. Scanning it twice must still add a single row, so after round i
			// the list holds i+1 rows.
			scan(capture, String.format("978%09d", i));
			scan(capture, String.format("978%09d", i));
			assertEquals(i + 1, list.getAdapter().getCount());
		}
		// A 51st distinct code is refused: the count stays at 50 and the dialog with the limit
		// message is shown instead.
		scan(capture, "978999999999");
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("您已经扫描了50本图书,请先添加至自己的书房，再扫描更多的图书!",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		final ListView rows = list;
		// Lookups finish asynchronously, so the test waits until all fifty rows carry the
		// unrecognised label before it counts requests.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 50; i++) {
					if (!"未识别".equals(((Book) rows.getAdapter().getItem(i)).getIsRepeatText())) {
						return false;
					}
				}
				return true;
			}
		});
		// Exactly 50 lookups shows that neither the repeated scans nor the refused ones reached
		// the server.
		int lookups = 0;
		for (ApiStandIn.Request request : api.requests()) {
			lookups += request.path.equals("api/FM_Book/GetMiniBookList") ? 1 : 0;
		}
		assertEquals(50, lookups);
	}

	@Test
	public void scanIntoAShelfPostsTheRecognisedBooksThere() throws Exception {
		ApiStandIn api = start();
		// A single match with IsRepeat "0" makes this scan's row recognised.
		api.answer("api/FM_Book/GetMiniBookList", "[{\"BookID\":\"11\",\"BookName\":\"三体\",\"ISBN\":\"9787536692930\",\"IsRepeat\":\"0\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity_new.class).putExtra("extra", shelf("7", "文学"));
		CaptureActivity_new capture = Robolectric.buildActivity(CaptureActivity_new.class, intent).setup().get();
		final ListView list = (ListView) capture.findViewById(R.id.ListView);
		scan(capture, "9787536692930");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "√ 识别".equals(((Book) list.getAdapter().getItem(0)).getIsRepeatText());
			}
		});
		// Swapping the answer before the second scan makes that ISBN unrecognised; both waits read
		// item 0, so the newest row sits at the top.
		api.answer("api/FM_Book/GetMiniBookList", "[]");
		scan(capture, "9787020090006");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未识别".equals(((Book) list.getAdapter().getItem(0)).getIsRepeatText());
			}
		});
		// With a shelf passed in "extra", adding posts straight away instead of opening the
		// results page, so no activity is started.
		capture.findViewById(R.id.add_study).performClick();
		waitFor(finishing(capture));
		assertNull(shadowOf(capture).getNextStartedActivity());
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		// The given shelf goes into the book's Tags with its UTID repeated as TagID, and the
		// unrecognised ISBN is left out of the post.
		assertTrue(body, body.contains("\"BookID\":\"11\"") && body.contains("\"Tags\":[{\"TagName\":\"文学\",\"UTID\":\"7\",\"TagID\":\"7\"}]"));
		assertFalse(body, body.contains("9787020090006"));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
	}

	@Test
	public void oneIsbnWithSeveralBooksGoesToTheResultsWhichLeaveOutUnrecognised() throws Exception {
		final ApiStandIn api = start();
		// Two books answered for a single ISBN give one row marked with the several-books label
		// rather than the recognised one.
		api.answer("api/FM_Book/GetMiniBookList", "[{\"BookID\":\"41\",\"BookName\":\"上册\",\"IsRepeat\":\"0\"},{\"BookID\":\"42\",\"BookName\":\"下册\",\"IsRepeat\":\"0\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity_new.class).putExtra("extra", shelf("7", "文学"));
		CaptureActivity_new capture = Robolectric.buildActivity(CaptureActivity_new.class, intent).setup().get();
		final ListView list = (ListView) capture.findViewById(R.id.ListView);
		scan(capture, "9787536692930");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "一号多书".equals(((Book) list.getAdapter().getItem(0)).getIsRepeatText());
			}
		});
		api.answer("api/FM_Book/GetMiniBookList", "[]");
		scan(capture, "9787020090006");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未识别".equals(((Book) list.getAdapter().getItem(0)).getIsRepeatText());
			}
		});
		// Even with a shelf given, a several-books row sends the user to the results page. The
		// list passed in "extra" has three entries: both books of the shared ISBN plus the
		// unrecognised one.
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(3, ((ArrayList<?>) toResults.getSerializableExtra("extra")).size());

		ScanResultsPageActivity results = Robolectric.buildActivity(ScanResultsPageActivity.class, toResults).setup().get();
		// The count line reads 3 scanned, 2 recognised and 1 not, so the two books of one ISBN are
		// counted separately.
		assertEquals("共扫描3本书，其中2本已识别，1本未识别", ((TextView) results.findViewById(R.id.count)).getText().toString());
		results.findViewById(R.id.complete).performClick();
		waitFor(finishing(results));
		// Completing on the results page posts both books and again drops the unrecognised ISBN.
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		assertTrue(body, body.contains("\"BookID\":\"41\"") && body.contains("\"BookID\":\"42\"") && !body.contains("9787020090006"));
		assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
	}

	@Test
	public void catalogueOcrPutsEachLineOnItsOwnLineAndAnEmptyReadIsRefused() throws Exception {
		start();
		ManualImportActivity manual = Robolectric.buildActivity(ManualImportActivity.class).setup().get();
		// The catalogue OCR button opens the action sheet, and choosing its photo item starts the
		// OCR screen for a result.
		manual.findViewById(R.id.btn_OCR_cn).performClick();
		sheetItem("拍照");
		Intent toOcr = shadowOf(manual).getNextStartedActivityForResult().intent;
		ConfirmOCRResultActivity ocr = ocrPhoto(toOcr, "CHAPTER ONE", "CHAPTER TWO");
		EditText text = (EditText) ocr.findViewById(R.id.scanResult);
		// Each line the OCR read is followed by a newline, so two lines give two
		// newline-terminated lines.
		assertEquals("CHAPTER ONE\nCHAPTER TWO\n", text.getText().toString());
		ocr.findViewById(R.id.continueOcr).performClick();
		sheetItem("拍照");
		// With no lines the photo is plain grey, the OCR reads nothing and a toast refuses it; the
		// final value shows the text was left as it was.
		ocrAgain(ocr);
		assertEquals("识别结果为空", ShadowToast.getTextOfLatestToast());
		ocr.findViewById(R.id.continueOcr).performClick();
		sheetItem("拍照");
		// A later read is appended after a blank line, which is where the double newline before
		// the third line in the catalogue comes from.
		ocrAgain(ocr, "CHAPTER THREE");
		ocr.findViewById(R.id.finish).performClick();
		// Handing the OCR screen's result intent back to the manual form is what fills its
		// catalogue field.
		shadowOf(manual).receiveResult(toOcr, Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
		assertEquals("CHAPTER ONE\nCHAPTER TWO\n\nCHAPTER THREE\n", ((EditText) manual.findViewById(R.id.Catalog)).getText().toString());
	}

	@Test
	public void aNewBookNeedsItsNameAndACover() throws Exception {
		ApiStandIn api = start();
		ManualImportActivity manual = Robolectric.buildActivity(ManualImportActivity.class).setup().get();
		// Completing an empty form is stopped by the name check first.
		manual.findViewById(R.id.compete).performClick();
		assertEquals("书名不能为空", alertMessage());
		((EditText) manual.findViewById(R.id.BookName)).setText("读书笔记");
		((EditText) manual.findViewById(R.id.Author)).setText("张三");
		((EditText) manual.findViewById(R.id.Publisher)).setText("人民出版社");
		((EditText) manual.findViewById(R.id.PubDate)).setText("2015-1");
		// With name, author, publisher and date filled but no cover picked, the cover check stops
		// it next.
		manual.findViewById(R.id.compete).performClick();
		assertEquals("图书封面不能为空", alertMessage());
		// Neither refused attempt sent any request.
		assertTrue(api.requests().isEmpty());
	}

	@Test
	public void completingAsksWhenNothingChangedAndPostsAFirstCompletion() throws Exception {
		final ApiStandIn api = start();
		// The completion lookup is answered with an empty object, so the form is filled from the
		// Book passed as "extra_second"; the test waits for that.
		api.answer("api/FM_Book/GetPerfectBook", "{}");
		Book book = new Book();
		book.setBookID("31");
		book.setBookName("边城");
		book.setCover("http://img.example/b.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualImportActivity.class).putExtra("extra_second", book);
		ManualImportActivity edit = Robolectric.buildActivity(ManualImportActivity.class, intent).setup().get();
		final EditText name = (EditText) edit.findViewById(R.id.BookName);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "边城".equals(name.getText().toString());
			}
		});
		// Completing with no field changed only raises the confirm alert.
		edit.findViewById(R.id.compete).performClick();
		assertEquals("您没有对本书资料做任何修改，是否需要继续修改？", alertMessage());
		((EditText) edit.findViewById(R.id.Author)).setText("沈从文");
		edit.findViewById(R.id.compete).performClick();
		waitFor(finishing(edit));
		// After the author change, this first completion goes to PostPerfectBook and not
		// PerfectBookUpdate. PerfectBookUpdate is the call used when the lookup returns an
		// existing completion, as in completeABookFromMyCompletedList.
		assertTrue(api.last("api/FM_Book/PostPerfectBook").body.contains("\"Author\":\"沈从文\""));
		assertNull(api.last("api/FM_Book/PerfectBookUpdate"));
	}

	/** A full page (30) of the book search's answer, of 45 books found. */
	private static String fullPage() {
		// A page of 30 rows against a Total of 45 leaves more to load, so the list offers a next
		// page; the ids run from 0 to 29.
		StringBuilder page = new StringBuilder("{\"Total\":\"45\",\"MiniBookEntity\":[");
		for (int i = 0; i < 30; i++) {
			page.append(i == 0 ? "" : ",").append("{\"BookID\":\"").append(i).append("\",\"BookName\":\"书").append(i).append("\"}");
		}
		return page.append("]}").toString();
	}

	@Test
	public void searchRefusesEmptyInputPagesOnAndSearchesByFields() throws Exception {
		ApiStandIn api = start();
		String page = fullPage();
		api.answer("api/FM_Search/ESSearchBook", page);
		QueryImportActivity query = Robolectric.buildActivity(QueryImportActivity.class).setup().get();
		// An empty box is refused with a toast and sends no request.
		query.findViewById(R.id.searchButton).performClick();
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertTrue(api.requests().isEmpty());

		((EditText) query.findViewById(R.id.searchEditText)).setText("书");
		query.findViewById(R.id.searchButton).performClick();
		ListView list = ((PullToRefreshListView) query.findViewById(R.id.listview)).getRefreshableView();
		waitFor(rows(list, 30));
		api.answer("api/FM_Search/ESSearchBook", "{\"Total\":\"45\",\"MiniBookEntity\":[{\"BookID\":\"99\",\"BookName\":\"末本\"}]}");
		// Scrolling to the end asks for page 1 of the same keyword, and its one-row answer brings
		// the list to 31 rows.
		query.onLastItemVisible();
		waitFor(rows(list, 31));
		// The keyword is the percent-encoded UTF-8 form of the typed text.
		assertTrue(api.last("api/FM_Search/ESSearchBook").query.startsWith("keyword=%E4%B9%A6&page=1"));

		query.findViewById(R.id.navbtn_advancedsearch).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View form = popup.getContentView();
		((EditText) form.findViewById(R.id.edit_bookname)).setText("");
		// Emptying the name leaves every advanced field empty, and that is refused with a toast.
		form.findViewById(R.id.btn_Query).performClick();
		assertEquals("无效的输入,请输入相关信息之后在进行查询", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edit_ISBN)).setText("9787536692930");
		api.answer("api/FM_search/AccurateSearchBookEntity", page);
		form.findViewById(R.id.btn_Query).performClick();
		waitFor(AddBooksTest.requested(api, "api/FM_search/AccurateSearchBookEntity"));
		waitFor(rows(list, 30));
		// The advanced query sends all five fields as a JSON keyword, empty ones included,
		// starting at page 0.
		String advanced = URLDecoder.decode(api.last("api/FM_search/AccurateSearchBookEntity").query, "UTF-8");
		assertTrue(advanced, advanced.startsWith("keyword={\"ISBN\":\"9787536692930\",\"BookName\":\"\",\"Author\":\"\",\"Publisher\":\"\",\"PubDate\":\"\"}&page=0"));
		// scrolling to the end pages the advanced search on
		query.onLastItemVisible();
		// The same 30-row page answered again doubles the list to 60.
		waitFor(rows(list, 60));
		assertTrue(api.last("api/FM_search/AccurateSearchBookEntity").query.contains("&page=1"));
	}

	@Test
	public void aSecondSearchFromTheKeyboardReplacesTheFirstAndPagesOnItself() throws Exception {
		ApiStandIn api = start();
		String page = fullPage();
		api.answer("api/FM_Search/ESSearchBook", page);
		QueryImportActivity query = Robolectric.buildActivity(QueryImportActivity.class).setup().get();
		EditText box = (EditText) query.findViewById(R.id.searchEditText);
		ListView list = ((PullToRefreshListView) query.findViewById(R.id.listview)).getRefreshableView();
		box.setText("书");
		// Submitting from the keyboard's search action runs the same search as the button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(rows(list, 30));
		// Prefixing every id with "s" marks the second search's rows, so its last row reads "s29".
		api.answer("api/FM_Search/ESSearchBook", page.replace("\"BookID\":\"", "\"BookID\":\"s"));
		box.setText("诗");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Reads the wrapped adapter's own list through the HeaderViewListAdapter, where the header
		// and footer views do not appear.
		final ArrayList<Book> books = ((BaseAdapter_QueryImport) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getArrayList();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return books.get(books.size() - 1).getBookID().equals("s29");
			}
		});
		// Still 30 rows after the second search: its answer replaced the first page rather than
		// being appended, and the new keyword restarts at page 0.
		assertEquals(30, books.size());
		assertTrue(api.last("api/FM_Search/ESSearchBook").query.startsWith("keyword=%E8%AF%97&page=0"));
		query.onLastItemVisible();
		waitFor(rows(list, 60));
		// Paging continues with the second keyword, not the first.
		assertTrue(api.last("api/FM_Search/ESSearchBook").query.startsWith("keyword=%E8%AF%97&page=1"));
	}

	@Test
	public void shelfPickerCreatesAShelfButNotOneNamedLikeTheBuiltIns() throws Exception {
		ApiStandIn api = start();
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"5\",\"TagName\":\"小说\",\"TagCount\":\"3\"}]");
		SelectMultiShelfActivity shelves = Robolectric.buildActivity(SelectMultiShelfActivity.class).setup().get();
		waitFor(rows((ListView) shelves.findViewById(R.id.myBookTags), 1));
		TextView finish = (TextView) shelves.findViewById(R.id.finish);
		// Finishing with no shelf ticked reveals the create-shelf box.
		finish.performClick();
		assertEquals(View.VISIBLE, shelves.findViewById(R.id.create).getVisibility());
		EditText name = (EditText) shelves.findViewById(R.id.createbookshelf);
		// A name containing one of the built-in shelf words is refused with a toast.
		name.setText("全部好书");
		finish.performClick();
		assertEquals("书架名称不能包含'全部','待分类','推荐'等字符！", ShadowToast.getTextOfLatestToast());
		name.setText("散文");
		finish.performClick();
		// A plain name is posted to AddUserTag asynchronously, so the test waits for that request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_UserTag/AddUserTag") != null;
			}
		});
		assertTrue(api.last("api/FM_UserTag/AddUserTag").body.contains("\"TagName\":\"散文\""));
	}

	@Test
	public void doubanImportPagesThroughAndSkipsTheStatusesTurnedOff() throws Exception {
		final ApiStandIn api = start();
		// Points the Douban client at the test server through this system property.
		System.setProperty("feimang.douban.api", api.getBaseUrl());
		// The first page claims 150 entries, more than one page of 100, so a second page has to be
		// fetched.
		api.answer("v2/book/user/db42/collections", "{\"start\":0,\"total\":150,\"collections\":["
				+ "{\"status\":\"read\",\"book\":{\"isbn13\":\"9787536692930\"}}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportDoubanBooksActivity.class).putExtra("extra", "db42");
		ImportDoubanBooksActivity douban = Robolectric.buildActivity(ImportDoubanBooksActivity.class, intent).setup().get();
		// Clicking the three status toggles turns them all off; the refusal below depends on that.
		douban.findViewById(R.id.read_want).performClick();
		douban.findViewById(R.id.read_complete).performClick();
		douban.findViewById(R.id.read_doing).performClick();
		douban.findViewById(R.id.Import).performClick();
		// With no status on, importing is refused with an alert, no progress dialog is left
		// showing and the button stays clickable.
		assertEquals("请选择要导入的图书", alertMessage());
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		assertTrue(douban.findViewById(R.id.Import).isClickable());

		// Turning two of the statuses back on leaves only the wish status off.
		douban.findViewById(R.id.read_complete).performClick();
		douban.findViewById(R.id.read_doing).performClick();
		douban.findViewById(R.id.Import).performClick();
		// Waits until the first page has been requested, then pauses so that request is served
		// before the answer is swapped for the second page.
		while (api.last("v2/book/user/db42/collections") == null) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		api.answer("v2/book/user/db42/collections", "{\"start\":100,\"total\":150,\"collections\":["
				+ "{\"status\":\"wish\",\"book\":{\"isbn13\":\"9787020090006\"}},"
				+ "{\"status\":\"reading\",\"book\":{\"isbn10\":\"7532731078\"}}]}");
		waitFor(finishing(douban));
		// The second request starts at 100 with a count of 100.
		assertTrue(api.last("v2/book/user/db42/collections").query.contains("start=100&count=100"));
		String body = api.last("api/FM_UserBook/ImportDoubanBooks").body;
		// The wish entry is skipped. The reading entry has only an isbn10, which is sent as it is,
		// after the read entry's isbn13.
		assertTrue(body, body.contains("\"isbns\":[\"9787536692930\",\"7532731078\"]"));
	}
}
