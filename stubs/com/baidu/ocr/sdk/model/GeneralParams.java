// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): the parameters of general recognition.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralParams {

	private File mImageFile;

	public void setImageFile(File imageFile) {
		mImageFile = imageFile;
	}

	public File getImageFile() {
		return mImageFile;
	}
}
