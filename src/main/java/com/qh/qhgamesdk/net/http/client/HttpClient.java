/*
 * Sends form POST requests through one shared OkHttpClient. post() returns a PostBuilder that
 * collects url, parameters, optional files and headers; build() turns them into a RequestCall, and
 * execute enqueues it. OkHttp runs the call on its own threads, and both the body text and any
 * failure reach the StringResponseCallback through a main-looper handler, with id always 0.
 */
package com.qh.qhgamesdk.net.http.client;

import android.os.Handler;
import android.os.Looper;

import com.qh.qhgamesdk.net.http.callback.StringResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp表单POST，结果在主线程回调
 */
public class HttpClient {
	private static HttpClient instance;
	private final OkHttpClient okHttpClient = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created on first use; every RequestCall.execute goes through it, so all requests share one
	 * OkHttp client and one main handler.
	 */
	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public static PostBuilder post() {
		return new PostBuilder();
	}

	public static class PostBuilder {
		private String url;
		private Map<String, String> params;
		private Map<String, List<File>> files;
		private final Request.Builder request = new Request.Builder();

		public PostBuilder url(String url) {
			this.url = url;
			return this;
		}

		public PostBuilder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public PostBuilder files(Map<String, List<File>> files) {
			this.files = files;
			return this;
		}

		public PostBuilder addHeader(String name, String value) {
			request.addHeader(name, value);
			return this;
		}

		/**
		 * 有文件时用multipart，否则用普通表单
		 */
		public RequestCall build() {
			RequestBody body;
			// params has to be set before build in both branches; a null map fails with a
			// NullPointerException here.
			if (files == null) {
				FormBody.Builder form = new FormBody.Builder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					form.add(entry.getKey(), entry.getValue());
				}
				body = form.build();
			} else {
				// Plain parameters come first, then each file as its own part under its key, so a
				// key with two files gives two parts of that name.
				MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
				for (Map.Entry<String, String> entry : params.entrySet()) {
					multipart.addFormDataPart(entry.getKey(), entry.getValue());
				}
				for (Map.Entry<String, List<File>> entry : files.entrySet()) {
					for (File file : entry.getValue()) {
						// Each file is sent as application/octet-stream under its own file name,
						// whatever its content.
						multipart.addFormDataPart(entry.getKey(), file.getName(),
								RequestBody.create(MediaType.parse("application/octet-stream"), file));
					}
				}
				body = multipart.build();
			}
			// Headers added earlier are already on the Request.Builder and go into the request
			// with the url and body.
			return new RequestCall(request.url(url).post(body).build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public void execute(final StringResponseCallback callback) {
			final HttpClient client = getInstance();
			client.okHttpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					client.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(call, e, 0);
						}
					});
				}

				@Override
				public void onResponse(final Call call, Response response) {
					// Any HTTP status, error codes included, arrives here; the body is read on
					// OkHttp's thread and only the finished string is posted, while a read error
					// goes to onFailure instead.
					try {
						final String body = response.body().string();
						client.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(body, 0);
							}
						});
					} catch (IOException e) {
						onFailure(call, e);
					}
				}
			});
		}
	}
}
