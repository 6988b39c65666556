/*
 * Drives the public QHManager jobs end to end under Robolectric against the test backend from
 * SdkTestBase. It checks what the player sees, such as dialogs, toasts and field states, and the
 * answers the listener records as strings like "login:0". Tests share setup through initSdk,
 * registerAndLogin and await, and several rely on the remote config value "web-client". Facebook
 * and Google sign-in are simulated by feeding results into the SDK's activity-result listener.
 */
package com.qh.qhgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.qh.qhgamesdk.Listener.QHGameCallback;
import com.qh.qhgamesdk.ui.LoginDialog;
import com.qh.qhgamesdk.ui.WebDialog;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs a game calls on QHManager, with the player's answers through CallbackListener. */
public class AccountJobsTest extends SdkTestBase {

    /**
     * Resolves the string through the activity, so assertions compare against the text the player
     * is shown.
     */
    private String text(int id) {
        return activity.getString(id);
    }

    /**
     * True when any captured log line under the tag contains the fragment. The analytics checks
     * depend on ShadowLog capturing those logs.
     */
    private boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void initPromptsOnceStoresRemoteConfigAndShowsLoginToNewPlayer() {
        initSdk(false);
        // The first initSdk(false) shows the permission prompt. Pressing its negative button must
        // still lead on to the login dialog.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.login_permission_msg), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> latestDialog() instanceof LoginDialog);
        // Both the in-memory copy and the saved copy of the web client id must hold the backend's
        // value.
        assertEquals("web-client", SdkConfig.getGoogleWebClientId());
        assertEquals("web-client", PrefsUtils.getGoogleWebId(activity));

        registerAndLogin("player01", "secret1");
        initSdk(false); // no second prompt: the SDK starts at once
        awaitAnswer("init:0");
    }

    @Test
    public void accountLoginChecksFieldsAndAnswers() {
        initSdk(true);
        registerAndLogin("player01", "secret1");
        QHManager.logout(activity);
        QHManager.showLoginUI(activity);
        idle();
        Dialog login = latestDialog();
        // The saved account name is filled in after logout.
        assertEquals("player01", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());

        // Comparing request counts shows that an empty password is refused locally, with only a
        // toast and no request.
        int sent = backend.paths.size();
        click(login, R.id.btn_login);
        assertEquals(text(R.string.login_password), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.paths.size());

        type(login, R.id.et_user_password, "wrong1");
        click(login, R.id.btn_login);
        // A wrong password must answer 1 and leave no token.
        awaitAnswer("login:1");
        assertNull(QHManager.getToken(activity));

        EditText password = login.findViewById(R.id.et_user_password);
        // The eye icon toggles the field: the first click sets the masked password type, and the
        // second sets plain text.
        click(login, R.id.iv_password_state);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(login, R.id.iv_password_state);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());

