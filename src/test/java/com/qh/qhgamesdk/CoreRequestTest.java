package com.qh.qhgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Issue 3: signed requests, answers on the main thread, token refresh on 1002. */
public class CoreRequestTest extends SdkTestBase {

    @Test
    public void signedRequestAnswersOnMainThread() {
        initSdk(true);
        final List<String> got = new ArrayList<>();
        ApiService.register("player01", "secret1", new JsonResponseCallback(activity, false) {
            @Override
            public void onSuccess(JSONObject json) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                got.add(json.optJSONObject("data").optString("user"));
            }
        });
        await(() -> !got.isEmpty());
        assertEquals("player01", got.get(0));
    }
}
