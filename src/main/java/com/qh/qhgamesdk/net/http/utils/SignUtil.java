/*
 * The TreeMap keeps keys sorted, so no extra sorting is needed; for {a=1, b=2} the text hashed is
 * "a=1&b=2&key=" followed by the app key from SdkConfig.
 */
package com.qh.qhgamesdk.net.http.utils;

import com.qh.qhgamesdk.utils.SdkConfig;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名：按key排序的"key=value&"（不含sign）后接"key=" + app key，取MD5
 */
public class SignUtil {
	public static String sign(TreeMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		sb.append("key=").append(SdkConfig.getAppKey());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			// %032x restores leading zeros of the positive BigInteger, always giving 32 lowercase
			// hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
