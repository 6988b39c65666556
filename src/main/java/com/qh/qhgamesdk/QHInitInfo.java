/*
 * Plain holder for the settings the game fills in before starting the SDK: app id and key, client
 * id and secret, afdev and a language type. Every field starts null and is read and written only
 * through its getter and setter, with no checks.
 */
package com.qh.qhgamesdk;

/**
 * 初始化信息
 */
public class QHInitInfo {
	private String appId;
	private String appKey;
	private String clientId;
	private String clientSecret;
	private String afdev;
	private String languageType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAfdev() {
		return afdev;
	}

	public void setAfdev(String afdev) {
		this.afdev = afdev;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
}
