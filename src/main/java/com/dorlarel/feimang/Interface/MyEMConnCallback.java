/*
 * Callback contract for the case where the logged-in account is signed in on another device.
 */
package com.dorlarel.feimang.Interface;

public interface MyEMConnCallback {

	/**
	 * 当前登录帐号在其它设备登录时会接收到此回调
	 */
	void onEMConnConflict();
}
