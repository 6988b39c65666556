/*
 * Base class for API callbacks. It parses the response body as JSON and routes it on the "code"
 * field: "1" goes to onSuccess, and any other code gets special handling for 1002 and 1008, then
 * onResult. Parse errors and transport failures go to onError. An optional LoadingDialog stays
 * visible from construction until a response or failure arrives. The type field decides whether a
 * server "error" message is shown as a toast.
 */
package com.qh.qhgamesdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.http.callback.StringResponseCallback;
import com.qh.qhgamesdk.ui.ToastUtil;
import com.qh.qhgamesdk.utils.LoadingDialog;
import com.qh.qhgamesdk.utils.LoginUtils;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.orderdb.OrderStore;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 处理网络请求返回数据的
 * 
 */

public abstract class JsonResponseCallback extends StringResponseCallback {
	private Context context;
	/**
	 * "2" (the default) shows any server "error" text as a toast; any other value passed to the
	 * three-argument constructor suppresses it.
	 */
	private String type = "2";
	private LoadingDialog loadingDialog;
	private boolean showLoading;

	public JsonResponseCallback(Context context, boolean isShowLoading) {
		this.context = context;
		this.type = "2";
		this.showLoading = isShowLoading;
		// The loading dialog is shown as soon as the callback is built, so the callback should be
		// created on the UI thread just before the request is sent.
		if (showLoading && context != null) {
			loadingDialog = new LoadingDialog(this.context, null);
			loadingDialog.show();
		}
	}

	public JsonResponseCallback(Context context, boolean isShowLoading, String showToast) {
		this.context = context;
		this.type = showToast;
		this.showLoading = isShowLoading;
		if (showLoading && context != null) {
			loadingDialog = new LoadingDialog(this.context, null);
			loadingDialog.show();
		}
	}

	/**
	 * 取消加载
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			// Any exception from dismiss is ignored so response handling still finishes.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 返回code为1时调用
	 * 
	 * @param jsonObject
	 *            json对象
	 */
	public abstract void onSuccess(JSONObject jsonObject);

	/**
	 * 请求失败调用
	 * 
	 * @param e
	 *            异常
	 * @param url
	 *            请求地址
	 */
	public void onError(Exception e, String url) {
	}

	/**
	 * 返回code不为1时调用
	 * 
	 * @param jsonObject
	 *            json对象
	 */
	public void onResult(JSONObject jsonObject) {
	}

	@Override
	public void onResponse(String response, int id) {
		// handleResponse catches its own errors; this outer catch covers exceptions that escape
		// it, such as one thrown from an onError override, so dismissLoading still runs.
		try {
			handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismissLoading();
	}

	/**
	 * 处理返回数据
	 * 
	 * @param response
	 *            返回数据
	 */
	public void handleResponse(String response) {
		try {
			if (SdkConfig.getDebugMode()) {
                Log.i("json", response);
			}

            // 收到服务器确定信息，删除本地订单Id
            if (response.contains("success")) {
                // This is a plain substring test on the raw text, done before parsing, so any body
                // containing "success" anywhere triggers removal.
                OrderStore.removeConfirmedOrder();
            }

			JSONObject jsonObject = new JSONObject(response);
			// A missing code defaults to "0" and goes to onResult; the code is read with
			// getString, so a numeric 1 in the JSON also matches "1".
			String code = "0";
			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			}

            // 弹出错误信息
			if (jsonObject.has("error") && "2".equals(this.type)) {
				// The toast is shown before routing, so it appears even when code is "1".
				ToastUtil.show(context, jsonObject.getString("error"));
			}

            if (code.equals("1")) {
				onSuccess(jsonObject);
			} else {
				// 特殊错误信息提示code
				switch (code) {
				case "1002":
					// For 1002 the session is refreshed when a refresh token is stored; otherwise
					// the user is logged out.
					String refreshToken = PrefsUtils.getRefreshToken(context);
					if (TextUtils.isEmpty(refreshToken)) {
						// 没有refreshToken则退出登录
						QHManager.logout(context);
					} else {
						LoginUtils.refreshToken(context);
					}
					break;
				case "1008":
					// 清空更新日期
					PrefsUtils.saveUpdateDate(context, "");
					// 显示更新提示
					QHManager.showUpdateTipsUI(context);
				// Case 1008 has no break and falls into default, which only breaks.
				default:
					break;
				}
				// Runs for every code other than "1", after any special handling.
				onResult(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Invalid JSON, or an exception thrown by onSuccess or onResult, ends here with an
			// empty url.
			onError(e, "");
		}
	}

	@Override
	public void onFailure(Call call, final Exception e, int id) {
		// onError runs first and the dialog is dismissed next. The network-error toast appears
		// only for requests that showed a loading dialog, so silent requests report failure
		// through onError alone.
		onError(e, "");
		dismissLoading();
		Log.i("erro", e.toString());
        if (showLoading && context != null) {
            ToastUtil.show(context, context.getResources().getString(R.string.newwork_error));
		}
	}

	/**
	 * 获取上下文
	 * 
	 * @return context
	 */
	public Context getContext() {
		return context;
	}
}
