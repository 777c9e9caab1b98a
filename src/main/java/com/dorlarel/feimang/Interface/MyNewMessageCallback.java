/*
 * Callback contract that receives each newly arrived Easemob chat message as an EMMessage.
 */
package com.dorlarel.feimang.Interface;

import com.easemob.chat.EMMessage;

public interface MyNewMessageCallback {
    /**
     * 新消息到来时回调
     */
	void onNewMessage(EMMessage message);
}
