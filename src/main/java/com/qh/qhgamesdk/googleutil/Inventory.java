/*
 * Maps sku to its purchase; a second purchase with the same sku replaces the first, and an unknown
 * sku returns null.
 */
package com.qh.qhgamesdk.googleutil;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有（未消耗）的商品
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
