// Replacement for the Baidu OCR Android SDK (com.baidu.ocr.sdk): the token initAccessToken reports (none is needed here).
package com.baidu.ocr.sdk.model;

public class AccessToken {

	private final String mAccessToken;

	public AccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
