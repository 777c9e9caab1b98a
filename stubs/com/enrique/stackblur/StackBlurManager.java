// Replacement for the StackBlur library's StackBlurManager: a real blur of the bitmap (two box passes each way, a triangle kernel as in a stack blur).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {

	private final Bitmap mImage;
	private Bitmap mResult;

	public StackBlurManager(Bitmap image) {
		mImage = image;
		mResult = image;
	}

	/** Blurs the original image with the given radius; each call starts again from the original. */
	public Bitmap process(int radius) {
		int w = mImage.getWidth(), h = mImage.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		mImage.getPixels(pixels, 0, w, 0, 0, w, h);
		// Two box blurs of radius r/2 make a triangle kernel of about radius r.
		int r = Math.max(1, (radius + 1) / 2);
		for (int pass = 0; pass < 2; pass++) {
			blurRowsTransposed(pixels, temp, w, h, r);
			blurRowsTransposed(temp, pixels, h, w, r);
		}
		mResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mResult.setPixels(pixels, 0, w, 0, 0, w, h);
		return mResult;
	}

	public Bitmap returnBlurredImage() {
		return mResult;
	}

	/** Box-blurs each row of src (w by h) and writes it as a column of dst (h by w); edges repeat the border pixel. */
	private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int c = src[row + Math.max(0, Math.min(w - 1, i))];
				a += c >>> 24;
				red += (c >> 16) & 0xff;
				green += (c >> 8) & 0xff;
				blue += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
				int in = src[row + Math.min(w - 1, x + r + 1)];
				int out = src[row + Math.max(0, x - r)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				blue += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
