// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): recognition runs Debian's tesseract-ocr
// (`tesseract <image> stdout -l chi_sim+eng`) on a worker thread and reports on the caller's looper.
package com.baidu.ocr.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Word;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OCR {

	private static final int ERROR_IMAGE = 110;
	private static final int ERROR_RECOGNIZE = 216100;
	private static final OCR sInstance = new OCR();

	public static OCR getInstance() {
		return sInstance;
	}

	/**
	 * Recognition runs here without an access token; in the Baidu SDK it fails until
	 * initAccessToken or initWithToken has succeeded.
	 */
	public void recognizeGeneral(GeneralParams params, final OnResultListener<GeneralResult> listener) {
		Looper looper = Looper.myLooper();
		final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		final File image;
		try {
			// the caller may delete its file as soon as this returns
			image = File.createTempFile("ocr", ".img");
			copy(new FileInputStream(params.getImageFile()), new FileOutputStream(image));
		} catch (final Exception e) {
			handler.post(new Runnable() {
				public void run() {
					listener.onError(new OCRError(ERROR_IMAGE, "image file: " + e.getMessage()));
				}
			});
			return;
		}
		new Thread("ocr-tesseract") {
			public void run() {
				try {
					final GeneralResult result = new GeneralResult(recognize(image));
					handler.post(new Runnable() {
						public void run() {
							listener.onResult(result);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(new OCRError(ERROR_RECOGNIZE, "recognize: " + e.getMessage()));
						}
					});
				} finally {
					image.delete();
				}
			}
		}.start();
	}

	private static List<Word> recognize(File image) throws IOException, InterruptedException {
		File errors = File.createTempFile("ocr", ".err");
		try {
			ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
					.redirectError(errors);
			// tesseract's OpenMP threads spin against a busy JVM (a one-line page takes 40 s instead of 1 s)
			builder.environment().put("OMP_THREAD_LIMIT", "1");
			Process process = builder.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(process.getInputStream(), out);
			if (process.waitFor() != 0) {
				ByteArrayOutputStream err = new ByteArrayOutputStream();
				copy(new FileInputStream(errors), err);
				throw new IOException("tesseract failed: " + err.toString("UTF-8").trim());
			}
			List<Word> words = new ArrayList<Word>();
			for (String line : out.toString("UTF-8").split("[\\r\\n\\f]+")) {
				// tesseract spaces out Chinese characters; the service does not
				line = line.replaceAll("(?<=[\\u3000-\\u9fff\\uff00-\\uffef])\\s+(?=[\\u3000-\\u9fff\\uff00-\\uffef])", "").trim();
				if (line.length() > 0) {
					words.add(new Word(line));
				}
			}
			return words;
		} finally {
			errors.delete();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
