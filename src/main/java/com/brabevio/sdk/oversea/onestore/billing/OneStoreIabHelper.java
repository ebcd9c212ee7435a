/*
 * Wraps a store billing client for one Android activity: startSetup builds the client from the
 * stored activity and app id and connects it. After that, login, purchase, consume, purchase-query
 * and billing-support requests pass apiVersion and one of the listener fields to the client. Each
 * request stores its caller's callback in a single field, and the matching listener later forwards
 * the client's result to whatever callback that field holds at that moment. Error paths become
 * integer codes with localized messages: 33 to 35 from listener methods b, c and d, 36 when no
 * client exists at purchase time, and 37 when an activity result is not RESULT_OK.
 */
package com.brabevio.sdk.oversea.onestore.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.onestore.a.a.d;
import com.onestore.a.a.e;
import com.onestore.a.a.f;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.List;

public class OneStoreIabHelper {
    /**
     * Used as a message prefix for LogUtils calls and as the tag for android.util.Log calls in the
     * login paths.
     */
    private static String LOG_TAG = "OneStore IabHelper :";
    /**
     * Computed once when the class loads and passed as the type argument by both
     * launchPurchaseFlow and queryPurchases, so those two requests use the same type.
     */
    public static final String IN_APP_TYPE = com.onestore.a.a.c.a.IN_APP.a();
    private Activity activity;
    private String appId;
    /**
     * Null until startSetup runs. Only dispose and launchPurchaseFlow check it for null, so every
     * other method that reaches the client, including both handle methods, needs startSetup to
     * have been called first.
     */
    private e client;

    /**
     * Passed as the first argument of each client request made here: login, purchase, consume,
     * purchase query and billing check.
     */
    private int apiVersion = 5;
    private boolean updateRequested = false;
    /**
     * Written by billingSupportedListener: true in a(), false in each of its other four methods.
     */
    private boolean billingSupported;

    //callbacks
    private ConnectionListener connectionListener;
    /**
     * Each callback field holds one caller at a time and is overwritten by the next request of its
     * kind. If two such requests overlap, the earlier request's result reaches the later caller's
     * callback.
     */
    private PurchasesCallback purchasesCallback;
    private BillingSupportedCallback billingSupportedCallback;
    private ProductsCallback productsCallback;
    private PurchaseCallback purchaseCallback;
    private ConsumeCallback consumeCallback;
    private LoginCallback loginCallback;

    /**
     * Fed by serviceListener, whose methods a, b and c call onConnected, onDisconnected and
     * onConnectError in that order.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onConnectError();
    }

    /**
     * Fed by billingSupportedListener; its four non-success paths all end in
     * onBillingNotSupported, with code 33, 34, 35 or the value the client reports.
     */
    public interface BillingSupportedCallback {
        void onBillingSupported();

        void onBillingNotSupported(int responseCode, String message);
    }

    public interface ProductsCallback {
        void onProductsError(int responseCode, String errorMessage);
    }

    public interface PurchaseCallback {
        void onPurchaseSuccess(f purchase);

        void onPurchaseError(int responseCode, String errorMessage);
    }

    public interface PurchasesCallback {
        void onPurchasesSuccess(List<f> purchases, String purchaseType);

        void onPurchasesError(int responseCode, String errorMessage);
    }

    public interface ConsumeCallback {
        void onConsumeSuccess(f purchase);

        void onConsumeError(int responseCode, String errorMessage);
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginError(int responseCode, String errorMessage);
    }

    /**
     * Only records the activity and app id and passes the app id to OneStoreConfig.init; no client
     * exists until startSetup. The activity kept here builds the client and resolves every
     * localized error message, even when a launch method receives a different activity.
     */
    public OneStoreIabHelper(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        OneStoreConfig.init(appId);
    }

    /**
     * Before startSetup this only logs. Afterwards it calls a() on the client but keeps the
     * reference, so later calls still reach that same client object.
     */
    public void dispose() {
        if (client != null) {
            client.a();
        } else {
            LogUtils.d(LOG_TAG + "PurchaseClient is not initialized");
        }
    }

