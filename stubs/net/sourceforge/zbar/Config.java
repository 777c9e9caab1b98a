// Replacement for the ZBar Android SDK: a small working version in pure Java, decoding with zxing core.
package net.sourceforge.zbar;

/**
 * Configuration keys for {@link ImageScanner#setConfig(int, int, int)}.
 */
public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
