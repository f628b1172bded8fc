/*
 * Error message and time pair, both defaulting to "-1" so callers never receive null.
 */
package com.dalvelia.lemonmarket.entity.old;

public class Error {
	private String error_msg;
	private String error_time;

	public Error() {
		error_msg = "-1";
		error_time = "-1";
	}

	public String getError_msg() {
		return error_msg;
	}

	public String getError_time() {
		return error_time;
	}
}
