// Stands in for xUtils 2 (com.lidroid.xutils) HttpRequest, written for this app.
package com.lidroid.xutils.http.client;

/** Holds the request methods HttpUtils.send takes. */
public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
