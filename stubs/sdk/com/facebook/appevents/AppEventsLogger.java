// Stand-in for the Facebook SDK's AppEventsLogger: logs each event (tag "AppEventsLogger") as
// "<event name> [value] Bundle[{key=value, ...}]".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

/**
 * Every method here only writes to the log; nothing is sent to Facebook.
 */
public final class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i("AppEventsLogger", "fb_mobile_purchase " + amount + " " + currency + " " + parameters);
    }
}
