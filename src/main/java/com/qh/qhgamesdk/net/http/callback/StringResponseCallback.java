/*
 * Results of an HttpClient request: the body as text, or the failed call and its exception.
 */
package com.qh.qhgamesdk.net.http.callback;

import okhttp3.Call;

/**
 * 请求回调，在主线程调用
 */
public abstract class StringResponseCallback {
	public abstract void onResponse(String response, int id);

	public abstract void onFailure(Call call, Exception e, int id);
}
