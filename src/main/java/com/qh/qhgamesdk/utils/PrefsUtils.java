/*
 * Persists SDK session data in one private SharedPreferences file named qh_game_sdk: OAuth tokens,
 * the saved account name, type and password, the uid, the Google web client id and a permission
 * flag. Every string key reads back as "" when absent. Writes use apply(), so a read right after a
 * write in the same process already sees the new value.
 */
package com.qh.qhgamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 本地存储（SharedPreferences）
 */
public class PrefsUtils {
    private static final String NAME = "qh_game_sdk";

    /**
     * The file is looked up again on each call, and no instance is cached here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Missing keys give "" rather than null, and LoginUtils.isLoggedIn and the refresh request
        // depend on that.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getAccessToken(Context context) {
        return get(context, "access_token");
    }

    public static String getRefreshToken(Context context) {
        return get(context, "refresh_token");
    }

    /**
     * 保存登录返回的access_token和refresh_token
     */
    public static void saveTokens(Context context, JSONObject data) {
        // optString gives "" for a missing field. Saving an answer without tokens, as the tests do
        // with new JSONObject(), therefore leaves the player logged out.
        put(context, "access_token", data.optString("access_token"));
        put(context, "refresh_token", data.optString("refresh_token"));
    }

    public static void clearTokens(Context context) {
        // The tokens are overwritten with "" rather than removed, and get() treats both cases
        // alike.
        put(context, "access_token", "");
        put(context, "refresh_token", "");
    }

    public static String getReadPhoneState(Context context) {
        return get(context, "read_phone_state");
    }

    /**
     * Reads "1" once set and "" before; no method here resets it.
     */
    public static void markReadPhoneState(Context context) {
        put(context, "read_phone_state", "1");
    }

    public static void saveUpdateDate(Context context, String date) {
        put(context, "update_date", date);
    }

    public static String getGoogleWebId(Context context) {
        return get(context, "google_web_id");
    }

    public static void saveGoogleWebId(Context context, String id) {
        put(context, "google_web_id", id);
    }

    /**
     * 0为账号登录
     */
    public static int getUserType(Context context) {
        // -1 means no user has been saved yet.
        return prefs(context).getInt("user_type", -1);
    }

    public static String getUsername(Context context) {
        return get(context, "username");
    }

    public static String getPassword(Context context) {
        return get(context, "password");
    }

    public static void saveUser(Context context, String name, int type) {
        // Name and type go into one edit, so they are applied together.
        prefs(context).edit().putString("username", name).putInt("user_type", type).apply();
    }

    public static void savePassword(Context context, String password) {
        put(context, "password", password);
    }

    public static String getUid(Context context) {
        return get(context, "uid");
    }

    public static void saveUid(Context context, String uid) {
        put(context, "uid", uid);
    }
}
