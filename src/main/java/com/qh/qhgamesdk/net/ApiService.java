/*
 * Builds the parameters for each server endpoint and hands them to RequestSender.send. Each call
 * passes a path relative to the base URL and a flag saying whether a logged-in user is required.
 * Every RequestParams already carries the common app and device fields, and each method adds its
 * own. createRole keeps the role's parameter map in a static field that getParam reads.
 * verifyStorePurchase also records the order id and stores the order locally before sending.
 */
package com.qh.qhgamesdk.net;

import android.content.Context;
import android.os.Build;

import com.qh.qhgamesdk.OrderInfo;
import com.qh.qhgamesdk.QHRoleInfo;
import com.qh.qhgamesdk.utils.DeviceIdUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.orderdb.OrderStore;

import java.util.TreeMap;

/**
 * 发送请求的各接口方法
 * 
 */
public class ApiService {

    /**
     * Overwritten by each createRole call and read only through getParam.
     */
    private static TreeMap<String, String> roleParams;

    /**
     * Returns "0" when no role map is held or the key is absent; for example, role info without
     * role_name sends role_name=0.
     */
    private static String getParam(String k) {
        if (roleParams != null && roleParams.containsKey(k)) {
            return roleParams.get(k);
        }
        return "0";
    }

	/**
	 * 获取relate_key
	 * 
	 * @param callback
	 *            回调
	 */
	public static void getRelateKey(JsonResponseCallback callback) {
		// Only the default fields plus the sign are sent, and no login is required.
		RequestSender.send("api/home/get-relate-key", false, new RequestParams(), callback);
	}

	/**
	 * 检测第三方用户是否存在
	 * 
	 * @param openid
	 *            用户的openid
	 * @param access_token
	 *            用户的access_token
	 * @param nick_name
	 *            用户的nick_name
	 * @param email
	 *            用户的邮箱（未使用）
	 * @param type
	 *            登录的类型
	 * @param callback
	 *            回调
	 */
	public static void checkAuth2User(String openid, String access_token, String nick_name, String email, String type, JsonResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("access_token", access_token);
		params.addBodyParameter("nick_name", nick_name);
		params.addBodyParameter("type", type);
		// email is accepted but never sent.
		RequestSender.send("api/user/check-auth2-user", false, params, callback);
	}

	/**
	 * 用户password登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param callback
	 *            回调
	 */
	public static void passwordLogin(String username, String password, JsonResponseCallback callback) {
		RequestParams params = new RequestParams();
		// Sends an OAuth-style password grant using the client id and secret from SdkConfig with
		// scope "*"; no logged-in user is required.
		params.addBodyParameter("grant_type", "password");
		params.addBodyParameter("client_id", SdkConfig.getClientId());
		params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("scope", "*");
		RequestSender.send("api/oauth/token", false, params, callback);
	}

	/**
	 * 用户注册
	 * 
	 * @param user
	 *            用户名
	 * @param password
	 *            密码
	 * @param callback
	 *            回调
	 */
	public static void register(String user, String password, JsonResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user", user);
		params.addBodyParameter("password", password);
		// The constructor already set channel from the same source; addBodyParameter keeps the
		// last value, so the result is unchanged.
		params.addBodyParameter("channel", SdkConfig.getChannel());
		RequestSender.send("api/user/register", false, params, callback);
	}

	/**
	 * 设备验证
	 * 
	 * @param context
	 *            上下文
	 * @param callback
	 *            回调
	 */
	public static void verifyDevice(Context context, JsonResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sdk_type", "android");
		params.addBodyParameter("driver", DeviceIdUtils.getDeviceModel());
		// The same SdkConfig device id is sent under three keys (device_id, _deviceid, _imei); the
		// version fields are fixed strings. This request requires a logged-in user.
		params.addBodyParameter("device_id", SdkConfig.getDeviceId());
		params.addBodyParameter("channel", SdkConfig.getChannel());

		params.addBodyParameter("_deviceid", SdkConfig.getDeviceId());
		params.addBodyParameter("_imei", SdkConfig.getDeviceId());
		params.addBodyParameter("_androidid", DeviceIdUtils.getAndroidId(context));
		params.addBodyParameter("_app_version", "1.0.0");
		params.addBodyParameter("_ryosversion", Build.VERSION.RELEASE);
		params.addBodyParameter("_lib_version", "1.0.0");

		RequestSender.send("api/user/verification", true, params, callback);
	}

	/**
	 * 创建角色
	 * 
	 * @param uid
	 *            uid
	 * @param info
	 *            角色信息
	 * @param callback
	 *            回调
	 */
	public static void createRole(String uid, QHRoleInfo info, JsonResponseCallback callback) {
        // The caller's role map is kept in the static field so getParam can pick out role_id and
        // role_name; any other keys in it are not sent.
        roleParams = info.getStringParameter();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("role_id", getParam("role_id"));
		params.addBodyParameter("role_name", getParam("role_name"));
		RequestSender.send("api/home/create-role", true, params, callback);
	}

	/**
	 * 验证订单
	 * 
	 * @param uid
	 *            uid
	 * @param money
	 *            金额
	 * @param callback
	 *            回调
	 */
	public static void checkOrder(String uid, String money, JsonResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("money", money);
		// Requires a logged-in user and sends only uid and money on top of the default fields.
		RequestSender.send("/api/third/check-order", true, params, callback);
	}

	/**
	 * 商品预加载
	 * 
	 * @param uid
	 *            uid
	 * @param info
	 *            商品详情
	 * @param payType
	 *            支付方式
	 * @param callback
	 *            回调
	 */
	public static void preloadPay(String uid, OrderInfo info, String payType, JsonResponseCallback callback) {
		// The OrderInfo is passed as the RequestParams object itself, so these keys are added to
		// the caller's order; calling again overwrites the same keys.
		info.addBodyParameter("pay_type", payType);
		info.addBodyParameter("uid", uid);
		info.addBodyParameter("trade_type", "app");
		RequestSender.send("api/pay/preloaded", true, info, callback);
	}

    /**
     * 支付凭证验证
     *
     * @param isResend      是否发送未处理订单
     * @param purchaseData  订单凭证
     * @param orderId       订单id
     * @param orderAmount   订单金额
     * @param dataSignature 凭证签名
     * @param payType       支付方式
     * @param callback      回调
     */
    public static void verifyStorePurchase(boolean isResend, String purchaseData, String orderId, String orderAmount, String dataSignature, String payType, JsonResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("purchaseData", purchaseData);
        params.addBodyParameter("dataSignature", dataSignature);
        params.addBodyParameter("order", orderId);
        params.addBodyParameter("orderAmount", orderAmount);
        // The order id is recorded before saving and sending, so it names the order that this
        // confirmation request is for.
        SdkConfig.setConfirmingOrderId(orderId);

        // On a first attempt the params are saved to OrderStore with the pay type; a resend skips
        // saving.
        if (!isResend) {
            OrderStore.saveOrder(params, payType);
        }

        // paypal购买
        if (payType.equals("12")) {
            // payType "12" goes to the PayPal endpoint and "11" to the Google endpoint. Any other
            // value sends nothing, though the order id has already been recorded and, on a first
            // attempt, the order saved.
            RequestSender.send("api/callpay/paypalPay", true, params, callback);
        } else if (payType.equals("11")) {
            // google商店购买
            RequestSender.send("api/callpay/googlePay", true, params, callback);
        }
    }
}
