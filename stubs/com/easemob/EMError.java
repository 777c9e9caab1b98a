// Replacement for the EaseMob chat SDK 2.x (com.easemob): error codes of this in-memory replacement.
package com.easemob;

public class EMError {

	public static final int UNABLE_CONNECT_TO_SERVER = -1001;
	public static final int INVALID_PASSWORD_USERNAME = -1005;
	public static final int CONNECTION_CONFLICT = -1014;
	public static final int USER_REMOVED = -1023;
}
