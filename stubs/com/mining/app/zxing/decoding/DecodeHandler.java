// Replacement for the zxing sample's decoding code (com.mining.app.zxing): a small working version over zxing core.
package com.mining.app.zxing.decoding;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlarel.feimang.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Decodes frames on the decode thread; answers R.id.decode_succeeded (obj Result) or R.id.decode_failed. */
final class DecodeHandler extends Handler {
	private final Handler mResultHandler;
	private final MultiFormatReader mReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(looper);
		mResultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
		} else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
			if (result != null) {
				Message.obtain(mResultHandler, R.id.decode_succeeded, result).sendToTarget();
			} else {
				Message.obtain(mResultHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}

	/** The preview is shown turned by 90 degrees, so the frame is read turned first, then as it is. */
	private Result decode(byte[] data, int width, int height) {
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		// The whole turned frame is read, uncropped, whereas the sample's DecodeHandler reads only
		// the part inside the viewfinder's framing rectangle.
		Result result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		if (result == null) {
			// The sample stops after the turned try; this stub then reads the frame unturned as
			// well.
			result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		}
		return result;
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}
}
