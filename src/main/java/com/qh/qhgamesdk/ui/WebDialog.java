/*
 * Shows a page in a WebView inside an SDK dialog with a close button, with JavaScript enabled.
 * Before loading, a url without "http" in it gets SdkConfig's base url in front. For type 1 the
 * header value is the user tag from LoginUtils. An SSL error on the page is passed to
 * SslErrorDialog along with its handler.
 */
package com.qh.qhgamesdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.utils.LoginUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页弹窗（用户中心、客服、协议、找回密码、网页支付）
 */
public class WebDialog extends BaseDialog {

    private Context context;
    private String url;
    /**
     * 1: 需要登录的页面，加载时带Authorization头
     */
    private int type;

    public WebDialog(Context context, String url) {
        // The two-argument form uses type 0, which loads the page without the header.
        this(context, url, 0);
    }

    public WebDialog(Context context, String url, int type) {
        super(context, R.style.loginsdk_style_dialog);
        this.context = context;
        this.url = url;
        this.type = type;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_web);
        initWindow();

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置WebViewClient后页面内跳转留在WebView中
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler goes to SslErrorDialog, so the choice about this SSL error is made
                // there.
                new SslErrorDialog(context, handler);
            }
        });

        // 相对地址补全服务器地址（与RequestSender规则相同）
        String address = url.contains("http") ? url : SdkConfig.getBaseUrl() + url;
        if (type == 1) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", LoginUtils.getUserTag(context));
            webView.loadUrl(address, headers);
        } else {
            webView.loadUrl(address);
        }
    }
}
