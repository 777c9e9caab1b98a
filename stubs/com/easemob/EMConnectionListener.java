// Replacement for the EaseMob chat SDK 2.x (com.easemob): the connection listener.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error is one of EMError, e.g. EMError.CONNECTION_CONFLICT. */
	void onDisconnected(int error);
}
