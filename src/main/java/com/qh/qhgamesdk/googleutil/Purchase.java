/*
 * Takes the sku from productId and the token from purchaseToken in the purchase JSON; absent keys
 * give empty strings, malformed JSON throws JSONException, and the type and signature are not
 * kept.
 */
package com.qh.qhgamesdk.googleutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔谷歌商店购买（INAPP_PURCHASE_DATA）
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }
}
