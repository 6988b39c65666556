/*
 * Holds the request parameters in a key-sorted map, plus optional file lists. The constructor
 * pre-fills the common fields from SdkConfig, and later calls with the same key replace the value.
 * getUrlStr renders the sorted map as a query string ending in a sign computed by SignUtil over
 * that same map.
 */
package com.qh.qhgamesdk.net;

import android.os.Build;

import com.qh.qhgamesdk.net.http.utils.SignUtil;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求的参数信息集合
 * 
 */

public class RequestParams {
	/**
	 * A TreeMap keeps keys sorted, so getUrlStr and SignUtil both see the parameters in key order.
	 * After construction it is never null, because sdk_type is always added.
	 */
	private TreeMap<String, String> stringParams;
	private Map<String, List<File>> fileParams;

	public RequestParams() {
		addBodyParameter("sdk_type", "android");
		// Config values that are null are skipped by addBodyParameter, so the key is left out
		// rather than sent as "null".
		addBodyParameter("app_id", SdkConfig.getAppId());
		addBodyParameter("channel", SdkConfig.getChannel());
		addBodyParameter("device_id", SdkConfig.getDeviceId());
		addBodyParameter("model", Build.BRAND + " " + Build.MODEL);
		addBodyParameter("packageName", SdkConfig.getProcessName());

		// 判断参数里面要包含name或者sessionkey
		if (SdkConfig.getRelateKey() == null || SdkConfig.getRelateKey().equals("")) {
			addBodyParameter("network", SdkConfig.getUsername());
		} else {
			addBodyParameter("network", SdkConfig.getRelateKey());
		}
	}

	/**
	 * 设置请求参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addBodyParameter(String key, String value) {
		// A null key or value is ignored. Otherwise the last value wins: adding "channel"="a" and
		// then "channel"="b" leaves "b".
		if (key != null && value != null) {
			if (stringParams == null) {
				stringParams = new TreeMap<>();
			}
			if (!stringParams.containsKey(key)) {
				stringParams.put(key, value); // 默认
			}
			if (stringParams.containsKey(key)) {
				stringParams.put(key, value); // 更新
			}
		}
	}

	/**
	 * 设置请求参数（文件路径）
	 * 
	 * @param key
	 * @param request_files
	 */
	public void addBodyParameter(String key, List<File> request_files) {
		// A null list is ignored and a repeated key replaces the earlier list; fileParams stays
		// null until the first call, so getFileParameter may return null.
		if (request_files != null) {
			if (fileParams == null) {
				fileParams = new HashMap<>();
			}
			fileParams.put(key, request_files);
		}
	}

	/**
	 * 获取请求参数
	 * 
	 * @return 请求参数
	 */
	public TreeMap<String, String> getStringParameter() {
		// Returns the live map, not a copy, so RequestSender's added sign lands in this same
		// object.
		return stringParams;
	}

	/**
	 * 获取请求参数（文件路径）
	 * 
	 * @return 请求参数
	 */
	public Map<String, List<File>> getFileParameter() {
		return fileParams;
	}

	/**
	 * 获取带签名的参数字符串
	 * 
	 * @return 参数字符串
	 */
	public String getUrlStr() {
		// Example: with entries app_id=7 and random=5 only, the result is
		// "app_id=7&random=5&sign=<sig>", with the sign covering exactly those entries.
		final StringBuffer urlStr = new StringBuffer();
		for (final String key : stringParams.keySet()) {
			urlStr.append(key);
			urlStr.append("=");
			urlStr.append(stringParams.get(key));
			urlStr.append("&");
		}
		urlStr.append("sign=" + SignUtil.sign(stringParams));

		return urlStr.toString();
	}
}
