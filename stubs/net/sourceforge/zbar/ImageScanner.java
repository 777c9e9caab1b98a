// Replacement for the ZBar Android SDK: a small working version in pure Java, decoding with zxing core.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a greyscale frame for one barcode. Horizontal rows are scanned unless Y_DENSITY is set to
 * 0, and vertical columns (through a copy rotated by 90 degrees) unless X_DENSITY is set to 0.
 * The density value is otherwise not used: zxing chooses the lines itself, spread over the middle
 * of the frame (its normal mode, which is fast enough for the preview callback's thread).
 */
public class ImageScanner {
	private final MultiFormatReader mReader = new MultiFormatReader();
	private final List<Symbol> mResults = new ArrayList<Symbol>();
	private boolean mScanRows = true;
	private boolean mScanColumns = true;

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
	}

	/**
	 * @param symbology ignored; every setting applies to all symbologies
	 */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			mScanColumns = value > 0;
		} else if (config == Config.Y_DENSITY) {
			mScanRows = value > 0;
		}
	}

	/**
	 * @return the number of symbols found, 0 or 1
	 */
	public int scanImage(Image image) {
		mResults.clear();
		byte[] data = image.getData();
		int width = image.getWidth();
		int height = image.getHeight();
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return 0;
		}
		Result result = null;
		if (mScanRows) {
			result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		}
		if (result == null && mScanColumns) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		if (result != null) {
			mResults.add(new Symbol(result.getText()));
		}
		return mResults.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(mResults);
	}

	private Result decode(LuminanceSource source) {
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}
}
