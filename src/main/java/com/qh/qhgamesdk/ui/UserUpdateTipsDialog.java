/*
 * Offers two choices. Update opens UserUpdateDialog and closes this prompt; later stores today's
 * date through PrefsUtils and closes it.
 */
package com.qh.qhgamesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 游客账号绑定提示
 */
public class UserUpdateTipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept so the follow-up dialog and the saved preference use the context the dialog was built
     * with.
     */
    Context context;

    public UserUpdateTipsDialog(Context context) {
        super(context, R.style.loginsdk_style_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_user_update_tips);

        initWindow();

        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both buttons dismiss the dialog; clicks from any other view do nothing.
        int viewId = view.getId();
        if (viewId == R.id.btn_update) {
            new UserUpdateDialog(context).show();
            dismiss();
        } else if (viewId == R.id.btn_later) {
            // 记录今天的日期，稍后再提示
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            PrefsUtils.saveUpdateDate(context, today);
            dismiss();
        }
    }
}
