/*
 * Robolectric tests that drive the add-book screens end to end against an ApiStandIn server:
 * scanning with the new and the old capture screen, keyword search, entry by hand with a cover and
 * OCR, completing a book, and Douban import. The static helpers here are shared with
 * AddBooksRulesTest, and start has to run first in every test to reset static state and sign in.
 * Screens are built with Robolectric and results passed between them by hand with receiveResult.
 * Frames and photos come from generated barcodes and images, and tests wait on conditions until
 * requests land before checking the recorded paths, queries and bodies.
 */
package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarel.feimang.activity.CaptureActivity;
import com.dorlarel.feimang.activity.CaptureActivity_new;
import com.dorlarel.feimang.activity.ConfirmOCRImgActivity;
import com.dorlarel.feimang.activity.ConfirmOCRResultActivity;
import com.dorlarel.feimang.activity.ImportDoubanBooksActivity;
import com.dorlarel.feimang.activity.ManualImportActivity;
import com.dorlarel.feimang.activity.QueryImportActivity;
import com.dorlarel.feimang.activity.ScanResultsPageActivity;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.activity.SettingsActivity;
import com.dorlarel.feimang.activity.UserUpdateBookActivity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.camera.CameraManager;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;

/** Jobs 17-20: adding books by scanning, searching, by hand (with OCR) and from Douban. */
@RunWith(RobolectricTestRunner.class)
public class AddBooksTest {

	/**
	 * A signed-in user, phone on silent (the scan screens' beep closes an AssetFileDescriptor, which
	 * under JDK 17 needs java.io opened to Robolectric: not in the pom's argLine), and no progress
	 * dialog left over from an earlier test's window.
	 */
	static ApiStandIn start() throws Exception {
		// The server from Api.fresh() is returned so each test can set answers and read recorded
		// requests.
		ApiStandIn api = Api.fresh();
		// The progress helper keeps its dialog in a private static field. Setting it to null
		// through reflection, with a null target as the field is static, drops one left over from
		// an earlier test.
		Field spinner = MyProgressDialogUtil.class.getDeclaredField("sProgressDialog");
		spinner.setAccessible(true);
		spinner.set(null, null);
		// This static flag on the OCR screen also outlives a test, so it is reset here.
		ConfirmOCRResultActivity.isMulujin = false;
		// Queries and bodies checked below carry this token, as in "isbn=...&token=tok",
		// "fromUID=tok" or "Token":"tok".
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		return api;
	}

