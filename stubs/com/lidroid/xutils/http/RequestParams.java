// Stands in for xUtils 2 (com.lidroid.xutils) RequestParams, written for this app.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Charset of the response body and the request headers. */
public class RequestParams {

	private final String charset;
	private final List<String[]> headers = new ArrayList<String[]>();

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public String getCharset() {
		return charset;
	}

	/** Each entry is { name, value }. */
	public List<String[]> getHeaders() {
		return headers;
	}
}
