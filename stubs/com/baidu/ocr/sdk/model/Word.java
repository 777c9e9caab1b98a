// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): one recognised line of text.
package com.baidu.ocr.sdk.model;

public class Word {

	private final String mWords;

	public Word(String words) {
		mWords = words;
	}

	public String getWords() {
		return mWords;
	}

	@Override
	public String toString() {
		return mWords;
	}
}
