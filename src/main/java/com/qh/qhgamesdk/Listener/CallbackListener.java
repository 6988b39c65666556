/*
 * Callbacks the game hands to the SDK; each reports one operation's result code, some with a data
 * object.
 */
package com.qh.qhgamesdk.Listener;

/**
 * SDK回调监听，code为0表示成功，1表示失败
 */
public interface CallbackListener {
	void onPay(int code);

	void onLogout(int code);

	void onLogin(int code, Object data);

	void onInitSDK(int code, Object data);

	void onGetUid(int code, Object data);

	void onExit(int code);

	void onCreateRole(int code, Object data);

	void onRegister(int code, Object data);
}
