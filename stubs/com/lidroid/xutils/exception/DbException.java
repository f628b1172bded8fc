// Stands in for xUtils 2 (com.lidroid.xutils) DbException, written for this app.
package com.lidroid.xutils.exception;

/** A failed database operation. */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
