// Replacement for the ZBar Android SDK: a small working version in pure Java, decoding with zxing core.
package net.sourceforge.zbar;

/**
 * One decoded barcode.
 */
public class Symbol {
	private String mData;

	Symbol(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
