/*
 * Sends game analytics events to the Facebook App Events logger and copies the registration,
 * checkout, achievement and level events to AppsFlyerUtils so both services receive them. Each
 * method builds a new AppEventsLogger from the given context, fills a Bundle of fb_* parameters
 * and logs one named event. logPurchase and logAdClick log to Facebook only. AppsFlyerUtils drops
 * its copies without a trace until it has received conversion data, so early events can reach
 * Facebook alone.
 */
package com.qh.qhgamesdk.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook系列事件
 */

public class FacebookEvents {

    //Facebook注册成功
    public static void logRegistration(Context context, String registrationType) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", registrationType);
        logger.logEvent("fb_mobile_complete_registration", parameters);
        // Runs after the Facebook event, so a registration is still logged to Facebook when
        // AppsFlyer drops it as not yet initialized.
        AppsFlyerUtils.trackRegistration(context,registrationType);
    }

    // Facebook发起结账事件：设置内容ID（content_ID）；
    // 设置币种（currency）；
    // 设置内容的类别(content_type)；
    public static void logCheckout(Context context, String productName, String productId, String productType, int volumeOfSales, boolean paymentStatus, String currencyType,double priceOfCommodity) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();

        //商品名称
        parameters.putString("fb_content", productName);
        //商品ID
        parameters.putString("fb_content_id", productId);
        //商品类型
        parameters.putString("fb_content_type", productType);
        //销售数量
        parameters.putInt("fb_num_items", volumeOfSales);
        //支付状态
        int paymentResult = paymentStatus ? 1 : 0;
        // The flag is sent as an int, so the boolean becomes 1 or 0; for example, paymentStatus
        // true gives 1.
        parameters.putInt("fb_payment_info_available", paymentResult);
        //币种
        parameters.putString("fb_currency", currencyType);
        //商品价格
        logger.logEvent("fb_mobile_initiated_checkout", priceOfCommodity,parameters);

        // Passes all eight values on. AppsFlyer gets the price under af_price, while Facebook got
        // it as the numeric value argument of logEvent above.
        AppsFlyerUtils.trackCheckout(context,productName,productId,productType,volumeOfSales,paymentStatus,currencyType, priceOfCommodity);
    }


    //Facebook成就解锁
    public static void logAchievement(Context context, String levelOfUsers, String levelOfUsersScore, String levelOfUserDescribe) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        //用户等级
        parameters.putString("fb_level", levelOfUsers); //用户等级
        //用户等级描述
        parameters.putString("fb_description", levelOfUserDescribe); //成就描述
        //用户等级得分
        parameters.putString("_valueToSum", levelOfUsersScore);
        // Here the score travels as the string parameter _valueToSum, not as the numeric value
        // argument that logCheckout uses.
        logger.logEvent("fb_mobile_achievement_unlocked", parameters);
        AppsFlyerUtils.trackAchievement(context,levelOfUsers,levelOfUsersScore,levelOfUserDescribe);
    }

    //Facebook关卡级别达成
    public static void logLevelAchieved(Context context, String levelOfGames, String levelOfScore, String levelOfDescribe) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", levelOfGames);
        parameters.putString("fb_description", levelOfDescribe);
        parameters.putString("_valueToSum", levelOfScore);
        logger.logEvent("fb_mobile_level_achieved", parameters);
        // Only the description is forwarded, so AppsFlyer's level event carries neither the level
        // nor the score.
        AppsFlyerUtils.trackLevelAchieved(context,levelOfDescribe);
    }

    //Facebook购买事件，币种为美元
    public static void logPurchase(Context context, String amount,Bundle bundle){
        // amount must be a decimal string. For example, "4.99" becomes 4.99 and is always logged
        // in USD. A null or non-numeric amount throws from parseDouble before anything is logged.
        double value =Double.parseDouble(amount);
        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(value),
                Currency.getInstance("USD"),
                bundle);
    }



    //移动广告统计广告点击量
    public static void logAdClick(Context context,String ad_type){
        final AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("ad_type", ad_type);
        logger.logEvent("AdClick", params);
    }
}