	/** An NV21 camera frame (640x480, the shadow camera's preview size) showing an EAN-13 barcode. */
	static byte[] frame(String ean) {
		// NV21 is a full-size luma plane followed by half as many bytes of interleaved chroma, so
		// 640x480 needs 640*480*3/2 = 460800 bytes.
		int w = 640, h = 480;
		byte[] data = new byte[w * h * 3 / 2];
		// Luma is set to white and chroma to the neutral 128, giving a plain white frame with no
		// colour.
		Arrays.fill(data, (byte) 0xff);
		Arrays.fill(data, w * h, data.length, (byte) 128);
		// EAN13Writer draws the code 400 wide and 160 high. It computes the check digit for a
		// 12-digit string, which is why callers can pass 978 plus nine digits.
		BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					// Dark modules become black luma pixels, offset by 120 columns and 160 rows.
					// That centres the 400x160 code in the 640x480 frame: (640-400)/2 = 120 and
					// (480-160)/2 = 160.
					data[(y + 160) * w + x + 120] = 0;
				}
			}
		}
		return data;
	}

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
	 * so a field declared in a superclass is not found.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Hands a frame to CaptureActivity_new's preview callback, with its camera, as the camera does
	 * (under Robolectric the preview surface never gets a Surface, so the callback is read off the
	 * activity).
	 */
	static void scan(Activity capture, String ean) throws Exception {
		((Camera.PreviewCallback) field(capture, "previewCb")).onPreviewFrame(frame(ean), (Camera) field(capture, "mCamera"));
	}

	/**
	 * Every wait in these tests goes through Api.idleUntil, with a condition that the caller
	 * supplies.
	 */
	static void waitFor(Callable<Boolean> done) {
		Api.idleUntil(done);
	}

	/**
	 * Holds once finish() has been called on the activity, which the tests take as the sign that a
	 * post, crop or import completed.
	 */
	static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/**
	 * Holds only when every given path has at least one recorded request; with no paths it holds
	 * at once.
	 */
	static Callable<Boolean> requested(final ApiStandIn api, final String... paths) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String path : paths) {
					if (api.last(path) == null) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/**
	 * Counts only data rows by subtracting header and footer views, so a pull-to-refresh list
	 * holding 30 books matches 30.
	 */
	static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		};
	}

	/** Ticks the shelf at position in SelectMultiShelfActivity (started by from) and hands its answer back. */
	static void pickShelf(Activity from, IntentForResult toShelves, int position) {
		SelectMultiShelfActivity shelves = Robolectric.buildActivity(SelectMultiShelfActivity.class, toShelves.intent).setup().get();
		ListView tags = (ListView) shelves.findViewById(R.id.myBookTags);
		// Waits for the shelf list from GetUserTags, which is answered with one shelf in both
		// tests that use this helper.
		waitFor(rows(tags, 1));
		// Idles the main looper for a further second before ticking, so delayed main-thread work
		// runs first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(tags).performItemClick(position);
		shelves.findViewById(R.id.finish).performClick();
		// Fails the test if the finish click did not close the picker.
		assertTrue(shelves.isFinishing());
		// The picker's result intent is passed back to the caller as RESULT_OK, against the intent
		// that started it.
		shadowOf(from).receiveResult(toShelves.intent, Activity.RESULT_OK, shadowOf(shelves).getResultIntent());
	}

	/** Clicks the item of the latest ActionSheetDialog that reads text. */
	static void sheetItem(String text) {
		// Looks in the latest dialog's item container and compares only its TextView children.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
				item.performClick();
				return;
			}
		}
		// Fails the test when no item matches the text.
		throw new AssertionError("no sheet item " + text);
	}

	/** The camera writes a photo (JPEG) to its EXTRA_OUTPUT: the lines in black on white, or plain grey without lines. */
	static void photo(Intent camera, String... lines) throws Exception {
		// The image goes to the file path in the capture intent's EXTRA_OUTPUT, as a camera app
		// would write it.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Height grows by 80 pixels a line, so two lines give 900x260. With no lines the image is
		// 900x100 and grey, which the OCR reads as empty.
		BufferedImage image = new BufferedImage(900, 100 + 80 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(lines.length == 0 ? java.awt.Color.GRAY : java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(java.awt.Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 44));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < lines.length; i++) {
			// Each line is centred by its measured width, with baselines at 100, 180, 260 and so
			// on.
			g.drawString(lines[i], (900 - g.getFontMetrics().stringWidth(lines[i])) / 2, 100 + 80 * i);
		}
		g.dispose();
		// The parent folders are created first, as ImageIO cannot write into a missing directory.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
	}

	/** ConfirmOCRResultActivity (from its Intent, camera channel): one photo cropped and read; returns the screen. */
	static ConfirmOCRResultActivity ocrPhoto(Intent toOcr, String... lines) throws Exception {
		// Building the screen starts its camera request, which ocrAgain then answers.
		ConfirmOCRResultActivity ocr = Robolectric.buildActivity(ConfirmOCRResultActivity.class, toOcr).setup().get();
		ocrAgain(ocr, lines);
		return ocr;
	}

	/** One more camera photo in ConfirmOCRResultActivity, through the crop screen and the OCR. */
	static void ocrAgain(ConfirmOCRResultActivity ocr, String... lines) throws Exception {
		// The photo is written before the result is delivered, so the file exists when the screen
		// handles that result and starts the crop screen.
		Intent shot = shadowOf(ocr).getNextStartedActivityForResult().intent;
		photo(shot, lines);
		shadowOf(ocr).receiveResult(shot, Activity.RESULT_OK, null);
		Intent toCrop = shadowOf(ocr).getNextStartedActivityForResult().intent;
		// The crop screen is built from the intent that was started; clicking start ends it, and
		// its result intent is passed back once it is finishing.
		ConfirmOCRImgActivity cropper = Robolectric.buildActivity(ConfirmOCRImgActivity.class, toCrop).setup().get();
		cropper.findViewById(R.id.start).performClick();
		waitFor(finishing(cropper));
		shadowOf(ocr).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
	}

	@Test
	public void scanIsbnThenChooseShelfForAllAndPost() throws Exception {
		final ApiStandIn api = start();
		// One match with IsRepeat "0" marks the row recognised.
		api.answer("api/FM_Book/GetMiniBookList", "[{\"BookID\":\"11\",\"BookName\":\"三体\",\"ISBN\":\"9787536692930\",\"IsRepeat\":\"0\",\"UserBookStatus\":\"1\",\"Seq\":\"0\"}]");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"5\",\"TagName\":\"小说\",\"TagCount\":\"3\"}]");
		CaptureActivity_new capture = Robolectric.buildActivity(CaptureActivity_new.class).setup().get();
		View flash = capture.findViewById(R.id.flash_mode);
		// The flash button switches the camera's parameters to torch mode.
		flash.performClick();
		assertEquals("torch", ((Camera) field(capture, "mCamera")).getParameters().getFlashMode());
		scan(capture, "9787536692930");
		final ListView list = (ListView) capture.findViewById(R.id.ListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "√ 识别".equals(((com.dorlarel.feimang.bean.Book) list.getAdapter().getItem(0)).getIsRepeatText());
			}
		});
		// The lookup sends the scanned ISBN and the account token.
		assertTrue(api.last("api/FM_Book/GetMiniBookList").query.startsWith("isbn=9787536692930&token=tok"));
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultsPageActivity.class.getName(), toResults.getComponent().getClassName());

		ScanResultsPageActivity results = Robolectric.buildActivity(ScanResultsPageActivity.class, toResults).setup().get();
		// Selecting all rows and then choosing one shelf for all gives the book the shelf at
		// position 0, the one with UTID 5.
		results.findViewById(R.id.selectall).performClick();
		results.findViewById(R.id.chooseshelfforallbooks).performClick();
		pickShelf(results, shadowOf(results).getNextStartedActivityForResult(), 0);
		results.findViewById(R.id.complete).performClick();
		// Waits for both push requests; the user push must repeat the post body exactly.
		waitFor(requested(api, "api/FM_JPush/UserAddBookPush_SecondEdition", "api/FM_JPush/TagAddBookPush_SecondEdition"));
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		assertTrue(body, body.contains("\"BookID\":\"11\"") && body.contains("\"UTID\":\"5\""));
		assertEquals(body, api.last("api/FM_JPush/UserAddBookPush_SecondEdition").body);
		assertTrue(results.isFinishing());
		// The results page ends with result code 9 rather than RESULT_OK.
		assertEquals(9, shadowOf(results).getResultCode());
		// the scanner waited for the results page and passes its 9 on
		assertFalse(capture.isFinishing());
		shadowOf(capture).receiveResult(toResults, 9, null);
		assertTrue(capture.isFinishing());
		assertEquals(9, shadowOf(capture).getResultCode());
	}

	@Test
	public void scannerLetsGoOfTheCameraWhileHiddenAndScansOnReturn() throws Exception {
		ApiStandIn api = start();
		api.answer("api/FM_Book/GetMiniBookList", "[]");
		ActivityController<CaptureActivity_new> controller = Robolectric.buildActivity(CaptureActivity_new.class).setup();
		CaptureActivity_new capture = controller.get();
		ListView list = (ListView) capture.findViewById(R.id.ListView);
		scan(capture, "9787536692930");
		waitFor(requested(api, "api/FM_Book/GetMiniBookList"));
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		Camera before = (Camera) field(capture, "mCamera");
		// Pausing and stopping the scanner must release its camera.
		controller.pause().stop();
		assertTrue(shadowOf(before).isReleased());
		// back from the results page, which empties the list: scanning goes on with a camera again
		controller.restart();
		// The result arrives between restart and resume, the order in which Android returns to an
		// activity.
		shadowOf(capture).receiveResult(toResults, Activity.RESULT_CANCELED, null);
		controller.resume();
		// The camera field read after resume is open and previewing.
		Camera after = (Camera) field(capture, "mCamera");
		assertFalse(shadowOf(after).isReleased());
		assertTrue(shadowOf(after).isPreviewing());
		scan(capture, "9787020090006");
		// One row after this scan shows the earlier row was cleared.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("9787020090006", ((com.dorlarel.feimang.bean.Book) list.getAdapter().getItem(0)).getISBN());
	}

	@Test
	public void oldZxingCaptureDecodesFrameAndOpensResults() throws Exception {
		ApiStandIn api = start();
		api.answer("api/FM_Book/GetMinBookInfo", "{\"BookID\":\"12\",\"BookName\":\"围城\",\"ISBN\":\"9787020090006\",\"IsRepeat\":\"0\"}");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Calling surfaceCreated directly opens the camera through the CameraManager singleton,
		// where the test then finds it.
		capture.surfaceCreated(surface.getHolder());
		// The shadow camera passes the frame to whichever preview callback is registered.
		shadowOf((Camera) field(CameraManager.get(), "mCamera")).invokePreviewCallback(frame("9787020090006"));
		ListView list = (ListView) capture.findViewById(R.id.ListView);
		waitFor(rows(list, 1));
		// This older screen looks a book up through GetMinBookInfo, one book per ISBN.
		assertTrue(api.last("api/FM_Book/GetMinBookInfo").query.startsWith("isbn=9787020090006&token=tok"));
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultsPageActivity.class.getName(), toResults.getComponent().getClassName());
		// The one decoded book is passed to the results page in "extra".
		assertEquals(1, ((java.util.ArrayList<?>) toResults.getSerializableExtra("extra")).size());
	}

	@Test
	public void searchBookChooseItsShelfAndPost() throws Exception {
		ApiStandIn api = start();
		api.answer("api/FM_Search/ESSearchBook", "{\"Total\":\"1\",\"MiniBookEntity\":[{\"BookID\":\"21\",\"BookName\":\"活着\",\"Author\":\"余华\",\"IsRepeat\":\"0\"}]}");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"5\",\"TagName\":\"小说\",\"TagCount\":\"3\"}]");
		QueryImportActivity query = Robolectric.buildActivity(QueryImportActivity.class).setup().get();
		((EditText) query.findViewById(R.id.searchEditText)).setText("活着");
		query.findViewById(R.id.searchButton).performClick();
		ListView list = ((PullToRefreshListView) query.findViewById(R.id.listview)).getRefreshableView();
		waitFor(rows(list, 1));
		// The typed keyword is sent as it is, and the first page is page 0.
		assertTrue(java.net.URLDecoder.decode(api.last("api/FM_Search/ESSearchBook").query, "UTF-8").startsWith("keyword=活着&page=0"));
		// Builds the first data row's view straight from the adapter, past the header views, to
		// reach its add-to-shelf button.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// the picker left with no shelf chosen, then again with one
		row.findViewById(R.id.getView_Addshelf).performClick();
		shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("extra", "nullshelf"));
		row.findViewById(R.id.getView_Addshelf).performClick();
		pickShelf(query, shadowOf(query).getNextStartedActivityForResult(), 0);
		// Finishing posts the book with the chosen shelf, UTID 5, and sends the two push requests.
		query.findViewById(R.id.complete_btn).performClick();
		waitFor(requested(api, "api/FM_JPush/UserAddBookPush_SecondEdition", "api/FM_JPush/TagAddBookPush_SecondEdition"));
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		assertTrue(body, body.contains("\"BookID\":\"21\"") && body.contains("\"UTID\":\"5\""));
		assertTrue(query.isFinishing());
	}

	@Test
	public void addBookByHandWithCoverAndOcrSummary() throws Exception {
		ApiStandIn api = start();
		// The upload answer's Image URL becomes the book's Cover in the later post.
		api.answer("api/FM_Comm/UserBookCoverUpload", "{\"Error\":\"0\",\"Image\":\"http://img.example/c.jpg\",\"Imgflg\":\"1\"}");
		ManualImportActivity manual = Robolectric.buildActivity(ManualImportActivity.class).setup().get();
		((EditText) manual.findViewById(R.id.BookName)).setText("读书笔记");
		((EditText) manual.findViewById(R.id.Author)).setText("张三");
		((EditText) manual.findViewById(R.id.Publisher)).setText("人民出版社");
		((EditText) manual.findViewById(R.id.PubDate)).setText("2015-1");
		manual.findViewById(R.id.camera).performClick();
		sheetItem("拍照");
		Intent shot = shadowOf(manual).getNextStartedActivityForResult().intent;
		// A photo without lines is enough for a cover.
		photo(shot);
		shadowOf(manual).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(manual).getNextStartedActivityForResult().intent;
		// The cover photo goes to the system crop action; returning RESULT_OK with no data counts
		// as a finished crop.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(manual).receiveResult(crop, Activity.RESULT_OK, null);

		// The summary OCR button runs the same flow as the catalogue one. Unlike the catalogue, a
		// single read line lands in the summary without a trailing newline.
		manual.findViewById(R.id.btn_OCR_sn).performClick();
		sheetItem("拍照");
		Intent toOcr = shadowOf(manual).getNextStartedActivityForResult().intent;
		ConfirmOCRResultActivity ocr = ocrPhoto(toOcr, "READING MAKES A FULL MAN");
		ocr.findViewById(R.id.finish).performClick();
		shadowOf(manual).receiveResult(toOcr, Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
		assertEquals("READING MAKES A FULL MAN", ((EditText) manual.findViewById(R.id.Summary)).getText().toString());

		manual.findViewById(R.id.compete).performClick();
		waitFor(finishing(manual));
		// The cover is uploaded as a multipart field named file.
		assertTrue(api.last("api/FM_Comm/UserBookCoverUpload").body.contains("name=\"file\""));
		String body = api.last("api/FM_Book/PostManualBook").body;
		assertTrue(body, body.contains("\"BookName\":\"读书笔记\"") && body.contains("\"Cover\":\"http://img.example/c.jpg\"")
				&& body.contains("\"Summary\":\"READING MAKES A FULL MAN\"") && body.contains("\"Token\":\"tok\""));
	}

	@Test
	public void aPickedCoverIsCroppedIntoTheScreensOwnFileAndOneWithoutAFileIsRefused() throws Exception {
		start();
		// Registers PhotosTest.Media under the media authority, so it answers the picked content
		// URI with the path given in sPaths.
		Robolectric.buildContentProvider(PhotosTest.Media.class).create(MediaStore.AUTHORITY);
		ManualImportActivity manual = Robolectric.buildActivity(ManualImportActivity.class).setup().get();
		ImageView cover = (ImageView) manual.findViewById(R.id.cover);
		Drawable placeholder = cover.getDrawable();
		// A null path means the picked image has no file behind it; the screen shows a toast and
		// starts no crop.
		PhotosTest.Media.sPaths = new String[] { null };
		manual.findViewById(R.id.camera).performClick();
		sheetItem("从相册选择");
		Intent pick = shadowOf(manual).getNextStartedActivityForResult().intent;
		shadowOf(manual).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manual).getNextStartedActivityForResult());

		// The second pick resolves to a real JPEG that photo() writes into the cache folder,
		// through an intent built just to carry its path.
		PhotosTest.Media.sPaths = new String[] { new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.jpg").getPath() };
		photo(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotosTest.Media.sPaths[0]))));
		manual.findViewById(R.id.camera).performClick();
		sheetItem("从相册选择");
		pick = shadowOf(manual).getNextStartedActivityForResult().intent;
		shadowOf(manual).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(manual).getNextStartedActivityForResult().intent;
		// The crop must write to its own output, not to the picked picture's URI, so the user's
		// photo is left untouched.
		assertFalse("the crop is not written over the picked picture", crop.getData().equals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		photo(crop);
		shadowOf(manual).receiveResult(crop, Activity.RESULT_OK, null);
		// Writing the crop's output and returning OK replaces the placeholder drawable.
		assertTrue(cover.getDrawable() != placeholder);
	}

	@Test
	public void completeABookFromMyCompletedList() throws Exception {
		ApiStandIn api = start();
		api.answer("api/FM_Book/GetPerfectBookList", "{\"Books\":[{\"BookID\":\"31\",\"BookName\":\"边城\",\"Status\":\"1\",\"LastUpdateTime\":\"2016-05-01T10:00:00\"}]}");
		api.answer("api/FM_Book/GetPerfectBook", "{\"Book\":{\"BookID\":\"31\",\"BookName\":\"边城\",\"Author\":\"沈从文\",\"Cover\":\"http://img.example/b.jpg\"}}");
		UserUpdateBookActivity mine = Robolectric.buildActivity(UserUpdateBookActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
		waitFor(rows(list, 1));
		// The list asks for rows 1 to 10, with the token as fromUID.
		assertTrue(api.last("api/FM_Book/GetPerfectBookList").query.startsWith("fromUID=tok&BeginRow=1&EndRow=10"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Clicks the first data row, past the headers, which starts the edit form.
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		ManualImportActivity edit = Robolectric.buildActivity(ManualImportActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		final EditText author = (EditText) edit.findViewById(R.id.Author);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "沈从文".equals(author.getText().toString());
			}
		});
		// The form loads the completion by the book's id.
		assertTrue(api.last("api/FM_Book/GetPerfectBook").query.startsWith("fromUID=tok&bookid=31"));
		((EditText) edit.findViewById(R.id.Summary)).setText("湘西小城的故事");
		// This book already has a completion, so completing it goes to PerfectBookUpdate with the
		// token as FromUID.
		edit.findViewById(R.id.compete).performClick();
		waitFor(finishing(edit));
		String body = api.last("api/FM_Book/PerfectBookUpdate").body;
		assertTrue(body, body.contains("\"Summary\":\"湘西小城的故事\"") && body.contains("\"FromUID\":\"tok\"") && body.contains("\"BookID\":\"31\""));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void importDoubanCollectionFromSettings() throws Exception {
		ApiStandIn api = start();
		System.setProperty("feimang.douban.api", api.getBaseUrl());
		// Account type "1" with uid db42 sets up the Douban account, and the collection path below
		// contains db42.
		MyApplicationUtil.getMyFeimangAccount().setAccountType("1");
		MyApplicationUtil.getMyFeimangAccount().setUid("db42");
		api.answer("v2/book/user/db42/collections", "{\"start\":0,\"total\":2,\"collections\":["
				+ "{\"status\":\"read\",\"book_id\":\"1\",\"book\":{\"isbn10\":\"7536692935\",\"isbn13\":\"9787536692930\"}},"
				+ "{\"status\":\"wish\",\"book_id\":\"2\",\"book\":{\"isbn10\":\"7020090005\"}}]}");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.importDouban).performClick();
		ImportDoubanBooksActivity douban = Robolectric.buildActivity(ImportDoubanBooksActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// With the status toggles left as they open, both the read entry and the wish entry are
		// imported.
		douban.findViewById(R.id.Import).performClick();
		waitFor(finishing(douban));
		assertTrue(api.last("v2/book/user/db42/collections").query.contains("start=0&count=100"));
		String body = api.last("api/FM_UserBook/ImportDoubanBooks").body;
		// An entry's isbn13 is sent when it has one, otherwise its isbn10.
		assertTrue(body, body.contains("\"Token\":\"tok\"") && body.contains("[\"9787536692930\",\"7020090005\"]"));
	}
}
