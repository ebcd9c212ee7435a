/*
 * Runs one payment at a time for the logged-in user. pay(PayInfo) sends the order details to the
 * create-order API and then takes one of two routes. If the channel config has a OneStore PAY
 * item, its value is used as the app id for a OneStore purchase; otherwise the order's url opens
 * in a WebDialog. The create-order and OneStore steps end in finishPay, which clears the paying
 * flag and reports a code through SdkCore.sendResult. The status-query overload of pay clears the
 * flag itself when its answer arrives.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManagerImpl;
import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.onestore.billing.OneStoreIabHelper;
import com.onestore.a.a.f;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game's payments: an order from the server, paid through OneStore when the channel config
 * names it for PAY, otherwise on the server's pay page in a WebDialog.
 */
public class PayManager {

    private static PayManager instance;

    /**
     * The request of the payment in progress; each accepted pay(PayInfo) call replaces it, and
     * showPayPage, payWithOneStore and deliver read the product and role from it.
     */
    private PayInfo payInfo;
    /**
     * True from pay(PayInfo) until its result is known.
     */
    private boolean paying;

    /**
     * Result of the order status query; onPaySuccess gets the answer's msg, its data parsed as a
     * JSON object, and the order id that was queried.
     */
    public interface PayCallback {
        void onPayFailed(String msg);

        void onPaySuccess(String msg, JSONObject payInfo, String orderId);
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void pay(final PayInfo info) {
        if (paying) {
            // A second call while one is running is turned away at once, and the running payment's
            // payInfo is left as it is.
            SdkCore.getInstance().sendResult(5004, null, "a pay is running");
            return;
        }
        paying = true;
        payInfo = info;
        final LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", loginDate.getUid());
        params.put("token", loginDate.getToken());
        // Numeric ids are made into strings by appending an empty string, because the params map
        // holds only strings.
        params.put("p_id", info.getPid() + "");
        params.put("s_id", info.getSid() + "");
        params.put("role_name", info.getRoleName());
        params.put("product_id", info.getProductId());
        params.put("product_name", info.getProductName());
        params.put("cost", info.getCost());
        params.put("currency", info.getCurrency());
        params.put("remark", info.getRemark());
        params.put("channel_mark", info.getChannel_mark());
        HttpClient.getInstance().request(ApiUrl.API_CREATE_ORDER, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                // Any ret other than 1 is a server refusal, and its msg becomes the failure text.
                if (data.getRet() != 1) {
                    finishPay(5002, data.getMsg());
                    return;
                }
                try {
                    JSONObject order = new JSONObject(data.getDate());
                    // Only the presence of this config entry picks OneStore; without it the
                    // server's pay page is used.
                    ChannelItem oneStorePay = SdkCore.getInstance().getChannelItem(SDKConstants.CHANNEL_ONESTORE, SDKConstants.MODULE_PAY);
                    if (oneStorePay != null) {
                        // getString throws when order_id, or url on the web route, is missing,
                        // which lands in the catch below and ends the payment with 5002.
                        payWithOneStore(oneStorePay.getValue(), loginDate.getUid(), order.getString("order_id"));
                    } else {
                        showPayPage(loginDate.getUid(), order.getString("order_id"), order.getString("url"));
                    }
                } catch (JSONException e) {
                    finishPay(5002, e.toString());
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                finishPay(5002, exception.toString());
            }
        });
    }

    /**
     * The pay page; closing it reports the order through pay(uid, orderId, callback).
     */
    private void showPayPage(String uid, String orderId, String url) {
        Bundle bundle = new Bundle();
        // The dialog gets everything it needs to show the page and later report the order: type,
        // url, server id, role name, order id and uid.
        bundle.putInt("type", WebDialog.typePay);
        bundle.putString("url", url);
        bundle.putInt("s_id", payInfo.getSid());
        bundle.putString("name", payInfo.getRoleName());
        bundle.putString("order", orderId);
        bundle.putString("uid", uid);
        SdkCore.getInstance().hideFloatBall();
        new WebDialog(SdkCore.getInstance().activity, bundle).show();
    }

