/*
 * Shows the registration form, checks the account and password with InputValidator, registers
 * through ApiService, and then logs the new account straight in with an OAuth password grant. The
 * user name the server returns, not the typed one, is stored and used for the follow-up login
 * together with the typed password. Results go to QHManager's callback listener: onRegister with
 * code 0 after registration, then onLogin with 0 or 1 from the token request. Links switch back to
 * the login dialog or open the agreement page.
 */
package com.qh.qhgamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.net.RequestParams;
import com.qh.qhgamesdk.net.RequestSender;
import com.qh.qhgamesdk.utils.InputValidator;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.analytics.FacebookEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {

    Context context;
    EditText userNameInput;
    EditText passwordInput;
    Button submitButton;
    TextView goLoginLink;
    TextView agreementLink;
    CheckBox showPasswordCheck;

    public RegisterDialog(Context context) {
        super(context, R.style.loginsdk_style_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_register);

        initWindow();

        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_user_password);
        submitButton = findViewById(R.id.btn_submit);
        goLoginLink = findViewById(R.id.tv_go_login);
        agreementLink = findViewById(R.id.tv_agreement);

        showPasswordCheck = findViewById(R.id.cb_eye);
        // Checked shows the password with the visible-password variation; unchecked masks it.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    passwordInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Set after the listener is attached, so the listener applies the visible input type when
        // the box turns on and the password starts out shown.
        showPasswordCheck.setChecked(true);
        submitButton.setOnClickListener(this);
        goLoginLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.btn_submit) {
            submitRegister();
        } else if (viewId == R.id.tv_go_login) {
            QHManager.showLoginUI(context);
            dismiss();
        } else if (viewId == R.id.tv_agreement) {
            // Opens the agreement page in the language from SdkConfig.
            new WebDialog(context, "api/home/protocol?language=" + SdkConfig.getLanguage()).show();
        }
    }

    private void submitRegister() {
        final String username = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        // Both checks run before any request; each failure shows its own toast and sends nothing.
        if (!InputValidator.isValidAccount(username)) {
            ToastUtil.show(context, context.getResources().getString(R.string.register_account_failed));
            return;
        }

        if (!InputValidator.isValidPassword(password)) {
            ToastUtil.show(context, context.getResources().getString(R.string.register_password_failed));
            return;
        }

        ApiService.register(username, password, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {

                try {
                    // The returned user name is stored as type 0, the type LoginDialog's show
                    // listener refills, and is then used for the login. If "data" or "user" is
                    // missing, the JSONException is only printed, and neither onRegister nor the
                    // login runs.
                    JSONObject data = json.getJSONObject("data");
                    final String username = data.getString("user");
                    PrefsUtils.saveUser(context, username, 0);
                    FacebookEvents.logRegistration(context, "general");
                    QHManager.getCallBackListener().onRegister(0, json.toString());
                    loginAfterRegister(username, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Closes the form whether or not the JSON parsed; the follow-up login keeps
                // running and calls dismiss again on success.
                dismiss();
            }
        });
    }

    /**
     * Requests a token from api/oauth/token using the password grant, the SDK client id and
     * secret, and scope "*". No password is saved here.
     */
    private void loginAfterRegister(final String username, final String password) {
        PrefsUtils.saveUser(context, username, 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", SdkConfig.getClientId());
        params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
        params.addBodyParameter("scope", "*");
        RequestSender.send("api/oauth/token", false, params, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {

                // data starts as the whole response so the catch can still report something if
                // "data" is missing; a failure after parsing reports the inner object instead.
                JSONObject data = json;
                try {
                    data = json.getJSONObject("data");
                    if (data.has("access_token")) {
                        PrefsUtils.saveTokens(context, data);
                    }
                    QHManager.getCallBackListener().onLogin(0, data.toString());
                    dismiss();

                } catch (Exception e) {
                    ToastUtil.show(context, context.getResources().getString(R.string.login_failed));
                    QHManager.getCallBackListener().onLogin(1, data.toString());
                    e.printStackTrace();
                }
            }

            // Every onResult call reports code 1 with the full response, after the base class has
            // handled it.
            @Override
            public void onResult(JSONObject json) {
                super.onResult(json);
                QHManager.getCallBackListener().onLogin(1, json.toString());
            }
        });
    }

}
