package com.dorlarel.feimang.host;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * The host's media scanner: an app targeting an SDK below 30 that hands the camera a file URI has it scanned
 * first, and no media provider answers under Robolectric; on a device the file stays reachable, here under its
 * own file URI.
 */
@Implements(MediaStore.class)
public class ShadowMediaScanner extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
