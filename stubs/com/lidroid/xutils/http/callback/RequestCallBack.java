// Stands in for xUtils 2 (com.lidroid.xutils) RequestCallBack, written for this app.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** onStart runs on the caller's thread; onSuccess and onFailure run on the main thread. */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
