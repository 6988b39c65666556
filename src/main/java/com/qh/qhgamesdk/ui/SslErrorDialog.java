/*
 * Asks whether to pass the certificate check on a WebView SSL error. Both buttons run the same
 * listener, which cancels the handler, so either choice stops the load.
 */
package com.qh.qhgamesdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslErrorDialog {
    public SslErrorDialog(Context context, final SslErrorHandler handler){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否通过证书验证?");
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler!=null)
                    handler.cancel();
            }
        };
        builder.setPositiveButton("确定", cancel);
        builder.setNegativeButton("取消", cancel);
        builder.create().show();
    }
}
