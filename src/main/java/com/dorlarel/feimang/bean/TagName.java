/*
 * Write-only request holding the session token and the new shelf's name.
 */
package com.dorlarel.feimang.bean;

/**
 * 新建书架的请求
 */
public class TagName {
	private String Token;
	private String TagName;

	public void setToken(String token) {
		Token = token;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}
}
