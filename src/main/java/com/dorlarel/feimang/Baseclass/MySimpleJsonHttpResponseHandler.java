/*
 * Base response handler for the async HTTP library that turns the raw body into JSON_TYPE with
 * Gson, using the Type given at construction. It dismisses the shared progress dialog on both
 * success and failure.
 */
package com.dorlarel.feimang.Baseclass;

import android.app.Activity;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class MySimpleJsonHttpResponseHandler<JSON_TYPE> extends
		BaseJsonHttpResponseHandler<JSON_TYPE> {
	private final Activity baseActivity;
	private final Type type;

	public MySimpleJsonHttpResponseHandler(Activity baseActivity, Type type) {
		this.baseActivity = baseActivity;
		this.type = type;
	}

	/**
	 * For callers with no activity; the activity field is then null.
	 */
	public MySimpleJsonHttpResponseHandler(Type type) {
		this.type = type;
		this.baseActivity = null;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, JSON_TYPE errorResponse) {
		MyProgressDialogUtil.dismissDialog();
		switch (statusCode) {
		default:
			break;

		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, JSON_TYPE response) {

		MyProgressDialogUtil.dismissDialog();
	}

	@Override
	protected JSON_TYPE parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		MyLog.d("parseResponse", rawJsonData);
		// Failure bodies are parsed the same way, since isFailure is not checked; Gson returns
		// null for an empty body.
		return new Gson().fromJson(rawJsonData, type);
	}
}
