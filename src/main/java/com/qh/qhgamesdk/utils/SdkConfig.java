package com.qh.qhgamesdk.utils;

/**
 * SDK全局配置，名称沿用调用处的写法
 */
public class SdkConfig {
	private static boolean mInitialized; // 调试开关
	private static String mRetryCount; // 语言
	private static String mUid; // Google web client id
	private static String mAccountId; // Google Play公钥
	private static String mTempData; // 正在确认的订单号
	private static String mAdPackage; // 进程名
	private static String mAppPackage; // app_id
	private static String mAppSecret; // app key，签名用
	private static String mBaseUrl; // 服务器地址
	private static String mChannel; // 渠道
	private static String mClientId; // OAuth client_id
	private static String mClientSecret; // OAuth client_secret
	private static String mDeviceId; // 设备id
	private static String mGameKey; // AppsFlyer dev key
	private static String mMacAddress; // MAC地址
	private static String mSessionKey; // relate_key
	private static String mUsername; // 用户名
	private static boolean mLoggedIn; // 是否已登录

	public static boolean getInitialized() {
		return mInitialized;
	}

	public static void setInitialized(boolean value) {
		mInitialized = value;
	}

	public static String getRetryCount() {
		return mRetryCount;
	}

	public static void setRetryCount(String value) {
		mRetryCount = value;
	}

	public static String getUid() {
		return mUid;
	}

	public static void setUid(String value) {
		mUid = value;
	}

	public static String getAccountId() {
		return mAccountId;
	}

	public static void setAccountId(String value) {
		mAccountId = value;
	}

	public static String getTempData() {
		return mTempData;
	}

	public static void setTempData(String value) {
		mTempData = value;
	}

	public static String getAdPackage() {
		return mAdPackage;
	}

	public static void setAdPackage(String value) {
		mAdPackage = value;
	}

	public static String getAppPackage() {
		return mAppPackage;
	}

	public static void setAppPackage(String value) {
		mAppPackage = value;
	}

	public static String getAppSecret() {
		return mAppSecret;
	}

	public static void setAppSecret(String value) {
		mAppSecret = value;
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

	public static String getGameKey() {
		return mGameKey;
	}

	public static void setGameKey(String value) {
		mGameKey = value;
	}

	public static String getMacAddress() {
		return mMacAddress;
	}

	public static void setMacAddress(String value) {
		mMacAddress = value;
	}

	public static String getSessionKey() {
		return mSessionKey;
	}

	public static void setSessionKey(String value) {
		mSessionKey = value;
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
