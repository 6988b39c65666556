/*
 * Builds a signed payment page URL from an order and opens it in a WebDialog while the dialog
 * object is being constructed, before it is ever shown. The order's parameters are extended with
 * the app id, the user id and fixed trade and SDK type values. They are appended as query
 * parameters in sorted key order and followed by a sign parameter.
 */
package com.qh.qhgamesdk.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.qh.qhgamesdk.OrderInfo;
import com.qh.qhgamesdk.QHManager;
import com.qh.qhgamesdk.R;
import com.qh.qhgamesdk.net.http.utils.SignUtil;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PayDialog extends BaseDialog implements View.OnClickListener{

    Context context;
    OrderInfo orderInfo;
    RadioButton payTypeRadio;
    String extraParam="";
    private HashMap<String, String> params = new HashMap<>();

    public PayDialog(Context context, OrderInfo orderInfo){
        super(context, R.style.loginsdk_style_dialog);
        this.context = context;
        this.orderInfo = orderInfo;

        // Payment starts here, so the WebDialog opens even if this dialog is never shown; onCreate
        // only sets up the submit button and the radio.
        startPayment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_dialog_pay);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        payTypeRadio = findViewById(R.id.rb_pay_type);
        // The pay-type option is hidden while SdkConfig reports that no user is logged in.
        if (!SdkConfig.getLoggedIn()) {
            payTypeRadio.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == R.id.btn_submit) {
        }
    }
    private void startPayment(){
        // An empty saved uid triggers QHManager.getUid before the map is filled with PrefsUtils'
        // uid.
        if (PrefsUtils.getUid(context).equals("")){
            QHManager.getUid(context);
        }
        TreeMap<String, String> map = orderInfo.getStringParameter();
        map.put("app_id", SdkConfig.getAppId());
        map.put("uid",PrefsUtils.getUid(context));
        map.put("trade_type", "web");
        map.put("sdk_type", "android");
        String sign = SignUtil.sign(orderInfo.getStringParameter());
        // The sign parameter is added after buildUrl, so it always comes last, after the sorted
        // parameters.
        String url = buildUrl(map,SdkConfig.getBaseUrl()+"api/showWeb") + ("&" + "sign=" + sign);
        new WebDialog(context, url, 1).show();

    }
    /**
     * Appends each entry as a query parameter and reparses the URL each time. Because a TreeMap
     * iterates by key, {uid=5, app_id=9} on base/api/showWeb gives
     * base/api/showWeb?app_id=9&uid=5, with values percent-encoded by Uri.Builder.
     */
    private String buildUrl(TreeMap<String, String> map,String url){
        Iterator iterator = map.entrySet().iterator();
        Map.Entry entry;
        Uri uri = Uri.parse(url);
        while (iterator.hasNext()){
            entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            url = Uri.parse(uri.toString()).buildUpon().appendQueryParameter(key, value).build().toString();
            uri = Uri.parse(url);

        }
        return url;
    }

}
