// Stands in for xUtils 2 (com.lidroid.xutils) ResponseInfo, written for this app.
package com.lidroid.xutils.http;

/** A successful response; result is the body. */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
