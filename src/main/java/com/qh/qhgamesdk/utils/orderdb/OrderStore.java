/*
 * Keeps store purchase receipts in the local order table until the server confirms them, and
 * resends them in the meantime. All state is static: every instance and static call shares the
 * context, helper, database and payment callback, which initDatabase fills from the constructor,
 * or from saveOrder or resubmitPendingOrders if the database is still null. Constructing an
 * OrderStore also starts a repeating job that resubmits the current user's rows once a minute.
 * removeConfirmedOrder deletes the row whose id SdkConfig holds as being confirmed.
 */
package com.qh.qhgamesdk.utils.orderdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.net.RequestParams;
import com.qh.qhgamesdk.utils.PrefsUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.payutils.PayCallbacks;

import java.util.TreeMap;

/**
 * 订单表
 */

public class OrderStore {

    private static Context context;
    static OrderDbHelper dbHelper;
    static SQLiteDatabase database;
    private static JsonResponseCallback callback;

    public OrderStore(Context context) {
        // This writes the static field, so the context of the most recently constructed instance
        // is the one every static method uses.
        this.context = context;
        initDatabase();
        scheduleResubmit();
    }

    private static void initDatabase() {
        dbHelper = new OrderDbHelper(context);
        database = dbHelper.getWritableDatabase();
        // Every resubmitted verification reports to this one shared callback.
        callback = PayCallbacks.createCallback(context);
    }

    // 每分钟重新提交一次当前用户未确认的订单
    private static void scheduleResubmit() {
        // A no-argument Handler binds to the Looper of the thread that constructs the store. That
        // thread must have a Looper, and each resubmit runs on it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task reposts itself before doing the work, which keeps the one-minute cycle
                // going; the first run comes 100 ms after construction. Each new OrderStore starts
                // a loop of its own.
                handler.postDelayed(this, 60000);
                resubmitPendingOrders();
            }
        }, 100);
    }

    public static void saveOrder(RequestParams requestParams, String payType) {
        if (database == null) initDatabase();
        TreeMap<String, String> params = requestParams.getStringParameter();
        ContentValues values = new ContentValues();
        values.put("purchaseData", params.get("purchaseData"));
        values.put("dataSignature", params.get("dataSignature"));
        // The request's "order" parameter is stored as orderId, the column that
        // removeConfirmedOrder deletes by.
        values.put("orderId", params.get("order"));
        values.put("orderAmount", params.get("orderAmount"));
        // Each row is tagged with the uid saved in prefs at insert time, and only rows of the
        // current uid are resubmitted.
        values.put("uid", PrefsUtils.getUid(context));
        values.put("payType", payType);
        database.insert("order_table", null, values);
        Log.i("SqLiteDBUtils", "insert success");
    }

    public static void resubmitPendingOrders() {
        if (database == null) initDatabase();
        String uid = PrefsUtils.getUid(context);
        if(TextUtils.isEmpty(uid)){
            return;
        }
        try {
            // Rows are read here, never deleted, so each pending order is sent again every minute
            // until removeConfirmedOrder removes it.
            Cursor cursor = database.query("order_table", null, "uid=?", new String[]{uid}, null, null, null);
            while (cursor.moveToNext()) {
                String purchaseData = cursor.getString(cursor.getColumnIndex("purchaseData"));
                String dataSignature = cursor.getString(cursor.getColumnIndex("dataSignature"));
                String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                String orderAmount = cursor.getString(cursor.getColumnIndex("orderAmount"));
                String payType = cursor.getString(cursor.getColumnIndex("payType"));
                // Passes true as the first argument, while GooglePay's direct verification passes
                // false. Every row's response goes to the one static callback.
                ApiService.verifyStorePurchase(true, purchaseData, orderId, orderAmount, dataSignature, payType, callback);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "查询数据库出现问题" + e.toString());
        }
    }

    /**
     * Deletes the order SdkConfig holds as being confirmed, then clears that id so a repeat call
     * does nothing. Unlike the other methods, it does not call initDatabase first.
     */
    public static void removeConfirmedOrder() {
        try {
            String orderId = SdkConfig.getConfirmingOrderId();
            if (TextUtils.isEmpty(orderId)) {
                return;
            }
            database.delete("order_table", "orderId = ?", new String[]{
                    orderId});
            // The id is cleared only after the delete succeeds. If the delete throws, the id stays
            // set and a later call tries again.
            SdkConfig.setConfirmingOrderId("");
            Log.i("SqLiteDBUtils", "delete success");
        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "数据删除出现问题" + e.toString());
        }
    }

}
