// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): the recognised lines, top to bottom.
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {

	private final List<Word> mWordList;

	public GeneralResult(List<Word> wordList) {
		mWordList = wordList;
	}

	public List<Word> getWordList() {
		return mWordList;
	}
}
