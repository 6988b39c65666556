/*
 * Collects device identifiers: the wlan0 hardware address as colon-separated uppercase hex, the
 * telephony device ID with ANDROID_ID as its fallback, and the build model. The two lookups that
 * can fail swallow their errors and return a fallback instead of throwing.
 */
package com.qh.qhgamesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * 设备信息
 */
public class DeviceIdUtils {

    /**
     * wlan0的MAC地址，取不到时为系统的默认值
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two hex digits, so bytes 0x0a and 0xff give "0A:FF". The
                    // colon is added only once the builder already holds a digit pair.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no wlan0 interface, when it has no hardware address, or when the
        // lookup throws.
        return "02:00:00:00:00:00";
    }

    /**
     * 有电话权限时取IMEI，否则用ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            // Any exception drops through to ANDROID_ID, whether a SecurityException without phone
            // permission or a null telephony service. A null or empty ID falls through the same
            // way.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception e) {
            // 没有权限
        }
        return getAndroidId(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
