// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): the result listener.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

	void onResult(T result);

	void onError(OCRError error);
}
