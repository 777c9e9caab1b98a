// Stand-in for the Tencent QQ Connect SDK: the listener of login and API calls.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
