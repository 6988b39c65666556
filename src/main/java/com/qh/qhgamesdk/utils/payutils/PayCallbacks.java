/*
 * Builds a fresh callback for each payment receipt check and maps the server answer onto the
 * game's onPay listener: success reports 0, and any other answer reports 1.
 */
package com.qh.qhgamesdk.utils.payutils;

import android.content.Context;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.net.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 支付凭证验证的回调（不显示加载框）
 */
public class PayCallbacks {
    public static JsonResponseCallback createCallback(Context context) {
        return new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                QHManager.getCallBackListener().onPay(0);
            }

            @Override
            public void onResult(JSONObject jsonObject) {
                QHManager.getCallBackListener().onPay(1);
            }
        };
    }
}
