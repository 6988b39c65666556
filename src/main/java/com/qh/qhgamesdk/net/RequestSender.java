/*
 * The single path by which API requests are sent. A relative path is resolved against the base
 * URL. Requests that need a login are refused when no user is logged in, which instead logs out
 * and shows the login UI. Otherwise the parameters are signed and posted through HttpClient with
 * JSON, version and Authorization headers, and the callback receives the result. In debug mode the
 * parameters are logged with the password and secret fields masked.
 */
package com.qh.qhgamesdk.net;

import android.content.Context;
import android.util.Log;

import com.qh.qhgamesdk.net.http.client.HttpClient;
import com.qh.qhgamesdk.net.http.utils.SignUtil;
import com.qh.qhgamesdk.utils.LoginUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.TreeMap;

/**
 * 请求接口数据的
 * 
 */

public class RequestSender {
	/**
	 * 发送请求
	 * 
	 * @param url
	 *            请求地址
	 * @param hasToken
	 *            是否需要验证token
	 * @param params
	 *            参数集合
	 * @param jsonResponseCallback
	 *            请求回调
	 */
	public static void send(String url, boolean hasToken, RequestParams params, final JsonResponseCallback jsonResponseCallback) {
		// Any url containing "http" is treated as absolute; anything else gets the base URL
		// prefix.
		if (!url.contains("http")) {
			url = SdkConfig.getBaseUrl() + url;
		}
		// The callback must be non-null; its context drives the login check and the Authorization
		// header.
		Context context = jsonResponseCallback.getContext();

		// On refusal nothing is sent and neither onSuccess nor onError is called; only the loading
		// dialog is dismissed.
		if (hasToken && !LoginUtils.isLoggedIn(context)) {
			jsonResponseCallback.dismissLoading();
			LoginUtils.logoutAndShowLogin(context);
			return;
		}
		// The sign is computed over the map before "sign" is added, then stored in the same map,
		// so it is sent but is not part of its own input.
		String sign = SignUtil.sign(params.getStringParameter());
		params.addBodyParameter("sign", sign);
		HttpClient.getInstance();
		HttpClient.post().url(url).params(params.getStringParameter()).files(params.getFileParameter())
				.addHeader("Accept", "application/json").addHeader("SdkVersion", "1.0.0")
				.addHeader("Authorization", LoginUtils.getUserTag(context)).build().execute(jsonResponseCallback);
		// Logging happens after execute and uses a masked copy, so the parameters actually sent
		// are unchanged; the sign and all other keys are logged as sent.
		if (SdkConfig.getDebugMode()) {
			// 日志中隐藏密码等敏感参数
			TreeMap<String, String> logParams = new TreeMap<>(params.getStringParameter());
			for (String key : new String[]{"password", "client_secret", "access_token"}) {
				if (logParams.containsKey(key)) {
					logParams.put(key, "***");
				}
			}
			Log.i("json_param", "url=" + url + "," + logParams.toString());
		}
	}
}
