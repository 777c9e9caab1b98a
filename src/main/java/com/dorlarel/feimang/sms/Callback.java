/*
 * Reports an operation's outcome: success() carries no data, error(Throwable) carries the failure.
 */
package com.dorlarel.feimang.sms;

public interface Callback {
	
	
	/**
	 * 回调方法
	 */
	void success();
	
	/**
	 * 回调方法
	 */
	void error(Throwable throwable);
}
