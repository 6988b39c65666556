/*
 * Tests the request layer below QHManager. It covers requests signed with the app key, callbacks
 * delivered on the main looper, recovery after a 1002 answer to a stale token, and masking of
 * secrets in the debug log.
 */
package com.qh.qhgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.ui.LoginDialog;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Signed requests, answers on the main thread, token refresh on 1002, the masked debug log. */
public class CoreRequestTest extends SdkTestBase {
    /**
     * Thread-safe because callbacks add to it while the test thread polls its size.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    private JsonResponseCallback recorder() {
        return new JsonResponseCallback(activity, false) {
            @Override
            public void onSuccess(JSONObject json) {
                // Fails when onSuccess runs off the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                got.add("ok " + json.optJSONObject("data").optString("user"));
            }

            @Override
            public void onResult(JSONObject json) {
                // Non-success answers are recorded as code and error, for example "0 bad sign".
                got.add(json.optString("code") + " " + json.optString("error"));
            }
        };
    }

    @Test
    public void signedRequestAnswersOnMainThreadAndBadSignIsRefused() {
        initSdk(true);
        ApiService.register("player01", "secret1", recorder());
        await(() -> got.size() == 1);
        assertEquals("ok player01", got.get(0));

        // Changing the app key makes the signature stop matching what the backend checks, so this
        // register must be refused.
        SdkConfig.setAppKey("other-key");
        ApiService.register("player02", "secret2", recorder());
        await(() -> got.size() == 2);
        assertEquals("0 bad sign", got.get(1));
    }

    private void staleAccessToken() {
        // Writes the stale token straight into the prefs file, then sends a request that needs
        // login. These tests expect that request to get code 1002.
        activity.getSharedPreferences("qh_game_sdk", Context.MODE_PRIVATE).edit().putString("access_token", "stale").apply();
        QHManager.getUid(activity);
    }

    @Test
    public void code1002WithRefreshTokenBringsNewTokens() {
        initSdk(true);
        registerAndLogin("player01", "secret1");
        String refresh = PrefsUtils.getRefreshToken(activity);
        staleAccessToken();
        // A changed refresh token shows that the refresh ran and a new pair was saved.
        await(() -> !PrefsUtils.getRefreshToken(activity).equals(refresh));
        assertNotEquals("stale", QHManager.getToken(activity));
        // A new getUid with the refreshed token must now succeed.
        QHManager.getUid(activity);
        awaitAnswer("uid:0");
    }

    @Test
    public void code1002WithoutRefreshTokenLogsOut() {
        initSdk(true);
        registerAndLogin("player01", "secret1");
        // An empty JSONObject saves both tokens as "", so no refresh token is left to use.
        PrefsUtils.saveTokens(activity, new JSONObject());
        staleAccessToken();
        awaitAnswer("logout:0");
        assertNull(QHManager.getToken(activity));
    }

    @Test
    public void failedRefreshLogsOutAndShowsLogin() {
        initSdk(true);
        registerAndLogin("player01", "secret1");
        // An unknown refresh token makes the refresh itself fail.
        activity.getSharedPreferences("qh_game_sdk", Context.MODE_PRIVATE).edit().putString("refresh_token", "unknown").apply();
        staleAccessToken();
        awaitAnswer("logout:0");
        assertNull(QHManager.getToken(activity));
        assertTrue(latestDialog() instanceof LoginDialog);
    }

    @Test
    public void debugLogMasksSecrets() {
        QHManager.setDebugMode(true);
        // The finally block turns debug mode off again, so other tests run without it.
        try {
            initSdk(true);
            ApiService.passwordLogin("player01", "secret1", recorder());
            String line = ShadowLog.getLogsForTag("json_param").stream().map(l -> l.msg)
                    .filter(m -> m.contains("api/oauth/token")).findFirst().get();
            // The token request must show the password and client secret only as ***, and never
            // the raw password.
            assertTrue(line.contains("password=***"));
            assertTrue(line.contains("client_secret=***"));
            assertFalse(line.contains("secret1"));
        } finally {
            QHManager.setDebugMode(false);
        }
    }
}