    /**
     * Asks the server whether the order is paid.
     */
    public void pay(String uid, final String orderId, final PayCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_id", orderId);
        HttpClient.getInstance().request(ApiUrl.API_PAY_RESULT, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                // Both outcomes clear paying, so a new pay(PayInfo) can start once this answer has
                // come back; the callback decides what to report.
                paying = false;
                if (data.getRet() != 1) {
                    callback.onPayFailed(data.getMsg());
                    return;
                }
                try {
                    callback.onPaySuccess(data.getMsg(), new JSONObject(data.getDate()), orderId);
                } catch (JSONException e) {
                    // A success answer whose data is not a JSON object is reported as a failure
                    // with the parse error.
                    callback.onPayFailed(e.toString());
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                paying = false;
                callback.onPayFailed(exception.toString());
            }
        });
    }

    /**
     * OneStore purchase of the order's product; the order id is the developer payload. A paid
     * purchase is delivered by the server, then consumed.
     */
    private void payWithOneStore(String appId, final String uid, final String orderId) {
        final Activity activity = SdkCore.getInstance().activity;
        // Activity results with this request code come back through the callback registered below,
        // which hands them to the helper and claims them by returning true.
        final int requestCode = TLCallbackManagerImpl.RequestCodeOffset.OneStorePay.toRequestCode();
        final OneStoreIabHelper helper = new OneStoreIabHelper(activity, appId);
        TLCallbackManager.getInstance().registerCallback(requestCode, new TLCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                helper.handlePurchaseResult(resultCode, data);
                return true;
            }
        });
        final OneStoreIabHelper.PurchaseCallback purchaseCallback = new OneStoreIabHelper.PurchaseCallback() {
            @Override
            public void onPurchaseSuccess(f purchase) {
                deliver(helper, purchase, uid, orderId);
            }

            @Override
            public void onPurchaseError(int responseCode, String errorMessage) {
                // Any purchase error ends the payment; only response code 37 maps to the separate
                // result 5003.
                finishPay(responseCode == 37 ? 5003 : 5002, errorMessage);
            }
        };
        // The purchase can start only after the helper connects, so launchPurchaseFlow sits in
        // onConnected; a connection lost after that reports nothing, while a failed connect ends
        // the payment.
        helper.startSetup(new OneStoreIabHelper.ConnectionListener() {
            @Override
            public void onConnected() {
                helper.launchPurchaseFlow(activity, requestCode, payInfo.getProductId(), payInfo.getProductName(),
                        orderId, purchaseCallback);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectError() {
                finishPay(5002, "OneStore connect error");
            }
        });
    }

    private void deliver(final OneStoreIabHelper helper, final f purchase, String uid, String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("order_id", orderId);
        params.put("product_id", payInfo.getProductId());
        // The purchase object's toString() is what the server receives as purchase_id.
        params.put("purchase_id", purchase.toString());
        HttpClient.getInstance().request(ApiUrl.API_STORE_DELIVER, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                if (data.getRet() != 1) {
                    // The purchase is consumed only after the server accepts the delivery, so a
                    // failed delivery leaves it unconsumed.
                    finishPay(5007, data.getMsg());
                    return;
                }
                helper.consumePurchase(purchase, new OneStoreIabHelper.ConsumeCallback() {
                    @Override
                    public void onConsumeSuccess(f purchase) {
                        // Only a consumed purchase counts as success.
                        finishPay(5001, "pay success");
                    }

                    @Override
                    public void onConsumeError(int responseCode, String errorMessage) {
                        finishPay(5006, errorMessage);
                    }
                });
            }

            @Override
            public void onFailure(Throwable exception) {
                finishPay(5007, exception.toString());
            }
        });
    }

    /**
     * The shared exit of the create-order and OneStore steps; clearing paying here is what lets
     * the next payment start.
     */
    private void finishPay(int code, String msg) {
        paying = false;
        SdkCore.getInstance().sendResult(code, null, msg);
    }
}