        // Clearing the answers makes the next awaitAnswer match only the retry.
        answers.clear();
        type(login, R.id.et_user_password, "secret1");
        click(login, R.id.btn_login);
        awaitAnswer("login:0");
        assertNotNull(QHManager.getToken(activity));
        // The dialog must close itself after a successful login.
        assertFalse(login.isShowing());
    }

    @Test
    public void guestButtonRegistersRandomAccount() {
        initSdk(true);
        QHManager.showLoginUI(activity);
        Dialog login = latestDialog();
        click(login, R.id.btn_anonymity_login);
        EditText name = login.findViewById(R.id.et_user_name);
        // The guest name is exactly 8 characters and must be the same name sent to
        // api/user/register.
        await(() -> name.getText().length() == 8);
        assertEquals(name.getText().toString(), backend.lastParam("api/user/register", "user"));
    }

    @Test
    public void registerValidatesRegistersLogsInAndTracks() {
        initSdk(true);
        QHManager.showRegisterUI(activity);
        Dialog register = latestDialog();
        // A two-character name fails the 6-20 rule, so only a toast appears.
        type(register, R.id.et_user_name, "ab");
        click(register, R.id.btn_submit);
        assertEquals(text(R.string.register_account_failed), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_user_name, "player02");
        type(register, R.id.et_user_password, "secret2");
        click(register, R.id.btn_submit);
        awaitAnswer("login:0");
        // The registration answer must come before the automatic login answer.
        assertTrue(answers.indexOf("register:0") < answers.indexOf("login:0"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_complete_registration"));
        assertTrue(logged("AppsFlyer", "af_complete_registration"));
    }

    @Test
    public void registerLinksOpenLoginAndAgreement() {
        initSdk(true);
        QHManager.showRegisterUI(activity);
        Dialog register = latestDialog();
        click(register, R.id.tv_agreement);
        assertTrue(latestDialog() instanceof WebDialog);
        click(register, R.id.tv_go_login);
        assertTrue(latestDialog() instanceof LoginDialog);
        // Going to login must close the register dialog.
        assertFalse(register.isShowing());
    }

    @Test
    public void facebookAndGoogleResultsLogIn() {
        initSdk(true);
        QHManager.showLoginUI(activity);
        Dialog login = latestDialog();
        QHGameCallback.getmQhGameListener().sendActivityResult(1, Activity.RESULT_OK, new Intent()); // before any Facebook login
        click(login, R.id.btn_fb_login);
        // Robolectric records started activities instead of running them, so the test checks the
        // intent and then supplies the result itself.
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivity().getAction());
        QHGameCallback.getmQhGameListener().sendActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb1").putExtra(LoginManager.EXTRA_TOKEN, "t")
                        .putExtra(LoginManager.EXTRA_NAME, "Ann"));
        awaitAnswer("login:0");
        // The backend records the provider type sent to api/user/check-auth2-user: fb here and gg
        // for Google below.
        assertEquals("fb", backend.lastParam("api/user/check-auth2-user", "type"));

        answers.clear();
        click(login, R.id.btn_google_login);
        // Google sign-in must receive the remote web client id. The result is then fed back under
        // request code 8888.
        assertEquals("web-client", shadowOf(activity).getNextStartedActivity().getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        QHGameCallback.getmQhGameListener().sendActivityResult(8888, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "t"));
        awaitAnswer("login:0");
        assertEquals("gg", backend.lastParam("api/user/check-auth2-user", "type"));
    }

    @Test
    public void savedGoogleIdReachesSignInWithoutRemoteConfig() {
        initSdk(true);
        // Clearing the in-memory id leaves only the copy saved in preferences.
        SdkConfig.setGoogleWebClientId(null);
        QHManager.showLoginUI(activity);
        Dialog login = latestDialog();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_google_login).getVisibility());
        click(login, R.id.btn_google_login);
        assertEquals("web-client", shadowOf(activity).getNextStartedActivity().getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
    }

    @Test
    public void uidRoleLogoutAndDestroyAnswer() {
        initSdk(true);
        QHManager.getUid(activity);
        // Before login, the uid request has already answered 1 when the call returns.
        assertTrue(answers.contains("uid:1"));
        registerAndLogin("player03", "secret3");
        QHManager.getUid(activity);
        awaitAnswer("uid:0");
        assertFalse(PrefsUtils.getUid(activity).isEmpty());

        QHRoleInfo role = new QHRoleInfo();
        role.addBodyParameter("role_id", "r1");
        role.addBodyParameter("role_name", "Hero");
        QHManager.createRole(activity, role);
        awaitAnswer("role:0");
        // The backend stores role names by role id, which confirms the parameters reached it.
        assertEquals("Hero", backend.roles.get("r1"));

        QHManager.logout(activity);
        assertTrue(answers.contains("logout:0"));
        // Logout must both answer 0 and remove the token.
        assertNull(QHManager.getToken(activity));
        QHManager.destroy();
        assertTrue(answers.contains("exit:0"));
    }

    @Test
    public void eventsReachFacebookAndAppsFlyer() {
        initSdk(true);
        QHManager.unlockAchievementEvent(activity, "5", "100", "boss");
        QHManager.reachLevel(activity, "6", "200", "cave");
        QHManager.adClickEvent(activity, "banner");
        // Each event must appear in the Facebook log, and the achievement and level events also in
        // the AppsFlyer log.
        assertTrue(logged("AppEventsLogger", "fb_mobile_achievement_unlocked"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_level_achieved"));
        assertTrue(logged("AppEventsLogger", "AdClick"));
        assertTrue(logged("AppsFlyer", "af_achievement_unlocked"));
        assertTrue(logged("AppsFlyer", "af_level_achieved"));
    }
}
