/*
 * Derives login state from the access token that PrefsUtils stores: a non-empty token means logged
 * in, and it becomes a Bearer header value. refreshToken posts the stored refresh token with the
 * SdkConfig OAuth client credentials to api/oauth/token. A success stores the new token pair,
 * while a non-success answer or a transport error logs out and reopens the login UI.
 */
package com.qh.qhgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.net.RequestParams;
import com.qh.qhgamesdk.net.RequestSender;

import org.json.JSONObject;

/**
 * 登录状态
 */
public class LoginUtils {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(PrefsUtils.getAccessToken(context));
    }

    /**
     * 请求头Authorization的值，未登录时为空串
     */
    public static String getUserTag(Context context) {
        // For example, a stored token abc gives "Bearer abc".
        return isLoggedIn(context) ? "Bearer " + PrefsUtils.getAccessToken(context) : "";
    }

    /**
     * 用refresh_token换新token，失败则退出并显示登录
     */
    public static void refreshToken(final Context context) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "refresh_token");
        // Sent as an empty string when no refresh token is stored, because PrefsUtils reads
        // default to "".
        params.addBodyParameter("refresh_token", PrefsUtils.getRefreshToken(context));
        params.addBodyParameter("client_id", SdkConfig.getClientId());
        params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
        params.addBodyParameter("scope", "*");
        RequestSender.send("api/oauth/token", false, params, new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject json) {
                // Only the nested data object is stored, and saveTokens reads both token fields
                // from it.
                PrefsUtils.saveTokens(context, json.optJSONObject("data"));
            }

            @Override
            public void onResult(JSONObject json) {
                logoutAndShowLogin(context);
            }

            @Override
            public void onError(Exception e, String url) {
                logoutAndShowLogin(context);
            }
        });
    }

    /**
     * QHManager.logout runs before the login UI opens. The tests expect a logout:0 answer followed
     * by a LoginDialog on this path.
     */
    public static void logoutAndShowLogin(Context context) {
        QHManager.logout(context);
        QHManager.showLoginUI(context);
    }
}
