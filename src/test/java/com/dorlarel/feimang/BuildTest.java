package com.dorlarel.feimang;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
	@Test
	public void launcherAndResourcesComeFromTheBuild() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("飞芒", app.getString(R.string.app_name));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		assertEquals("com.dorlarel.feimang.activity.AdvertisingActivity", launcher.activityInfo.name);
	}
}
