// Replacement for the EaseMob chat SDK 2.x (com.easemob): the callback of login and send.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
