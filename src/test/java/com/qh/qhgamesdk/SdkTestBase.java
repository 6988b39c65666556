package com.qh.qhgamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.qh.qhgamesdk.Listener.CallbackListener;
import com.qh.qhgamesdk.standin.BackendStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game host for the tests: an Activity, the backend stand-in on the SDK's default address, a listener that records answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected BackendStandIn backend;
    protected Activity activity;
    /** Answers as "name:code", e.g. "login:0"; the last data of each name in data. */
    protected final List<String> answers = new CopyOnWriteArrayList<>();
    protected final Map<String, Object> data = new ConcurrentHashMap<>();

    @Before
    public void startHost() throws Exception {
        backend = new BackendStandIn(8765, "test-key", "1", "test-secret");
        backend.googleWebClientId = "web-client";
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHost() {
        QHManager.destroy();
        backend.stop();
    }

    protected void initSdk(boolean grantPhoneState) {
        if (grantPhoneState) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        QHInitInfo info = new QHInitInfo();
        info.setAppId("game");
        info.setAppKey("test-key");
        info.setClientId("1");
        info.setClientSecret("test-secret");
        info.setAfdev("af-key");
        info.setLanguageType("en");
        QHManager.init(activity, info, new CallbackListener() {
            public void onPay(int code) { answer("pay", code, null); }
            public void onLogout(int code) { answer("logout", code, null); }
            public void onLogin(int code, Object d) { answer("login", code, d); }
            public void onInitSDK(int code, Object d) { answer("init", code, d); }
            public void onGetUid(int code, Object d) { answer("uid", code, d); }
            public void onExit(int code) { answer("exit", code, null); }
            public void onCreateRole(int code, Object d) { answer("role", code, d); }
            public void onRegister(int code, Object d) { answer("register", code, d); }
        });
        await(() -> backend.paths.contains("/api/home/get-relate-key"));
    }

    private void answer(String name, int code, Object d) {
        if (d != null) data.put(name, d);
        answers.add(name + ":" + code);
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void awaitAnswer(String answer) {
        await(() -> answers.contains(answer));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Registers and logs in a player through the SDK's own register dialog. */
    protected void registerAndLogin(String user, String password) {
        QHManager.showRegisterUI(activity);
        Dialog register = latestDialog();
        type(register, R.id.et_user_name, user);
        type(register, R.id.et_user_password, password);
        click(register, R.id.btn_submit);
        awaitAnswer("login:0");
    }
}
