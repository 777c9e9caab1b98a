// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): the error handed to OnResultListener.onError.
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {

	private final int mErrorCode;

	public OCRError(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	@Override
	public String toString() {
		return "[" + mErrorCode + "] " + getMessage();
	}
}
