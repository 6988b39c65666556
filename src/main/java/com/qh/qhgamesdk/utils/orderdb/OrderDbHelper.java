/*
 * Opens the local SQLite file that holds purchase receipts waiting for server confirmation, and
 * creates its one order table. SQLiteOpenHelper calls onCreate only when the database has no
 * schema yet, and calls onOpen on every open.
 */
package com.qh.qhgamesdk.utils.orderdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

/**
 * 数据库帮助类，负责初始化
 */

public class OrderDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "order_db.db3";
    private static final String TABLE_NAME = "order_table";
    /**
     * These names are used only in onCreate. OrderStore reads and writes the same columns through
     * string literals, so renaming a column here means changing those literals too.
     */
    private static final String PURCHASEDATA = "purchaseData";
    private static final String DATASIGNATURE = "dataSignature";
    private static final String ORDERID = "orderId";
    private static final String ORDERAMOUNT = "orderAmount";
    private static final String PAYTYPE = "payType";
    private static final String UID = "uid";

    // purchaseData(String) 收据信息
    // dataSignature(String) 签名字串,用来验证消费品是否已付款
    // orderId(String) 订单ID

    public OrderDbHelper(@Nullable Context context) {
        // Version 1. Raising it makes SQLiteOpenHelper call onUpgrade, which runs nothing, so a
        // column added in onCreate would not reach existing databases.
        super(context, DB_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建一个表
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(id integer primary key autoincrement,"
                + PURCHASEDATA + " varchar(400) not null,"
                + DATASIGNATURE + " varchar(400),"
                + ORDERID + " varchar(50) not null,"
                + ORDERAMOUNT + " varchar(50) not null,"
                + PAYTYPE + " varchar(20) not null,"
                + UID + " varchar(40) not null);";
        // purchaseData, orderId, orderAmount, payType and uid are NOT NULL, so an insert missing
        // any of them is rejected. Only dataSignature may be null.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }

}
