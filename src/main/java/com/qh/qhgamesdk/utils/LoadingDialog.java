/*
 * A ProgressDialog the user cannot cancel. A null message leaves the message unset.
 */
package com.qh.qhgamesdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时的加载框
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        if (message != null) {
            setMessage(message);
        }
        setCancelable(false);
    }
}
