/*
 * Stand-in for Google Play's in-app billing service (version 3), for runs and tests on this
 * machine; not the real service. It owns nothing and answers every purchase as not paid; only a
 * test's own call to pay(...) makes the next purchase paid, signed with the key the test gives.
 * install(...) makes it the billing service that bindService reaches under Robolectric.
 */
package com.qh.qhgamesdk.standin;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Application app;
    private PrivateKey payKey;
    private String sku;
    private String payload;
    private String token;
    private int orders;

    private PlayBillingStandIn(Application app) {
        this.app = app;
    }

    /** Registers the stand-in as the service behind Play's billing bind intent. */
    public static PlayBillingStandIn install(Application app) {
        PlayBillingStandIn service = new PlayBillingStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    /** A test's own call: the next purchase is paid and signed with this key. */
    public void pay(PrivateKey key) {
        payKey = key;
    }

    public synchronized String pendingSku() {
        return sku;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        this.sku = sku;
        this.payload = developerPayload;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (purchaseToken == null || !purchaseToken.equals(token)) {
            return 8; // item not owned
        }
        token = null;
        return 0;
    }

    /** The result code the purchase screen hands back for the pending purchase. */
    public int resultCode() {
        return payKey == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** The result data the purchase screen hands back: unpaid, or the paid purchase signed. */
    public synchronized Intent resultData() throws Exception {
        if (payKey == null) {
            return new Intent().putExtra("RESPONSE_CODE", 1);
        }
        token = "token-" + (++orders);
        String data = new JSONObject().put("orderId", "GPA." + orders).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(payKey);
        signer.update(data.getBytes("UTF-8"));
        payKey = null;
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }
}
