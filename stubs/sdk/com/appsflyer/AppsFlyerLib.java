// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and listener, answers
// startTracking on the main thread, and logs tracked events (tag "AppsFlyer").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

/**
 * init ignores its context; startTracking answers Organic at once, where the real SDK fetches
 * conversion data from its servers.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        final String key = devKey;
        final AppsFlyerConversionListener l = listener;
        Log.i("AppsFlyer", "startTracking " + application.getPackageName());
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(key)) {
                l.onInstallConversionFailure("no dev key");
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("af_dev_key", key);
            l.onInstallConversionDataLoaded(data);
        });
    }

    /**
     * Only logs here; no event is sent to AppsFlyer.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }
}
