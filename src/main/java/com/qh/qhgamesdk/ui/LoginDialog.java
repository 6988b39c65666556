/*
 * Shows the SDK's login dialog and runs four ways of signing in: a typed account and password,
 * Facebook, Google, and a guest account registered with random credentials. Facebook and Google
 * sign-ins start through the host Activity's startActivityForResult. Their results come back
 * through the listener this dialog installs on QHGameCallback, which sends request code 8888 to
 * the Google handler and every other code to the Facebook CallbackManager. Both provider paths
 * send the provider identity to the server and get an SDK user name and password back. They then
 * finish through the same password login as the typed path, which stores tokens and reports to
 * QHManager's callback listener.
 */
package com.qh.qhgamesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.qh.qhgamesdk.Listener.QHGameCallback;
import com.qh.qhgamesdk.Listener.QHGameListener;
import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.utils.AppInfoUtils;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.RandomUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.analytics.AppsFlyerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be an Activity, because the Google and Facebook flows cast it to start
 * activities for a result.
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {

    private Context context;

    /**
     * Stays null until the first Facebook attempt, so activity results that arrive earlier are
     * dropped by sendActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Google OAuth web client id chosen in initViews; when it is empty, startGoogleSignIn does
     * nothing.
     */
    private String webClientId;
    /**
     * Flipped on each tap of the password icon; the iv_password_state branch of onClick decides
     * which input type each value applies.
     */
    private boolean passwordVisible = false;
    private ArrayList<String> cachedItems = new ArrayList<>();
    private EditText userNameInput;
    private EditText passwordInput;
    private ImageView passwordStateIcon;

    /**
     * The dialog cannot be cancelled with back or an outside touch, so it leaves the screen only
     * through the dismiss calls in the success and register paths.
     */
    public LoginDialog(Context context) {
        super(context, R.style.loginsdk_style_dialog);
        setCancelable(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_login);
        // Views are bound before setListeners runs, because the show listener it installs writes
        // into the input fields.
        initViews();
        setListeners();
    }

    private void initViews() {
        initWindow();
        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_user_password);
        passwordStateIcon = findViewById(R.id.iv_password_state);
        passwordStateIcon.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_fb_login).setOnClickListener(this);
        findViewById(R.id.btn_google_login).setOnClickListener(this);
        findViewById(R.id.btn_anonymity_login).setOnClickListener(this);
        findViewById(R.id.tv_go_register).setOnClickListener(this);
        findViewById(R.id.tv_find_password).setOnClickListener(this);


        // Google sign-in needs a web client id, so the button is hidden when neither SdkConfig nor
        // saved preferences has one. Otherwise the outer check guarantees one of them is set, the
        // SdkConfig value wins, and the saved one is the fallback.
        if (TextUtils.isEmpty(SdkConfig.getGoogleWebClientId()) && TextUtils.isEmpty(PrefsUtils.getGoogleWebId(context))) {
            findViewById(R.id.btn_google_login).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(SdkConfig.getGoogleWebClientId()))
                this.webClientId = SdkConfig.getGoogleWebClientId();
            else if (!TextUtils.isEmpty(PrefsUtils.getGoogleWebId(context)))
                this.webClientId = PrefsUtils.getGoogleWebId(context);
            else
                findViewById(R.id.btn_google_login).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        //每次弹出都重置状态
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (PrefsUtils.getUserType(context) == 0) {
                    userNameInput.setText(PrefsUtils.getUsername(context));
                    passwordInput.setText(PrefsUtils.getPassword(context));
                }
                userNameInput.setSelection(userNameInput.getText().toString().length());
            }
        });

        // Activity results for the provider sign-ins are delivered through this listener, which
        // replaces any listener set earlier; results with null data are ignored.
        QHGameCallback.setmQhGameListener(new QHGameListener() {

            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                if (data != null) {
                    // 8888 matches the request code that startGoogleSignIn passes to
                    // startActivityForResult. Any other code goes to the Facebook CallbackManager,
                    // and only if a Facebook login was started.
                    if (requestCode == 8888) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleGoogleResult(task);
                    } else if (callbackManager != null) {
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

            @Override
            public void onDestroy() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_login) {
            // Type 0 marks a typed account; it is saved with the user, and the show listener
            // checks it.
            login(0);
        } else if (viewId == R.id.btn_anonymity_login) {
            anonymousLogin();
        } else if (viewId == R.id.tv_go_register) {
            // Switches to the register screen and closes this one; RegisterDialog's go-login link
            // does the reverse.
            QHManager.showRegisterUI(context);
            dismiss();
        } else if (viewId == R.id.tv_find_password) {
            new WebDialog(context, "api/home/forgot-password").show();
        } else if (viewId == R.id.btn_fb_login) {
            startFacebookLogin();
        } else if (viewId == R.id.btn_google_login) {
            startGoogleSignIn();
        } else if (viewId == R.id.iv_password_state) {
            // Each tap switches between plain text and masked input and swaps the icon to match.
            // The first tap, made while passwordVisible is false, masks the field.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);//显示成明文
                passwordStateIcon.setBackground(context.getResources().getDrawable(R.drawable.password_state_true));
                passwordVisible = false;
            } else { //显示成密文
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordStateIcon.setBackground(context.getResources().getDrawable(R.drawable.password_state_false));
                passwordVisible = true;
            }
        }
    }

    /**
     * Google登录
     */
    private void startGoogleSignIn() {
        // Returns silently when initViews found no client id; in that case the button is also
        // hidden.
        if (TextUtils.isEmpty(webClientId)) {
            return;
        }
        // requestIdToken makes the returned account carry an ID token, which handleGoogleResult
        // sends to the server in the access-token slot.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(webClientId)
                .requestProfile()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);

        // The result comes back with request code 8888 through sendActivityResult, which hands it
        // to handleGoogleResult.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, 8888);
    }

    /**
     * Facebook登录
     */
    private void startFacebookLogin() {
        // A new manager is created on each attempt, and sendActivityResult forwards non-Google
        // results to whichever manager was created last.
        callbackManager = CallbackManager.Factory.create();
        // Computed before the callback is built so that the error handler can display it.
        final String keyHash = AppInfoUtils.getSignatureHash(context);
        FacebookCallback facebookCallback = new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                final LoginResult loginResult = (LoginResult) o;
                // After a successful Facebook login, a Graph "me" request fetches the profile
                // name; the user id and token come from the login result itself.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile object ends the flow with no report to the game listener.
                        if (object != null) {
                            try {
                                String openId = loginResult.getAccessToken().getUserId();
                                String accessToken = loginResult.getAccessToken().getToken();
                                // getString throws JSONException when "name" is absent, and the
                                // catch only prints the stack, so no server login happens in that
                                // case.
                                String nickName = object.getString("name");
                                // Facebook supplies no email here, so an empty string is sent, and
                                // "fb" tells the server which provider this is.
                                loginThirdParty(openId, accessToken, nickName, "", "fb");
                                AppsFlyerUtils.trackCheckout(context, "fb");
                                if (SdkConfig.getDebugMode()) {
                                    Log.i("DialogLogin", "fb获取信息：oppenId：" + openId +
                                            "   nickName：" + nickName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.w("Login_fb", "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // On any Facebook error, shows an editable field holding the app's signature hash
                // under a title asking to copy it into the Facebook key hash setting. The OK
                // button only closes that dialog.
                final EditText fbKeyHash = new EditText(context);
                fbKeyHash.setText(keyHash);
                new AlertDialog.Builder(context)
                        .setTitle("复制下面参数到FB密钥散列")
                        .setView(fbKeyHash)
                        .setPositiveButton(context.getResources().getString(R.string.login_permission_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //closing the dialog
                            }
                        })
                        .setCancelable(true)
                        .show();
                Log.e("Login_fb", "Error" + e);
            }
        };

        // Only public_profile is requested, which covers the name read by the Graph request.
        List permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(((Activity) context), permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    /**
     * 处理Google登录返回结果
     *
     * @param completedTask Google登录任务
     */
    private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A task that did not succeed only logs the client id and shows a toast; exceptions
            // from getResult or the later calls fall into the catch, which shows a similar
            // message.
            if (completedTask.isSuccessful()) {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                String openId = account.getId();
                // The Google ID token is sent in the access-token slot, and "gg" tells the server
                // this is a Google login.
                String accessToken = account.getIdToken();
                String nickName = account.getDisplayName();
                String email = account.getEmail();
                loginThirdParty(openId, accessToken, nickName, email, "gg");
                AppsFlyerUtils.trackCheckout(context, "gg");
                if (SdkConfig.getDebugMode()) {
                    Log.i("DialogLogin", "gg获取信息：oppenId:" + openId + "  nickName:" + nickName);
                }
            } else {
                Log.e("DialogLogin", "谷歌登录失败, 请检查配置的json文件");
                Log.e("DialogLogin", "参数：" + webClientId);
                ToastUtil.show(context, "谷歌登录失败, 请检查配置的GoogleWebClientId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DialogLogin", "谷歌登录失败， 请检查传入的GoogleWebClientId是否有效，当前传入GoogleWebClientId为：" + webClientId);
            ToastUtil.show(context, "谷歌登录失败， 请检查传入的GoogleWebClientId是否有效");
        }
    }

    /**
     * Trims both fields and stops with a toast if either is empty. Otherwise it saves the user,
     * its type and the password before the request, so they are stored even if the server rejects
     * them.
     */
    private void login(final int type) {
        final String username = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, context.getResources().getString(R.string.login_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getResources().getString(R.string.login_password));
            return;
        }

        PrefsUtils.saveUser(context, username, type);
        PrefsUtils.savePassword(context, password);
        loginWithAccount(username, password);
        // The checkout event is tracked when the request is sent, not when it succeeds.
        AppsFlyerUtils.trackCheckout(context, "general");
    }

    /**
     * Shared last step of every login path. On success, "data" is stored as tokens when it has
     * access_token, passed to onLogin with code 0, and the dialog closes. A missing "data" object
     * lands in the catch, which shows a toast and sends no listener report.
     */
    private void loginWithAccount(String username, String password) {
        ApiService.passwordLogin(username, password, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("access_token")) {
                        PrefsUtils.saveTokens(context, data);
                    }
                    QHManager.getCallBackListener().onLogin(0, data.toString());
                    dismiss();
                } catch (Exception e) {
                    ToastUtil.show(context, context.getResources().getString(R.string.login_failed) + e.toString());
                    e.printStackTrace();
                }
            }

            // Every onResult call also reports code 1 with the full response, after the base class
            // has handled it.
            @Override
            public void onResult(JSONObject json) {
                super.onResult(json);
                QHManager.getCallBackListener().onLogin(1, json.toString());
            }
        });
    }

    /**
     * Exchanges a provider identity for SDK credentials: the server's data.user and data.password
     * are passed to loginWithAccount, so a provider login ends with the same reports as a typed
     * one. A response without these fields reports code 1 with the exception text.
     */
    private void loginThirdParty(String openId, String accesstoken, String nickName, String userEmail, String loginType) {
        ApiService.checkAuth2User(openId, accesstoken, nickName, userEmail, loginType, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    String user = data.getString("user");
                    String password = data.getString("password");
                    loginWithAccount(user, password);

                    if (SdkConfig.getDebugMode()) {
                        Log.i("DialogLogin", "SDKInfo：" + user);
                    }
                } catch (Exception e) {
                    QHManager.getCallBackListener().onLogin(1, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(JSONObject json) {
                super.onResult(json);
                QHManager.getCallBackListener().onLogin(1, json.toString());
            }
        });
    }


    /**
     * 游客登陆
     */
    private void anonymousLogin() {
        // Registers a guest with RandomUtils values of length 8 for the name and 6 for the
        // password. On success they are only written into the fields and are neither saved nor
        // logged in, so the player still taps login, which saves them as type 0.
        final String randomUserName = RandomUtils.randomAlphaNum(8);
        final String randomPassword = RandomUtils.randomDigits(6);
        ApiService.register(randomUserName, randomPassword, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {
                userNameInput.setText(randomUserName);
                passwordInput.setText(randomPassword);
            }
        });
    }

}
