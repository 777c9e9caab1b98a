/*
 * Holds one recommendation entry as four strings: an Android banner, a general banner, parameters
 * and content. Each is set and read on its own, with no conversion.
 */
package com.dorlarel.feimang.bean;

/*
 * 首页推荐
 */
public class IndexConfig {

	/**
	 * Separate from ConBanner; nothing here falls back from one to the other.
	 */
	private String AndroidBanner;
	private String ConBanner;
	private String ConParameters;
	private String ConContent;

	public String getConContent() {
		return ConContent;
	}

	public void setConContent(String conContent) {
		ConContent = conContent;
	}

	public String getConParameters() {
		return ConParameters;
	}

	public void setConParameters(String conParameters) {
		ConParameters = conParameters;
	}

	public String getConBanner() {
		return ConBanner;
	}

	public void setConBanner(String conBanner) {
		ConBanner = conBanner;
	}

	public String getAndroidBanner() {
		return AndroidBanner;
	}

	public void setAndroidBanner(String androidBanner) {
		AndroidBanner = androidBanner;
	}

}
