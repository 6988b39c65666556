/*
 * Runs one Google Play in-app purchase for one order, then has the SDK server verify the receipt.
 * The constructor reads product, ext, order and amount from the order map, checks the configured
 * public key and builds every listener in initData before connectGooglePay starts setup, because
 * the setup callback needs mGotInventoryListener. Once setup succeeds, the inventory is queried:
 * an owned copy of the product is consumed and no purchase starts, otherwise the purchase flow
 * opens. The host's activity result comes back through QHGameCallback to receiveData, which lets
 * IabHelper handle it and, on RESULT_OK, sends the receipt for verification and logs a Facebook
 * purchase.
 */
package com.qh.qhgamesdk.utils.payutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.qh.qhgamesdk.Listener.QHGameCallback;
import com.qh.qhgamesdk.Listener.QHGameListener;
import com.qh.qhgamesdk.googleutil.IabHelper;
import com.qh.qhgamesdk.googleutil.IabResult;
import com.qh.qhgamesdk.googleutil.Inventory;
import com.qh.qhgamesdk.googleutil.Purchase;
import com.qh.qhgamesdk.net.ApiService;
import com.qh.qhgamesdk.net.JsonResponseCallback;
import com.qh.qhgamesdk.utils.AppInfoUtils;
import com.qh.qhgamesdk.utils.SdkConfig;
import com.qh.qhgamesdk.utils.analytics.FacebookEvents;

import java.security.MessageDigest;
import java.util.TreeMap;

import org.json.JSONException;

public class GooglePay {
    /**
     * The same request code is passed to launchPurchaseFlow and matched in receiveData's switch,
     * so changing it in one place changes both.
     */
    private static final int RC_REQUEST = 1001;
    private Context mContext;//上下文

    private String mPurchaseId; //商品ID
    private String mExt; // 扩展参数
    private String mOrder; //订单号
    private String mOrderAmount; //订单金额
    private String TAG = "GooglePay";  //调试
    private IabHelper mHelper; // The helper object

    private JsonResponseCallback httpCallBack; //http请求回调

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener; // 界面关闭后回调监听器
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener; // 消费商品完毕后回调监听器
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener; // 获取库存回掉监听器


    /**
     * orderData must hold product_id, ext, order and money. A missing key leaves its field null,
     * and that null is passed on to the purchase and verification calls.
     */
    public GooglePay(Context mContext, TreeMap<String, String> orderData) {
        this.mContext = mContext; // 引入 上下文
        mPurchaseId = orderData.get("product_id"); //设置商品ID
        mExt = orderData.get("ext");//设置扩展数据
        mOrder = orderData.get("order");//设置订单号
        mOrderAmount = orderData.get("money");//设置金额
        // An empty Google Play key, or one containing a space, returns before initData. In that case
        // no listeners are created and setup never starts.
        if (TextUtils.isEmpty(SdkConfig.getGooglePayKey()) || SdkConfig.getGooglePayKey().contains(" ")) {
            Toast.makeText(mContext, "请检查谷歌PayBase64参数是否正确", Toast.LENGTH_SHORT).show();
            return;
        }else {
            if(SdkConfig.getDebugMode()){
                Log.e(TAG,"payBase64参数："+SdkConfig.getGooglePayKey());
            }
        }
        // initData must run before connectGooglePay, because the setup callback queries inventory
        // with mGotInventoryListener, which initData assigns.
        initData();
        connectGooglePay(SdkConfig.getGooglePayKey()); // 启动谷歌支付配置
    }

