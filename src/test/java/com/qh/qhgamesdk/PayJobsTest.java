package com.qh.qhgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.qh.qhgamesdk.Listener.QHGameCallback;
import com.qh.qhgamesdk.standin.PlayBillingStandIn;
import com.qh.qhgamesdk.ui.PayDialog;
import com.qh.qhgamesdk.ui.WebDialog;
import com.qh.qhgamesdk.utils.orderdb.OrderDbHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Payment jobs: Google Play purchase, its confirmation and resend, web pay, order check. */
public class PayJobsTest extends SdkTestBase {
    private static final String SKU = "gem_pack";
    private static final String GOOGLE_PAY = "/api/callpay/googlePay";
    private static KeyPair keys;
    private PlayBillingStandIn billing;

    /** Logs a player in with or without a Google Play key, then asks to pay. */
    private OrderInfo pay(boolean playKey, String money) throws Exception {
        if (playKey) {
            if (keys == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048);
                keys = gen.generateKeyPair();
            }
            backend.googlePlayKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
            billing = PlayBillingStandIn.install(activity.getApplication());
        }
        initSdk(true);
        registerAndLogin("payer01", "secret1");
        QHManager.getUid(activity);
        awaitAnswer("uid:0");
        OrderInfo order = new OrderInfo();
        order.addBodyParameter("product_id", SKU);
        order.addBodyParameter("money", money);
        order.addBodyParameter("ext", "ext-1");
        QHManager.showPayUI(activity, order);
        return order;
    }

    /** A Google Play purchase up to the purchase screen's answer; returns the preloaded order id. */
    private String buy(boolean paid, boolean serverPaid) throws Exception {
        OrderInfo order = pay(true, "0.99");
        if (paid) billing.pay(keys.getPrivate());
        await(() -> SKU.equals(billing.pendingSku()));
        String id = order.getStringParameter().get("order");
        if (serverPaid) backend.setPaid(id);
        QHGameCallback.getmQhGameListener().sendActivityResult(1001, billing.resultCode(), billing.resultData());
        return id;
    }

    private long storedOrders() {
        try (OrderDbHelper db = new OrderDbHelper(activity)) {
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "order_table");
        }
    }

    private int googlePayCalls() {
        return Collections.frequency(new ArrayList<>(backend.paths), GOOGLE_PAY);
    }

    @Test
    public void unpaidPurchaseFailsWithoutStoringOrReportingPayment() throws Exception {
        buy(false, false);
        QHManager.getUid(activity); // a later request, so a wrongly sent confirmation would be seen
        await(() -> Collections.frequency(answers, "uid:0") == 2);
        assertTrue(ShadowLog.getLogsForTag("GooglePay").stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
        assertEquals(0, storedOrders());
        assertEquals(0, googlePayCalls());
        assertFalse(answers.contains("pay:0"));
    }

    @Test
    public void paidPurchaseIsConfirmedAndItsStoredOrderRemoved() throws Exception {
        String id = buy(true, true);
        awaitAnswer("pay:0");
        assertEquals(id, backend.lastParam(GOOGLE_PAY, "order"));
        assertEquals(0, storedOrders());
    }

    @Test
    public void unconfirmedOrderIsKeptAndResentAfterAMinute() throws Exception {
        String id = buy(true, false);
        awaitAnswer("pay:1");
        assertEquals(1, storedOrders());
        int sent = googlePayCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> googlePayCalls() >= sent + 1);
        assertEquals(id, backend.lastParam(GOOGLE_PAY, "order"));
        assertEquals(1, storedOrders());
    }

    private boolean googlePayLogged(String part) {
        return ShadowLog.getLogsForTag("GooglePay").stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        pay(true, "0.99");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        billing.pay(gen.generateKeyPair().getPrivate());
        await(() -> SKU.equals(billing.pendingSku()));
        QHGameCallback.getmQhGameListener().sendActivityResult(1001, billing.resultCode(), billing.resultData());
        assertTrue(googlePayLogged("Error purchasing: IabResult: Signature verification failed"));
    }

    @Test
    public void withoutBillingServiceSetupFailsAsUnavailable() throws Exception {
        backend.googlePlayKey = "play-key";
        pay(false, "0.99");
        await(() -> googlePayLogged("Billing service unavailable"));
    }

    @Test
    public void withoutPlayKeyWebPayPageOpensSigned() throws Exception {
        OrderInfo order = pay(false, "0.99");
        await(() -> latestDialog() instanceof WebDialog);
        WebView web = latestDialog().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(activity.getString(R.string.qh_base_url) + "api/showWeb?"));
        assertTrue(url, url.contains("sign=") && url.contains("product_id=" + SKU));
        new PayDialog(activity, order).show(); // SdkConfig's logged-in flag is unset: no pay type offered
        assertEquals(View.GONE, latestDialog().findViewById(R.id.rb_pay_type).getVisibility());
    }

    @Test
    public void rejectedOrderCheckAnswersPayFailure() throws Exception {
        pay(true, "0");
        awaitAnswer("pay:1");
        assertFalse(backend.paths.contains("/api/pay/preloaded"));
    }
}
