/*
 * Holds process-wide SDK settings as static fields with plain getters and setters, so every part
 * of the SDK reads one shared copy. Nothing is validated or persisted. Strings start as null and
 * booleans as false until set, and all values are lost when the process ends. For that reason the
 * Google web client id is also kept in PrefsUtils.
 */
package com.qh.qhgamesdk.utils;

/**
 * SDK全局配置
 */
public class SdkConfig {
	private static boolean mDebugMode; // 调试开关
	private static String mLanguage; // 语言
	private static String mGoogleWebClientId; // Google web client id
	/**
	 * Filled by fetchRemoteConfig; while it is null or empty, pay() uses the web payment dialog.
	 */
	private static String mGooglePayKey; // Google Play公钥
	private static String mConfirmingOrderId; // 正在确认的订单号
	private static String mProcessName; // 进程名
	private static String mAppId; // app_id
	/**
	 * CoreRequestTest shows that a request signed after this key is changed gets refused with bad
	 * sign.
	 */
	private static String mAppKey; // app key，签名用
	/**
	 * Set by HttpManager.init from the qh_base_url resource.
	 */
	private static String mBaseUrl; // 服务器地址
	private static String mChannel; // 渠道
	/**
	 * Sent together with mClientSecret by LoginUtils.refreshToken.
	 */
	private static String mClientId; // OAuth client_id
	private static String mClientSecret; // OAuth client_secret
	private static String mDeviceId; // 设备id
	private static String mAppsFlyerDevKey; // AppsFlyer dev key
	private static String mMacAddress; // MAC地址
	/**
	 * Filled from the remote config answer in fetchRemoteConfig.
	 */
	private static String mRelateKey; // relate_key
	private static String mUsername; // 用户名
	/**
	 * LoginUtils.isLoggedIn checks the stored access token instead of this flag, so the two can
	 * disagree.
	 */
	private static boolean mLoggedIn; // 是否已登录

	public static boolean getDebugMode() {
		return mDebugMode;
	}

	public static void setDebugMode(boolean value) {
		mDebugMode = value;
	}

	public static String getLanguage() {
		return mLanguage;
	}

	public static void setLanguage(String value) {
		mLanguage = value;
	}

	public static String getGoogleWebClientId() {
		return mGoogleWebClientId;
	}

	public static void setGoogleWebClientId(String value) {
		mGoogleWebClientId = value;
	}

	public static String getGooglePayKey() {
		return mGooglePayKey;
	}

	public static void setGooglePayKey(String value) {
		mGooglePayKey = value;
	}

	public static String getConfirmingOrderId() {
		return mConfirmingOrderId;
	}

	public static void setConfirmingOrderId(String value) {
		mConfirmingOrderId = value;
	}

	public static String getProcessName() {
		return mProcessName;
	}

	public static void setProcessName(String value) {
		mProcessName = value;
	}

	public static String getAppId() {
		return mAppId;
	}

	public static void setAppId(String value) {
		mAppId = value;
	}

	public static String getAppKey() {
		return mAppKey;
	}

	public static void setAppKey(String value) {
		mAppKey = value;
	}

	public static String getBaseUrl() {
		return mBaseUrl;
	}

	public static void setBaseUrl(String value) {
		mBaseUrl = value;
	}

	public static String getChannel() {
		return mChannel;
	}

	public static void setChannel(String value) {
		mChannel = value;
	}

	public static String getClientId() {
		return mClientId;
	}

	public static void setClientId(String value) {
		mClientId = value;
	}

	public static String getClientSecret() {
		return mClientSecret;
	}

	public static void setClientSecret(String value) {
		mClientSecret = value;
	}

	public static String getDeviceId() {
		return mDeviceId;
	}

	public static void setDeviceId(String value) {
		mDeviceId = value;
	}

	public static String getAppsFlyerDevKey() {
		return mAppsFlyerDevKey;
	}

	public static void setAppsFlyerDevKey(String value) {
		mAppsFlyerDevKey = value;
	}

	public static String getMacAddress() {
		return mMacAddress;
	}

	public static void setMacAddress(String value) {
		mMacAddress = value;
	}

	public static String getRelateKey() {
		return mRelateKey;
	}

	public static void setRelateKey(String value) {
		mRelateKey = value;
	}

	public static String getUsername() {
		return mUsername;
	}

	public static void setUsername(String value) {
		mUsername = value;
	}

	public static boolean getLoggedIn() {
		return mLoggedIn;
	}

	public static void setLoggedIn(boolean value) {
		mLoggedIn = value;
	}
}
