/*
 * Reads two facts about the running app from the platform: the current process name, found by
 * matching this PID against the running-process list, and a Base64 SHA digest of the first signing
 * certificate. Neither method throws. The process lookup falls back to the package name, and the
 * hash falls back to an empty string.
 */
package com.qh.qhgamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 应用信息
 */
public class AppInfoUtils {

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses is called twice, once for the null check and once for the loop. A
        // null manager, a null list or no matching PID all end at the package name.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 应用签名的SHA散列（Base64），即Facebook要求填写的密钥散列
     */
    public static String getSignatureHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Only the first signature is hashed. A null or empty signature array throws here, and
            // the catch turns that into an empty string.
            md.update(signatures[0].toByteArray());
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
