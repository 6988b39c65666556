/*
 * Runs the jobs QHManager exposes by calling ApiService and passing each answer to the game's
 * listener. Calls share state through static storage: the one login dialog held here, the uid and
 * tokens in PrefsUtils, and remote config in SdkConfig. Payment chains requests: checkOrder, then
 * either a web PayDialog or preloadPay followed by GooglePay. The Google path therefore depends on
 * fetchRemoteConfig having stored the Play key first.
 */
package com.qh.qhgamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qh.qhgamesdk.OrderInfo;
import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.QHRoleInfo;
import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.ui.LoginDialog;
import com.qh.qhgamesdk.ui.PayDialog;
import com.qh.qhgamesdk.utils.payutils.GooglePay;

import org.json.JSONObject;

/**
 * QHManager各接口的实现，结果交给QHManager.getCallBackListener()：code为1时回调0，否则回调1
 */
public class SdkActions {
    /**
     * Holds the dialog opened by showLogin, or null. While set, it keeps the Context it was built
     * with.
     */
    private static LoginDialog mDialogLogin;

    /**
     * 设备验证；未登录时RequestSender会显示登录
     */
    public static void initSdk(Context context) {
        ApiService.verifyDevice(context, new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject json) {
                // The data field is passed to the game as text, and it is "" when absent.
                QHManager.getCallBackListener().onInitSDK(0, json.optString("data"));
            }

            @Override
            public void onResult(JSONObject json) {
                QHManager.getCallBackListener().onInitSDK(1, json.toString());
            }
        });
    }

    /**
     * 线上配置：relate_key、Google web client id和Google Play公钥
     */
    public static void fetchRemoteConfig(final Context context) {
        ApiService.getRelateKey(new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                SdkConfig.setRelateKey(data.optString("relate_key"));
                SdkConfig.setGoogleWebClientId(data.optString("google_client_id"));
                // The web client id is also saved to preferences. A test clears the SdkConfig copy
                // and still expects the saved value to reach Google sign-in.
                PrefsUtils.saveGoogleWebId(context, data.optString("google_client_id"));
                // An empty key here sends pay() to web payment.
                SdkConfig.setGooglePayKey(data.optString("google_pay_key"));
            }
        });
    }

    public static void requestUid(final Context context) {
        // Uses the same device verification request as initSdk, but keeps the uid from its data
        // for createRole and pay.
        ApiService.verifyDevice(context, new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                PrefsUtils.saveUid(context, data.optString("uid"));
                QHManager.getCallBackListener().onGetUid(0, data.toString());
            }

            @Override
            public void onResult(JSONObject json) {
                QHManager.getCallBackListener().onGetUid(1, json.toString());
            }
        });
    }

    public static void createRole(Context context, QHRoleInfo info) {
        // The uid comes from preferences, so it is "" until requestUid has succeeded.
        ApiService.createRole(PrefsUtils.getUid(context), info, new JsonResponseCallback(context, false) {
            @Override
            public void onSuccess(JSONObject json) {
                QHManager.getCallBackListener().onCreateRole(0, json.optString("data"));
            }

            @Override
            public void onResult(JSONObject json) {
                QHManager.getCallBackListener().onCreateRole(1, json.toString());
            }
        });
    }

    public static void logout(Context context) {
        // Only the local tokens are cleared and 0 is always reported; no request is sent.
        PrefsUtils.clearTokens(context);
        QHManager.getCallBackListener().onLogout(0);
    }

    /**
     * 显示登录框，同一时间只有一个
     */
    public static void showLogin(Context context) {
        // Closing any earlier dialog first keeps at most one login dialog alive.
        dismissLogin();
        mDialogLogin = new LoginDialog(context);
        mDialogLogin.show();
    }

    public static void dismissLogin() {
        if (mDialogLogin != null && mDialogLogin.isShowing()) {
            mDialogLogin.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later showLogin always builds a
        // new one.
        mDialogLogin = null;
    }

    /**
     * 先验证订单；有Google Play公钥时走谷歌支付，否则走网页支付
     */
    public static void pay(final Context context, final OrderInfo order) {
        final String uid = PrefsUtils.getUid(context);
        // The uid is read once, so the check and the preload send the same value. money comes from
        // the order's string parameters.
        ApiService.checkOrder(uid, order.getStringParameter().get("money"), new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                // With no Play key stored, the order goes to the web PayDialog and no preload is
                // requested.
                if (TextUtils.isEmpty(SdkConfig.getGooglePayKey())) {
                    new PayDialog(context, order);
                    return;
                }
                ApiService.preloadPay(uid, order, "11", new JsonResponseCallback(context, true) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The server order id from the preload is added to the order before its
                        // parameters go to GooglePay, so the purchase carries it.
                        order.addBodyParameter("order", json.optJSONObject("data").optString("order"));
                        new GooglePay(context, order.getStringParameter());
                    }

                    @Override
                    public void onResult(JSONObject json) {
                        QHManager.getCallBackListener().onPay(1);
                    }
                });
            }

            @Override
            public void onResult(JSONObject json) {
                // A failed order check and a failed preload both report 1 to the game.
                QHManager.getCallBackListener().onPay(1);
            }
        });
    }

    /**
     * 国内实名认证，海外版没有
     */
    public static void getVerifiedInfo() {
    }
}
