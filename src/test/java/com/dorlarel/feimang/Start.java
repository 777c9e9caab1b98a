package com.dorlarel.feimang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apistandin.ApiStandIn;

/**
 * The start (README "Start"): runs the app from its launcher, or from -Dstart.activity (a manifest name as am start takes
 * it, e.g. .activity.LoginORRegisterActivity), with the API stand-in answering stubs/apistandin/start/PATH.json for PATH
 * and PATH/*. -Dstart.account=TOKEN saves an account first. It follows the screens opened for -Dstart.seconds of looper
 * time (default 8), prints each with its visible texts, and writes target/start.png of the last one. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		final ApiStandIn api = Api.fresh();
		System.setProperty("feimang.douban.www", api.getBaseUrl());
		System.setProperty("feimang.douban.api", api.getBaseUrl());
		final Path answers = Paths.get("stubs/apistandin/start");
		try (Stream<Path> files = Files.walk(answers)) {
			files.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
				String path = answers.relativize(p).toString().replace(File.separatorChar, '/').replaceAll("\\.json$", "");
				try {
					String json = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
					api.answer(path, json).answer(path + "/*", json);
				} catch (Exception e) {
					// The forEach lambda cannot throw checked exceptions, so read failures are
					// wrapped.
					throw new RuntimeException(e);
				}
			});
		}
		String account = System.getProperty("start.account", "");
		// With the empty default, no account is saved.
		if (account.length() > 0) {
			MyApplicationUtil.getMyFeimangAccount().setToken(account);
			MyApplicationUtil.saveMyFeimangAccount();
		}
		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("start.activity", "");
		// A leading dot is prefixed with the package, so ".activity.LoginORRegisterActivity"
		// becomes the package name plus that suffix.
		Intent intent = name.length() == 0 ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setComponent(new ComponentName(app.getPackageName(), name.startsWith(".") ? app.getPackageName() + name : name));
		// This throws NameNotFoundException for a component the manifest lacks, which stops the
		// run before anything is built.
		app.getPackageManager().getActivityInfo(intent.getComponent(), 0); // only what the manifest names, as am start

		Activity screen = null;
		// The budget is in milliseconds and is not reset per screen. The default 8 gives 8000,
		// which is at most 80 steps of 100 ms in total.
		long left = 1000L * Integer.parseInt(System.getProperty("start.seconds", "8"));
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = null;
			// The loop ends on the first newly started activity or when the budget runs out.
			// Either way the current screen is printed, and a null intent ends the outer loop.
			for (; left > 0 && intent == null; left -= 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// This real pause gives other threads wall time while looper time advances.
				Thread.sleep(20);
				intent = shadowOf(app).getNextStartedActivity();
			}
			print(screen);
		}
		View decor = screen.getWindow().getDecorView();
		// Math.max guards against a zero-sized decor view, because createBitmap rejects width or
		// height 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the last screen: " + png.getAbsolutePath());
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<String>();
		texts(screen.getWindow().getDecorView(), texts);
		System.out.println("screen " + screen.getComponentName().getShortClassName() + (screen.isFinishing() ? " (finished)" : "") + ": " + texts);
		// The latest dialog may come from an earlier screen, so only one still showing is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<String>();
			texts(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("  dialog: " + dialogTexts);
		}
	}

	private static void texts(View view, List<String> out) {
		// isShown is false if the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
