package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlarel.feimang.activity.CaptureActivity;
import com.dorlarel.feimang.activity.CaptureActivity_new;
import com.mining.app.zxing.camera.CameraManager;
import com.dorlarel.feimang.activity.ConfirmOCRImgActivity;
import com.dorlarel.feimang.activity.ConfirmOCRResultActivity;
import com.dorlarel.feimang.activity.ManualImportActivity;
import com.dorlarel.feimang.activity.QueryImportActivity;
import com.dorlarel.feimang.activity.ScanResultsPageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorlarel.feimang.activity.SelectMultiShelfActivity;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddBooksTest {

	/** An NV21 preview frame (640x480, the shadow camera's preview size) holding an EAN-13 barcode. */
	static byte[] frame(String ean) {
		int w = 640, h = 480;
		byte[] data = new byte[w * h * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		Arrays.fill(data, w * h, data.length, (byte) 128);
		BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					data[(y + 160) * w + x + 120] = 0;
				}
			}
		}
		return data;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void scan(Activity capture, String ean) throws Exception {
		Camera.PreviewCallback cb = (Camera.PreviewCallback) field(capture, "previewCb");
		cb.onPreviewFrame(frame(ean), (Camera) field(capture, "mCamera"));
	}

	/** The beep: Robolectric's MediaPlayer plays any source for 100 ms. */
	static void login() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
	}

	@Test
	public void scanIsbnThenChooseShelfAndPost() throws Exception {
		final ApiStandIn api = Api.fresh();
		login();
		api.answer("api/FM_Book/GetMiniBookList", "[{\"BookID\":\"11\",\"BookName\":\"三体\",\"ISBN\":\"9787536692930\",\"IsRepeat\":\"0\",\"UserBookStatus\":\"1\",\"Seq\":\"0\"}]");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"5\",\"TagName\":\"小说\",\"TagCount\":\"3\"}]");
		final CaptureActivity_new capture = Robolectric.buildActivity(CaptureActivity_new.class).setup().get();
		scan(capture, "9787536692930");
		final ListView list = (ListView) capture.findViewById(R.id.ListView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && "三体".equals(((com.dorlarel.feimang.bean.Book) list.getAdapter().getItem(0)).getBookName());
			}
		});
		assertTrue(api.last("api/FM_Book/GetMiniBookList").query.contains("isbn=9787536692930"));
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultsPageActivity.class.getName(), toResults.getComponent().getClassName());

		ScanResultsPageActivity results = Robolectric.buildActivity(ScanResultsPageActivity.class, toResults).setup().get();
		results.findViewById(R.id.selectall).performClick();
		results.findViewById(R.id.chooseshelfforallbooks).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult toShelves = shadowOf(results).getNextStartedActivityForResult();
		final SelectMultiShelfActivity shelves = Robolectric.buildActivity(SelectMultiShelfActivity.class, toShelves.intent).setup().get();
		final ListView tags = (ListView) shelves.findViewById(R.id.myBookTags);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter() != null && tags.getAdapter().getCount() == 1;
			}
		});
		shadowOf(tags).performItemClick(0);
		shelves.findViewById(R.id.finish).performClick();
		assertTrue(shelves.isFinishing());
		shadowOf(results).receiveResult(toShelves.intent, Activity.RESULT_OK, shadowOf(shelves).getResultIntent());
		results.findViewById(R.id.complete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_JPush/TagAddBookPush_SecondEdition") != null;
			}
		});
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		assertTrue(body, body.contains("\"BookID\":\"11\"") && body.contains("\"UTID\":\"5\""));
		assertNotNull(api.last("api/FM_JPush/UserAddBookPush_SecondEdition"));
	}

	@Test
	public void oldZxingCaptureDecodesFrameAndOpensResults() throws Exception {
		final ApiStandIn api = Api.fresh();
		login();
		api.answer("api/FM_Book/GetMinBookInfo", "{\"BookID\":\"12\",\"BookName\":\"围城\",\"ISBN\":\"9787020090006\",\"IsRepeat\":\"0\"}");
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.preview_view);
		capture.surfaceCreated(surface.getHolder());
		Camera camera = (Camera) field(CameraManager.get(), "mCamera");
		shadowOf(camera).invokePreviewCallback(frame("9787020090006"));
		final ListView list = (ListView) capture.findViewById(R.id.ListView);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertTrue(api.last("api/FM_Book/GetMinBookInfo").query.contains("isbn=9787020090006"));
		capture.findViewById(R.id.add_study).performClick();
		Intent toResults = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(ScanResultsPageActivity.class.getName(), toResults.getComponent().getClassName());
	}

	@Test
	public void searchBookChooseShelfAndPost() throws Exception {
		final ApiStandIn api = Api.fresh();
		login();
		api.answer("api/FM_Search/ESSearchBook", "{\"Total\":\"1\",\"MiniBookEntity\":[{\"BookID\":\"21\",\"BookName\":\"活着\",\"Author\":\"余华\",\"IsRepeat\":\"0\"}]}");
		api.answer("api/FM_UserBook/GetUserTags", "[{\"UTID\":\"5\",\"TagName\":\"小说\",\"TagCount\":\"3\"}]");
		final QueryImportActivity query = Robolectric.buildActivity(QueryImportActivity.class).setup().get();
		((EditText) query.findViewById(R.id.searchEditText)).setText("活着");
		query.findViewById(R.id.searchButton).performClick();
		final PullToRefreshListView list = (PullToRefreshListView) query.findViewById(R.id.listview);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getAdapter().getCount() > 2;
			}
		});
		String q = java.net.URLDecoder.decode(api.last("api/FM_Search/ESSearchBook").query, "UTF-8");
		assertTrue(q, q.contains("keyword=活着&page=0"));
		ListAdapter rows = list.getRefreshableView().getAdapter();
		View row = rows.getView(list.getRefreshableView().getHeaderViewsCount(), null, list.getRefreshableView());
		row.findViewById(R.id.getView_Addshelf).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult toShelves = shadowOf(query).getNextStartedActivityForResult();
		final SelectMultiShelfActivity shelves = Robolectric.buildActivity(SelectMultiShelfActivity.class, toShelves.intent).setup().get();
		final ListView tags = (ListView) shelves.findViewById(R.id.myBookTags);
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter() != null && tags.getAdapter().getCount() == 1;
			}
		});
		shadowOf(tags).performItemClick(0);
		shelves.findViewById(R.id.finish).performClick();
		shadowOf(query).receiveResult(toShelves.intent, Activity.RESULT_OK, shadowOf(shelves).getResultIntent());
		query.findViewById(R.id.complete_btn).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return query.isFinishing();
			}
		});
		String body = api.last("api/FM_UserBook/PostUserBooks_SecondEdition").body;
		assertTrue(body, body.contains("\"BookID\":\"21\"") && body.contains("\"UTID\":\"5\""));
	}

	/** Clicks the item of the latest ActionSheetDialog that reads text. */
	static void sheetItem(String text) {
		View content = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		ViewGroup items = (ViewGroup) content;
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no sheet item " + text);
	}

	/** Writes a photo (JPEG) to file: black text on white, or plain grey when text is null. */
	static void photo(File file, String text) throws Exception {
		Bitmap bm = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(text == null ? Color.GRAY : Color.WHITE);
		if (text != null) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setTextSize(44);
			p.setAntiAlias(true);
			c.drawText(text, (900 - p.measureText(text)) / 2, 165, p);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addBookByHandWithCoverAndOcrSummary() throws Exception {
		final ApiStandIn api = Api.fresh();
		login();
		api.answer("api/FM_Comm/UserBookCoverUpload", "{\"Error\":\"0\",\"Image\":\"http://img.example/c.jpg\",\"Imgflg\":\"1\"}");
		final ManualImportActivity manual = Robolectric.buildActivity(ManualImportActivity.class).setup().get();
		((EditText) manual.findViewById(R.id.BookName)).setText("读书笔记");
		((EditText) manual.findViewById(R.id.Author)).setText("张三");
		((EditText) manual.findViewById(R.id.Publisher)).setText("人民出版社");
		((EditText) manual.findViewById(R.id.PubDate)).setText("2015-1");
		// cover: camera, then the crop
		manual.findViewById(R.id.camera).performClick();
		sheetItem("拍照");
		Intent shot = shadowOf(manual).getNextStartedActivityForResult().intent;
		photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
		shadowOf(manual).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(manual).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(manual).receiveResult(crop, Activity.RESULT_OK, null);
		// summary: OCR of a photo
		manual.findViewById(R.id.btn_OCR_sn).performClick();
		sheetItem("拍照");
		Intent toOcr = shadowOf(manual).getNextStartedActivityForResult().intent;
		ConfirmOCRResultActivity ocr = Robolectric.buildActivity(ConfirmOCRResultActivity.class, toOcr).setup().get();
		Intent ocrShot = shadowOf(ocr).getNextStartedActivityForResult().intent;
		photo(new File(((Uri) ocrShot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "READING MAKES A FULL MAN");
		shadowOf(ocr).receiveResult(ocrShot, Activity.RESULT_OK, null);
		Intent toCrop = shadowOf(ocr).getNextStartedActivityForResult().intent;
		final ConfirmOCRImgActivity cropper = Robolectric.buildActivity(ConfirmOCRImgActivity.class, toCrop).setup().get();
		cropper.findViewById(R.id.start).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cropper.isFinishing();
			}
		});
		shadowOf(ocr).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		ocr.findViewById(R.id.finish).performClick();
		shadowOf(manual).receiveResult(toOcr, Activity.RESULT_OK, shadowOf(ocr).getResultIntent());
		String summary = ((EditText) manual.findViewById(R.id.Summary)).getText().toString();
		assertTrue(summary, summary.contains("READING MAKES A FULL MAN"));

		manual.findViewById(R.id.compete).performClick();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return manual.isFinishing();
			}
		});
		assertTrue(api.last("api/FM_Comm/UserBookCoverUpload").body.contains("name=\"file\""));
		String body = api.last("api/FM_Book/PostManualBook").body;
		assertTrue(body, body.contains("\"BookName\":\"读书笔记\"") && body.contains("http://img.example/c.jpg") && body.contains("READING MAKES A FULL MAN"));
	}
}
