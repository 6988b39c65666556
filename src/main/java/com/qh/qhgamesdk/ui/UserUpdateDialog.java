/*
 * Shows a form for setting a user name and password, validates them with InputValidator, and sends
 * them to /api/user/anonymity_up as the body fields user and password. On success the pair is
 * saved with user type 0, which LoginDialog's show listener uses to refill its fields, and the
 * dialog closes. The close icon dismisses the dialog without a request, and the agreement link
 * opens the protocol page in the configured language.
 */
package com.qh.qhgamesdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.net.RequestParams;
import com.qh.qhgamesdk.net.RequestSender;
import com.qh.qhgamesdk.utils.InputValidator;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import org.json.JSONObject;

public class UserUpdateDialog extends BaseDialog implements View.OnClickListener {

    Context context;
    Button submitButton;
    ImageView closeIcon;
    CheckBox showPasswordCheck;

    EditText userNameInput;
    EditText passwordInput;
    TextView  agreementLink;

    public UserUpdateDialog(Context context) {
        super(context, R.style.loginsdk_style_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_user_update);

        initWindow();

        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_user_password);
        closeIcon = findViewById(R.id.iv_close);
        agreementLink = findViewById(R.id.tv_agreement);
        submitButton = findViewById(R.id.btn_submit);

        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards.
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        agreementLink.getPaint().setAntiAlias(true);//抗锯齿
        agreementLink.setOnClickListener(this);

        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        showPasswordCheck = findViewById(R.id.cb_eye);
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
        // Set after the listener is attached, so the visible input type takes effect when the box
        // is checked and the password starts out shown.
        showPasswordCheck.setChecked(true);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.btn_submit) {
            submitUpdate();
        } else if (viewId == R.id.iv_close) {
            dismiss();
        } else if (viewId == R.id.tv_agreement) {
            new WebDialog(context, "api/home/protocol?language=" + SdkConfig.getLanguage()).show();
        }
    }


    private void submitUpdate() {
        final String username = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        // Invalid input stops with a toast before any request is sent.
        if (!InputValidator.isValidAccount(username)) {
            Toast.makeText(context, "用户名输入格式有误！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!InputValidator.isValidPassword(password)) {
            Toast.makeText(context, "密码输入格式有误！", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("user", username);
        params.addBodyParameter("password", password);
        // Failure responses get no override here, so only JsonResponseCallback's own handling runs
        // and nothing is saved.
        RequestSender.send("/api/user/anonymity_up", true, params, new JsonResponseCallback(context, true) {
            @Override
            public void onSuccess(JSONObject json) {

                // Credentials are saved only after the server accepts them, unlike
                // LoginDialog.login, which saves them before sending.
                PrefsUtils.saveUser(context, username, 0);
                PrefsUtils.savePassword(context, password);
                dismiss();
            }
        });
    }


}
