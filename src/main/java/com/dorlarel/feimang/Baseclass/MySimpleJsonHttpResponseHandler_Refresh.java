/*
 * Parses bodies into JSON_TYPE with Gson by the constructor's Type, like the progress-dialog
 * handler, but its success and failure callbacks do nothing, so subclasses supply all handling.
 */
package com.dorlarel.feimang.Baseclass;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dorlarel.feimang.util.MyLog;

import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class MySimpleJsonHttpResponseHandler_Refresh<JSON_TYPE> extends
		BaseJsonHttpResponseHandler<JSON_TYPE> {
	private final Type type;
	public MySimpleJsonHttpResponseHandler_Refresh(Type type) {
		this.type = type;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, JSON_TYPE errorResponse) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, JSON_TYPE response) {

	}

	@Override
	protected JSON_TYPE parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		MyLog.d("parseResponse11111111111111", rawJsonData);
		// Logs every raw body, then parses it; isFailure is ignored, so error bodies also decode
		// into JSON_TYPE.
		return new Gson().fromJson(rawJsonData, type);
	}
}
