// Replacement for xUtils 2 (com.lidroid.xutils): a small working DbUtils over android.database.sqlite.
package com.lidroid.xutils.exception;

/**
 * Thrown when a database call of {@link com.lidroid.xutils.DbUtils} fails.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