    public void handlePurchaseResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK is treated as a cancel and reported as error 37.
        if (resultCode != Activity.RESULT_OK) {
            //没有支付成功的操作，说明支付已经取消了
            Log.e(LOG_TAG, "onActivityResult user canceled");
            // Requires purchaseCallback to have been set by launchPurchaseFlow; otherwise this
            // line throws a NullPointerException.
            purchaseCallback.onPurchaseError(37, ResourcesUtils.getString("turing_sdk_text_pay_cancel", activity));
        } else {
            // On RESULT_OK the result is handed to the client, and success or error arrives later
            // through the listener given at launch.
            if (!client.a(data)) {
                // When the client returns false for the intent, only a log is written and
                // purchaseCallback receives no call from this method.
                Log.e(LOG_TAG, "onActivityResult handlePurchaseData false ");
            }
        }
    }

    public void launchUpdateFlow(Activity activity) {
        // A static call with the activity given here, so it needs no client and can run before
        // startSetup. serviceListener.c makes the same call, but with the stored activity.
        com.onestore.a.a.e.a(activity);
    }

    public void launchLoginFlow(Activity activity, int reqCode, LoginCallback callback) {
        loginCallback = callback;
        // The callback is stored before the request so that loginListener finds it. The client
        // must already exist, and the result is completed through handleLoginResult.
        client.a(apiVersion, activity, reqCode, loginListener);
    }

    public void launchPurchaseFlow(
            Activity activity,
            int reqCode,
            String productId,
            String productName,
            String developerPayload,
            PurchaseCallback callback) {
        purchaseCallback = callback;

        if (client != null) {
            // Passes the stored type, the payload, an empty string and false along with
            // purchaseListener. The outcome arrives in that listener once handlePurchaseResult
            // hands the activity result to the client.
            client.a(apiVersion, activity, reqCode, productId, productName, IN_APP_TYPE, developerPayload, "", false, purchaseListener);
        } else {
            // Without startSetup, the callback gets code 36 right away and no flow starts.
            callback.onPurchaseError(36, "PurchaseClient == null");
        }
    }

    public void consumePurchase(final f purchase, ConsumeCallback callback) {
        consumeCallback = callback;
        // The outcome reaches consumeListener, which reads consumeCallback only when it is
        // invoked; requires a client created by startSetup.
        client.a(apiVersion, purchase, consumeListener);
    }

    public void startSetup(ConnectionListener listener) {
        connectionListener = listener;
        // Each call replaces any earlier client without calling dispose on it. Connection events
        // then arrive in serviceListener, which forwards them to the listener stored just above.
        client = new e(activity, appId);
        client.a(serviceListener);
    }

    public void queryPurchases(PurchasesCallback callback) {
        purchasesCallback = callback;
        // The result reaches purchasesListener, whose success path forwards the list and the
        // client's second string to onPurchasesSuccess.
        client.a(apiVersion, IN_APP_TYPE, purchasesListener);
    }

    public void checkBillingSupported(BillingSupportedCallback callback) {
        billingSupportedCallback = callback;
        // billingSupportedListener records the outcome in billingSupported as well as calling this
        // callback.
        client.a(apiVersion, billingSupportedListener);
    }

    /**
     * Same rule as handlePurchaseResult: only RESULT_OK is parsed, and anything else reports
     * error 37 to the login callback, so launchLoginFlow must have set that callback before.
     */
    public void handleLoginResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            //没有登录成功的操作，说明登录已经取消了
            Log.e(LOG_TAG, "onActivityResult user canceled");
            loginCallback.onLoginError(37, "user login canceled");
        } else {
            // As with purchases, a false return is only logged, and loginCallback receives no call
            // here.
            if (!client.b(data)) {
                Log.e(LOG_TAG, "onActivityResult handleLoginData false ");
            }
        }
    }

    /**
     * Listener
     */
    e.k serviceListener = new e.k() {
        @Override
        public void a() {
            LogUtils.d(LOG_TAG + "Service connected");
            // connectionListener is read when the event arrives, so startSetup must have stored
            // it; none of the three methods checks it for null.
            connectionListener.onConnected();
        }

        @Override
        public void b() {
            LogUtils.d(LOG_TAG + "Service disconnected");
            connectionListener.onDisconnected();
        }

        @Override
        public void c() {
            LogUtils.e(LOG_TAG + "connect onError, 需要更新ONE store客户端 ");
            connectionListener.onConnectError();
            // updateRequested starts false and no code here sets it, so the update flow opens
            // here only if some other code turns it on.
            if (updateRequested) {
                com.onestore.a.a.e.a(activity);
            }
        }
    };

    /**
     * Like the other listener fields, this is created with the helper and reads its callback field
     * only when invoked, so results go to the callback stored by the latest request.
     */
    e.a billingSupportedListener = new e.a() {
        @Override
        public void a() {
            billingSupported = true;
            billingSupportedCallback.onBillingSupported();
            LogUtils.d(LOG_TAG + "isBillingSupportedAsync onSuccess");
        }

        @Override
        public void a(d resultV3) {
            billingSupported = false;
            LogUtils.e(LOG_TAG + "isBillingSupportedAsync onError, " + resultV3.toString());
            // Unlike the other listeners, the message here is the same int as text. If
            // resultV3.a() returns 3, the message is "3" rather than resultV3.toString().
            billingSupportedCallback.onBillingNotSupported(resultV3.a(), resultV3.a() + "");
        }

        @Override
        public void b() {
            billingSupported = false;
            LogUtils.e(LOG_TAG + "isBillingSupportedAsync onError, 无法连接ONE store服务");
            // Codes 33, 34 and 35 are the fixed values this class gives methods b, c and d in
            // every listener. Each is paired with a localized string resolved through the stored
            // activity.
            billingSupportedCallback.onBillingNotSupported(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            billingSupported = false;
            LogUtils.e(LOG_TAG + "isBillingSupportedAsync onError, 应用状态异常下请求支付");
            billingSupportedCallback.onBillingNotSupported(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            billingSupported = false;
            LogUtils.e(LOG_TAG + "isBillingSupportedAsync onError, 需要更新ONE store客户端");
            billingSupportedCallback.onBillingNotSupported(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };

    /**
     * No method here sets productsCallback or passes this listener to the client, so any call
     * into it needs productsCallback assigned first.
     */
    e.h productsListener = new e.h() {
        @Override
        public void a(d resultV3) {
            LogUtils.e(LOG_TAG + "queryProductsAsync onError, " + resultV3.toString());
            // Reports resultV3.a() as the code and toString() as the message, the same split the
            // purchase, purchases, consume and login listeners use.
            productsCallback.onProductsError(resultV3.a(), resultV3.toString());
        }

        @Override
        public void b() {
            LogUtils.e(LOG_TAG + "queryProductsAsync onError, 无法连接ONE store服务 ");
            productsCallback.onProductsError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            LogUtils.e(LOG_TAG + "queryProductsAsync onError, 应用状态异常下请求支付 ");
            productsCallback.onProductsError(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            LogUtils.e(LOG_TAG + "queryProductsAsync onError, 需要更新ONE store客户端");
            productsCallback.onProductsError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };

    e.g purchaseListener = new e.g() {
        @Override
        public void a(f purchase) {
            LogUtils.d(LOG_TAG + "launchPurchaseFlowAsync onSuccess, " + purchase.toString());
            // Goes to the callback stored by the most recent launchPurchaseFlow, not necessarily
            // the caller whose flow produced this result.
            purchaseCallback.onPurchaseSuccess(purchase);
        }

        @Override
        public void a(d resultV3) {
            LogUtils.e(LOG_TAG + "launchPurchaseFlowAsync onError, " + resultV3.toString());
            purchaseCallback.onPurchaseError(resultV3.a(), resultV3.toString());
        }

        @Override
        public void b() {
            LogUtils.e(LOG_TAG + "launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
            purchaseCallback.onPurchaseError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            LogUtils.e(LOG_TAG + "launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
            purchaseCallback.onPurchaseError(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            LogUtils.e(LOG_TAG + "launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
            purchaseCallback.onPurchaseError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };

    e.i purchasesListener = new e.i() {
        @Override
        public void a(List<f> purchases, String continuationToken) {
            LogUtils.d(LOG_TAG + "queryPurchasesAsync onSuccess, " + purchases.toString());
            // continuationToken is passed on as the purchaseType argument, so callers receive the
            // client's second value in that slot.
            purchasesCallback.onPurchasesSuccess(purchases, continuationToken);
        }

        @Override
        public void a(d resultV3) {
            LogUtils.e(LOG_TAG + "queryPurchasesAsync onError, " + resultV3.toString());
            purchasesCallback.onPurchasesError(resultV3.a(), resultV3.toString());
        }

        @Override
        public void b() {
            LogUtils.e(LOG_TAG + "queryPurchasesAsync onError, 无法连接ONE store服务");
            purchasesCallback.onPurchasesError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            LogUtils.e(LOG_TAG + "queryPurchasesAsync onError, 应用状态异常下请求支付");
            purchasesCallback.onPurchasesError(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            LogUtils.e(LOG_TAG + "queryPurchasesAsync onError, 需要更新ONE store客户端 ");
            purchasesCallback.onPurchasesError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };

    e.b consumeListener = new e.b() {
        @Override
        public void a(f purchase) {
            LogUtils.d(LOG_TAG + "consumeAsync onSuccess, " + purchase.toString());
            // Delivered to the callback from the latest consumePurchase call, with the object the
            // client hands to this method.
            consumeCallback.onConsumeSuccess(purchase);
        }

        @Override
        public void a(d resultV3) {
            LogUtils.e(LOG_TAG + "consumeAsync onError, " + resultV3.toString());
            consumeCallback.onConsumeError(resultV3.a(), resultV3.toString());
        }

        @Override
        public void b() {
            LogUtils.e(LOG_TAG + "consumeAsync onError, 无法连接ONE store服务");
            consumeCallback.onConsumeError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            LogUtils.e(LOG_TAG + "consumeAsync onError, 应用状态异常下请求支付");
            consumeCallback.onConsumeError(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            LogUtils.e(LOG_TAG + "consumeAsync onError, 需要更新ONE store客户端");
            consumeCallback.onConsumeError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };

    /**
     * Logs through android.util.Log with LOG_TAG as the tag, where the other listeners prefix the
     * message for LogUtils. Results reach the callback stored by launchLoginFlow.
     */
    e.e_2 loginListener = new e.e_2() {
        @Override
        public void a() {
            Log.d(LOG_TAG, "launchLoginFlowAsync onSuccess");
            loginCallback.onLoginSuccess();
        }

        @Override
        public void a(d resultV3) {
            Log.e(LOG_TAG, "launchLoginFlowAsync onError, " + resultV3.toString());
            loginCallback.onLoginError(resultV3.a(), resultV3.toString());
        }

        @Override
        public void b() {
            Log.e(LOG_TAG, "launchLoginFlowAsync onError, 无法连接ONE store服务");
            loginCallback.onLoginError(33, ResourcesUtils.getString("turing_sdk_text_unable_connect_one_store", activity));
        }

        @Override
        public void c() {
            Log.e(LOG_TAG, "launchLoginFlowAsync onError, 应用状态异常下请求支付");
            loginCallback.onLoginError(34, ResourcesUtils.getString("turing_sdk_text_app_exception", activity));
        }

        @Override
        public void d() {
            Log.e(LOG_TAG, "launchLoginFlowAsync onError, 需要更新ONE store客户端 ");
            loginCallback.onLoginError(35, ResourcesUtils.getString("turing_sdk_text_update_one_store", activity));
        }
    };
}
