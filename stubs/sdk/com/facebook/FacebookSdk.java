// Stand-in for the Facebook SDK's FacebookSdk: settings the stand-in accepts and ignores.
package com.facebook;

public final class FacebookSdk {
    /**
     * Both are ignored here; the SDK uses them for its debug logging.
     */
    public static void setIsDebugEnabled(boolean enabled) { }

    public static void addLoggingBehavior(LoggingBehavior behavior) { }
}
