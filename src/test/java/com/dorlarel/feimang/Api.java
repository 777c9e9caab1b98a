package com.dorlarel.feimang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import apistandin.ApiStandIn;

/** The tests' API stand-in (one per sandbox, set before the app's MyHttpClient loads) and a wait on the main looper. */
public final class Api {
	private static ApiStandIn sServer;

	private Api() {
	}

	/** The stand-in, emptied of earlier answers and requests. Call it before a screen starts. */
	public static synchronized ApiStandIn fresh() {
		if (sServer == null) {
			sServer = ApiStandIn.start();
			System.setProperty("feimang.api", sServer.getBaseUrl());
			System.setProperty("feimang.feedback", sServer.getBaseUrl());
		}
		sServer.reset();
		return sServer;
	}

	/** Runs the main looper until done answers true (AsyncHttpClient answers on its own threads), at most 10 s. */
	public static void idleUntil(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
