package com.qh.qhgamesdk.utils.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Each track method returns silently until conversion data has loaded at least once after init.
 */
public class AppsFlyerUtils {
    private static boolean initialized;

    /**
     * 检查是否已经初始化
     *
     * @return boolean 没初始化返回false，已初始化返回true
     */
    private static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only onInstallConversionDataLoaded calls this. The failure callbacks leave the flag false,
     * so every event sent in that case is dropped.
     */
    private static void markInitialized() {
        initialized = true;
    }

    /**
     * 初始化 AppsFlyer
     *
     * @param context 上下文环境 Application;
     */
    public static void init(final Context context) {
        // A null context or an empty AppsFlyer dev key skips setup entirely, so tracking stays off.
        String devKey = SdkConfig.getAppsFlyerDevKey();
        if (context == null || TextUtils.isEmpty(devKey)) // 检测dev key是否为空
            return;

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                markInitialized();
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.e("AppFlyerUtils", "失败" + errorMessage);
                Log.d("AppsFlyer_4.8.20", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Log.e("AppFlyerUtils", "失败" + conversionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.20", "error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(devKey, conversionListener, context); //初始化开发者的AF key, 获取conversion数据的监听器冲一个Context中初始化SDK。
        // The cast needs an Application context. Passing an Activity throws ClassCastException
        // after init has already been called.
        AppsFlyerLib.getInstance().startTracking((Application) context); //追踪app安装,并会触发onInstallConversionDataLoaded监听器, APP 数据。
    }

    /**
     * 设置购买结账事件
     *
     * @param context     上下文对象
     * @param contentType 内容类型
     */
    public static void trackCheckout(Context context, String contentType) {
        if (!isInitialized()) {
            return;
        }
        // The map keys use AppsFlyer's standard af_ event parameter names and are sent unchanged.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_type", contentType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);
    }

    /**
     * 添加注册事件的跟踪
     *
     * @param context           上下文对象
     * @param registrationType  注册类型：uid
     */
    public static void trackRegistration(Context context, String registrationType) {
        if (!isInitialized()) {
            return;
        }
        Log.e("哈哈","222");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method", registrationType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);
    }

    /**
     * 添加结账事件的跟踪
     *
     * @param context           上下文对象
     * @param productName       商品名称
     * @param productId         商品ID
     * @param productType       商品类型
     * @param volumeOfSales     销售量
     * @param paymentStatus     支付状态
     * @param currencyType      币种
     * @param priceOfCommodity  商品销售价格
     */
    public static void trackCheckout(Context context, String productName, String productId, String productType, int volumeOfSales, boolean paymentStatus, String currencyType, double priceOfCommodity ) {
        if (!isInitialized()) {
            return;
        }
        // The values are boxed as they are: price as Double, quantity as Integer, payment flag as
        // Boolean.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_price", priceOfCommodity);
        eventValue.put("af_content_id", productId);
        eventValue.put("af_content_type", productType);
        eventValue.put("af_content", productName);
        eventValue.put("af_quantity", volumeOfSales);
        eventValue.put("af_payment_info_available", paymentStatus);
        eventValue.put("af_currency", currencyType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);
    }

    /**
     * 添加成就解锁事件追踪
     *
     * @param context              上下文对象
     * @param levelOfUsers         用户级别
     * @param levelOfUsersScore    得分
     * @param levelOfUserDescribe  描述
     */
    public static void trackAchievement(Context context, String levelOfUsers, String levelOfUsersScore, String levelOfUserDescribe) {
        if (!isInitialized()) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", levelOfUsers);
        eventValue.put("af_user_score", levelOfUsersScore);
        eventValue.put("af_description", levelOfUserDescribe);
        AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", eventValue);
    }

    /**
     * 添加关卡级别达成跟踪
     *
     * @param context     上下文对象
     * @param levelScore  关卡描述
     */
    public static void trackLevelAchieved(Context context, String levelScore) {
        if (!isInitialized()) {
            return;
        }
        // Only the description is forwarded; the level and score taken by
        // FacebookEvents.logLevelAchieved are not sent here.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_description", levelScore);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);
    }
}
