package com.dorlarel.feimang.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 取得图片加载器
 */
public class RoundImageUtil {
	/**
	 * Returns the shared ImageLoader. If nothing has set it up yet, it is set up here with its
	 * disk cache in the folder cacheDir on external storage, or in the app's cache directory when
	 * external storage can't be used.
	 */
	public static ImageLoader initImageLoader(Context context, String cacheDir) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.diskCache(new UnlimitedDiskCache(StorageUtils
							.getOwnCacheDirectory(context, cacheDir)))
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
