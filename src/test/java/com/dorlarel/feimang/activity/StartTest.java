package com.dorlarel.feimang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorlarel.feimang.Api;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void savedAccountOpensMainTabsLoadsProfileAndUploadsLocation() {
		final ApiStandIn api = Api.fresh();
		api.answer("api/FM_UserStudy/GetUserStudy/*", "{\"UserStudy\":{\"NickName\":\"读书人\",\"ID\":\"7\"},\"Token\":\"tok\"}");
		api.answer("api/FM_BookPhotograph/GetBookPhotographList", "{\"BookPhtotoList\":[]}");
		MyApplicationUtil.getMyFeimangAccount().setToken("tok");
		MyApplicationUtil.saveMyFeimangAccount();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		Api.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return api.last("api/FM_Local/AddCoordinate") != null && "读书人".equals(MyApplicationUtil.getMyFeimangAccount().getNickName());
			}
		});
		assertTrue(api.last("api/FM_Local/AddCoordinate").body.contains("\"lat\":31.2"));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity_v2);
	}
}
