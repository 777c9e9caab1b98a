package com.dorlarel.feimang.sms;

/**
 * onLastTimeNotify reports the check code's remaining validity time; onAbleNotify reports whether
 * sending is allowed.
 */
public interface TimeListener {
	
	/**
	 * 得到校验码剩余有效时间
	 * @param lastTime
	 */
	void onLastTimeNotify(int lastTime);
	
	/**
	 * 是否能发送校验码
	 * @param flag
	 */
	void onAbleNotify(boolean flag);
}
