package com.qh.qhgamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.ui.UserUpdateDialog;
import com.qh.qhgamesdk.ui.UserUpdateTipsDialog;
import com.qh.qhgamesdk.ui.WebDialog;
import com.qh.qhgamesdk.utils.LoadingDialog;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's UI jobs as a game drives them through QHManager. */
public class UiJobsTest extends SdkTestBase {
    private static final String BASE = "http://127.0.0.1:8765/";

    private WebView webOfLatestDialog() {
        idle();
        Dialog d = latestDialog();
        assertTrue(d instanceof WebDialog && d.isShowing());
        return d.findViewById(R.id.web_view);
    }

    private void assertUserCenterLoaded() {
        WebView web = webOfLatestDialog();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BASE + "api/home/user-center?"));
        assertTrue(url, url.contains("app_id=game&") && url.contains("sign=") && url.endsWith("&language=en"));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("Bearer " + PrefsUtils.getAccessToken(activity), headers.get("Authorization"));
        assertTrue(PrefsUtils.getAccessToken(activity).length() > 0);
    }

    @Test
    public void userCenterNeedsLoginAndOpensSignedPage() {
        initSdk(true);
        QHManager.goUserCenter(activity);
        assertEquals(activity.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        registerAndLogin("player01", "secret1");
        QHManager.goUserCenter(activity);
        assertUserCenterLoaded();
    }

    @Test
    public void serviceLoadsPageAndRefusesBadCertificate() {
        initSdk(true);
        QHManager.goService(activity);
        WebView web = webOfLatestDialog();
        assertEquals(BASE + "api/home/contact-service?language=en", shadowOf(web).getLastLoadedUrl());
        final boolean[] proceeded = {false};
        final boolean[] cancelled = {false};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() { proceeded[0] = true; }

            @Override
            public void cancel() { cancelled[0] = true; }
        }, null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cancelled[0]);
        assertFalse(proceeded[0]);
    }

    @Test
    public void updateTipsLeadToRenamingGuestAccount() {
        initSdk(true);
        registerAndLogin("guest001", "secret1");
        QHManager.showUpdateTipsUI(activity);
        Dialog tips = latestDialog();
        assertTrue(tips instanceof UserUpdateTipsDialog && tips.isShowing());
        click(tips, R.id.btn_update);
        Dialog update = latestDialog();
        assertTrue(update instanceof UserUpdateDialog && update.isShowing());
        assertFalse(tips.isShowing());
        type(update, R.id.et_user_name, "newname01");
        type(update, R.id.et_user_password, "newpass01");
        click(update, R.id.btn_submit);
        await(() -> "newname01".equals(PrefsUtils.getUsername(activity)));
        assertTrue(backend.paths.contains("//api/user/anonymity_up"));
        assertEquals("newpass01", PrefsUtils.getPassword(activity)); // the login form fills in the new pair
        assertFalse(update.isShowing());
    }

    @Test
    public void code1008ShowsTipsAndLaterSavesDate() {
        initSdk(true);
        new JsonResponseCallback(activity, false) {
            @Override
            public void onSuccess(JSONObject json) {}
        }.handleResponse("{\"code\":\"1008\"}");
        Dialog tips = latestDialog();
        assertTrue(tips instanceof UserUpdateTipsDialog && tips.isShowing());
        click(tips, R.id.btn_later);
        String date = activity.getSharedPreferences("qh_game_sdk", Context.MODE_PRIVATE).getString("update_date", "");
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertFalse(tips.isShowing());
    }

    @Test
    public void floatBallShowsHidesAndOpensUserCenter() {
        initSdk(true);
        registerAndLogin("player02", "secret2");
        ViewGroup content = activity.findViewById(android.R.id.content);
        QHManager.showFloatView(activity, 1, 2);
        View ball = content.getChildAt(content.getChildCount() - 1);
        assertTrue(ball instanceof ImageView);
        assertEquals(View.VISIBLE, ball.getVisibility());
        QHManager.hideFloatView();
        assertEquals(View.GONE, ball.getVisibility());
        QHManager.showFloatView(activity, 1, 2);
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertSame(ball, content.getChildAt(content.getChildCount() - 1));
        ball.performClick();
        assertUserCenterLoaded();
    }

    @Test
    public void loadingShownUntilAnswerAndErrorsToasted() {
        initSdk(true);
        registerAndLogin("player03", "secret3");
        QHManager.showLoginUI(activity);
        idle();
        Dialog login = latestDialog();
        type(login, R.id.et_user_password, "wrong99");
        click(login, R.id.btn_login);
        Dialog loading = latestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        awaitAnswer("login:1");
        assertFalse(loading.isShowing());
        assertEquals("wrong user or password", ShadowToast.getTextOfLatestToast());

        SdkConfig.setBaseUrl("http://127.0.0.1:1/");
        click(login, R.id.btn_login);
        Dialog loading2 = latestDialog();
        assertTrue(loading2 instanceof LoadingDialog && loading2.isShowing());
        String netError = activity.getString(R.string.newwork_error);
        await(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading2.isShowing());
    }
}
