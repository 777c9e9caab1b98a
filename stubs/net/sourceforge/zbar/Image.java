// Replacement for the ZBar Android SDK: a small working version in pure Java, decoding with zxing core.
package net.sourceforge.zbar;

/**
 * A camera frame. The format argument is not checked: the data is always read as "Y800", whose
 * first width*height bytes are the luminance plane, as at the start of an NV21 preview frame.
 */
public class Image {
	private int mWidth;
	private int mHeight;
	private byte[] mData;

	public Image(int width, int height, String format) {
		mWidth = width;
		mHeight = height;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	byte[] getData() {
		return mData;
	}

	int getWidth() {
		return mWidth;
	}

	int getHeight() {
		return mHeight;
	}
}
