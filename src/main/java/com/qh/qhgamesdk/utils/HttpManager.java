/*
 * Creates the HttpClient singleton and stores the qh_base_url resource in SdkConfig, so it must
 * run before anything reads SdkConfig.getBaseUrl().
 */
package com.qh.qhgamesdk.utils;

import android.content.Context;

import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.http.client.HttpClient;

/**
 * 网络初始化：服务器地址取自字符串资源qh_base_url，游戏可覆盖
 */
public class HttpManager {
    public static void init(Context context) {
        HttpClient.getInstance();
        SdkConfig.setBaseUrl(context.getString(R.string.qh_base_url));
    }
}
