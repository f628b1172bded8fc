// Stands in for xUtils 2 (com.lidroid.xutils) HttpException, written for this app.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code, or 0 when no response came. */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
