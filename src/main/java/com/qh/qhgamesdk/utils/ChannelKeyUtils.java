/*
 * Resolves the channel key by reading application meta-data through the package manager on every
 * call. A missing bundle, a missing or empty entry, or a failed package lookup all give the
 * caller's defaultKey.
 */
package com.qh.qhgamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道key：取应用清单meta-data里的QH_CHANNEL_KEY，没有则用默认值
 */
public class ChannelKeyUtils {
    public static String resolveKey(Context context, String defaultKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the string is read.
            String key = info.metaData == null ? null : info.metaData.getString("QH_CHANNEL_KEY");
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultKey;
    }
}