    /**
     * Setup is asynchronous, and the inventory query starts only from its success callback. On
     * failure, only logs and a debug toast follow, and no purchase is attempted.
     */
    private void connectGooglePay(String base64PublicKey) {
        mHelper = new IabHelper(mContext, base64PublicKey);
        mHelper.enableDebugLogging(SdkConfig.getDebugMode()); //是否进行调试
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");
                if (result.isFailure()) {
                    Log.e(TAG, "Setup finished." + result);
                    if (SdkConfig.getDebugMode())
                        Toast.makeText(mContext, "初始化谷歌支付失败，" + result, Toast.LENGTH_SHORT).show();
                    return;
                }
                // onDestroy sets mHelper to null, so a setup result that arrives after destruction
                // stops here.
                if (mHelper == null) return;

                Log.e(TAG, "Setup successful. Querying inventory.");
                try {
                    // If another async operation is running, this throws and only a stack trace is
                    // printed, so neither a consume nor a purchase follows.
                    mHelper.queryInventoryAsync(mGotInventoryListener); // 初始化 并 查询库存
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    // 初始化
    private void initData() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // The key hash is only logged, and only when SdkConfig.getDebugMode() is true.
            for (Signature signature : info.signatures) {
                // The SHA digest of each signing certificate is Base64-encoded; a failure here is
                // only logged, and the listener setup below still runs.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if(SdkConfig.getDebugMode()) Log.d("KeyHash:", "KeyHash:" + sKeyHash);

            }
        } catch (Exception e) {
            Log.e("key", "error: " + e.toString());
            e.printStackTrace();

        }
        //消费完成回调接口
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // Handles the result of both consume paths: an owned item found in inventory, and
                // a just-finished purchase. On success it only logs, because server verification
                // is started from receiveData, not here.
                Log.e(TAG, "消耗完。 result: " + result);
                if (mHelper == null) return;
                if (result.isSuccess()) {
                    Log.e(TAG, "消费成功。Provisioning.");
                } else {
                    // 错误处理
                    Log.e(TAG, "Error while consuming: " + result);
                    Log.e(TAG, "Setup finished." + result);
                    if (SdkConfig.getDebugMode())
                        Toast.makeText(mContext, "消费谷歌商品失败，" + result, Toast.LENGTH_SHORT).show();
                }
            }
        };


        //查询库存回调接口
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.e(TAG, "查询库存完成.");
                try {
                    if (mHelper == null) return;

                    // 查询是否成功?
                    if (result.isFailure()) {
                        // Reached when the inventory query fails. The code then logs the amount,
                        // product and public key, and on the lines below consumes a Purchase built
                        // from a fixed JSON string with the process name inserted.
                        Log.e(TAG, "查询库存失败： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId + "  公钥：" + SdkConfig.getGooglePayKey());
                        // handle error here
                        if (SdkConfig.getDebugMode())
                            Toast.makeText(mContext, "查询库存失败，" + result, Toast.LENGTH_SHORT).show();
                        String packageName = AppInfoUtils.getProcessName(mContext);

                        Purchase purchase;
                        try {
                            purchase = new Purchase("inapp",
                                    "{\"packageName\": " + packageName + ",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:" + packageName + ":android.test.purchased\"}", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            purchase = null;
                        }
                        // Passed with no listener, so nothing reports the outcome of this consume.
                        // Its async-in-progress exception is caught by the outer catch below.
                        mHelper.consumeAsync(purchase, null);

                        // 初始化库存查询成功；
                    } else {
                        // 查询商品是否已经存在
                        if (inventory.getPurchase(mPurchaseId) != null) {
                            try {
                                // The current product is already owned, so it is consumed, and the
                                // return below skips the purchase. The user has to start the
                                // payment again to buy.
                                mHelper.consumeAsync(inventory.getPurchase(mPurchaseId), mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e1) {
                                Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                                if (SdkConfig.getDebugMode())
                                    Toast.makeText(mContext, "谷歌商品消耗失败，Error consuming gas. Another async operation in progress", Toast.LENGTH_SHORT).show();

                            }
                            return;
                        }
                        // 发起购买
                        toBuyGooglepay(mPurchaseId, mExt);
                        // Reached only when the query succeeded and the product was not owned,
                        // right after the purchase flow has been asked to open.
                        Log.e(TAG, "初始库存查询完成；启用主用户界面.");
                    }


                } catch (Exception e) {
                    // Any other exception in the callback, such as a null inventory, ends here: it
                    // prints a stack trace and shows a toast only in debug mode.
                    e.printStackTrace();
                    if (SdkConfig.getDebugMode()) {
                        Toast.makeText(mContext, "查询库存失败，Error consuming gas. Another async operation in progress", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "查询库存失败： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId);
                    }
                }
            }
        };

        // 购买界面关闭后回调接口
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.e(TAG, "Purchase finished: " + result);


                // As in the other listeners, this null check keeps results that arrive after
                // onDestroy from using a disposed helper.
                if (mHelper == null) return;

                if (result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);
                    if (SdkConfig.getDebugMode())
                        Toast.makeText(mContext, "购买商品失败，" + result, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A purchase for a different product is neither consumed nor reported here.
                if (!purchase.getSku().equals(mPurchaseId)) { // 是否为当前订单的商品
                    return;
                }

                try {
                    // Consuming right away lets the same product be bought again. Receipt
                    // verification happens separately in receiveData.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e1) {
                    Log.e(TAG, "Error consuming gas. Another async operation in progress." + e1.toString());
                    Log.e(TAG, "购买商品失败： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId);
                    if (SdkConfig.getDebugMode())
                        Toast.makeText(mContext, "购买商品失败，" + result, Toast.LENGTH_SHORT).show();
                }

            }
        };


        // The same helper that OrderStore uses builds this callback, so direct and resubmitted
        // verifications handle responses the same way.
        httpCallBack = PayCallbacks.createCallback(mContext);

        //接收数据
        QHGameCallback.setmQhGameListener(new QHGameListener() {
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                // The host activity must forward its onActivityResult through QHGameCallback, or
                // the purchase listener and server verification never run.
                receiveData(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "Destroying helper.");
                if (mHelper != null) {
                    try {
                        mHelper.dispose();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                // Set to null even when dispose throws, so later callbacks see null and return
                // early.
                mHelper = null;
            }
        });
    }


    //发起谷歌购买流程
    private void toBuyGooglepay(String purchaseId, String ext) {

        try {
            // mContext must be an Activity. Any other Context makes the cast throw, and the catch
            // only prints it, so no purchase screen opens. ext is passed as the developer payload.
            mHelper.launchPurchaseFlow((Activity) mContext, purchaseId, RC_REQUEST, mPurchaseFinishedListener, ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //活动返回数据
    private void receiveData(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "接收订单返回信息");

        if (mHelper == null) return;

        try {
            // 将回调函数传递给谷歌支付完成支付流程; 如果它是true,处理和我们不需要处理
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // Whether or not IabHelper handled the result, the switch below still runs and
                // reads the same Intent.
                Log.e(TAG, "onActivityResult handled by IABUtil.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (requestCode) {
            case RC_REQUEST:
                Log.i(TAG, "发送订单返回信息");
                // RESPONSE_CODE falls back to 0 when the extra is absent. The receipt and
                // signature extras come back null if absent.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (SdkConfig.getDebugMode()){
                    Log.e(TAG, "responseCode：： " + responseCode);
                    Log.e(TAG, "purchaseData：： " + purchaseData);
                    Log.e(TAG, "dataSignature：： " + dataSignature);
                }
                // Verification depends only on resultCode, not on the responseCode read above or
                // on the purchase listener's outcome.
                if (resultCode == Activity.RESULT_OK) {
                    // Sends the receipt, signature, order id and amount for verification. The
                    // first argument is false here, where OrderStore's resubmission passes true.
                    ApiService.verifyStorePurchase(false, purchaseData, mOrder, mOrderAmount, dataSignature, "11", httpCallBack);
                    Bundle purchaseParams = new Bundle();
                    purchaseParams.putString("fb_content", purchaseData);
                    purchaseParams.putString("fb_content_id", mOrder);
                    // mOrderAmount is parsed as a double inside logPurchase and logged in USD. A
                    // non-numeric amount throws there, after verification has already been sent.
                    FacebookEvents.logPurchase(mContext, mOrderAmount, purchaseParams);
                }


                break;

            default:
                break;
        }
    }
}
