/*
 * Example host game that starts the SDK with fixed demo settings and writes each SDK callback to
 * the log under the tag ExampleGame. Activity results and the destroy event go to whichever
 * QHGameListener QHGameCallback holds at that moment. QHManager.destroy then shuts the SDK down
 * before the activity finishes. ExampleGameRun reads these log lines to tell when an answer has
 * arrived.
 */
package com.qh.qhgamesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qh.qhgamesdk.Listener.CallbackListener;
import com.qh.qhgamesdk.Listener.QHGameCallback;
import com.qh.qhgamesdk.QHInitInfo;
import com.qh.qhgamesdk.QHManager;

/**
 * A game's part: start the SDK, log its answers, and hand on activity results and onDestroy.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QHInitInfo info = new QHInitInfo();
        info.setAppId("demo");
        info.setAppKey("demo-key");
        info.setClientId("1");
        info.setClientSecret("demo-secret");
        info.setAfdev("demo-af-key");
        info.setLanguageType("en");
        // For a player who is not logged in yet, init opens the SDK's login dialog.
        QHManager.init(this, info, new CallbackListener() {
            public void onPay(int code) { log("onPay", code, null); }
            public void onLogout(int code) { log("onLogout", code, null); }
            public void onLogin(int code, Object data) { log("onLogin", code, data); }
            public void onInitSDK(int code, Object data) { log("onInitSDK", code, data); }
            public void onGetUid(int code, Object data) { log("onGetUid", code, data); }
            public void onExit(int code) { log("onExit", code, null); }
            public void onCreateRole(int code, Object data) { log("onCreateRole", code, data); }
            public void onRegister(int code, Object data) { log("onRegister", code, data); }
        });
    }

    /**
     * Builds one line as name plus " code=N", adding " data=..." only when data is non-null; e.g.
     * onLogin with code 0 and data "x" logs "onLogin code=0 data=x".
     */
    private static void log(String answer, int code, Object data) {
        Log.i("ExampleGame", answer + " code=" + code + (data == null ? "" : " data=" + data));
    }

    // Google, Facebook and Google Play answer through the game's activity results.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The static slot in QHGameCallback stays null until something sets it, so it is checked
        // before each use.
        if (QHGameCallback.getmQhGameListener() != null) {
            QHGameCallback.getmQhGameListener().sendActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (QHGameCallback.getmQhGameListener() != null) {
            QHGameCallback.getmQhGameListener().onDestroy();
        }
        // The listener hears of the destroy first, then the SDK is shut down, and super.onDestroy
        // runs last.
        QHManager.destroy();
        super.onDestroy();
    }
}
