/*
 * Starts a payment through PayManager and reports the result to a BrowserView and, when one is
 * set, to SdkCore's resultListener. On success it first records a payment tracking event, then
 * notifies the view and the listener.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserView;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The implementation of interface BrowserPresenter
 */
public class PayPresenterImpl implements BrowserPresenter {
    private Activity activity;
    private BrowserView view;

    public PayPresenterImpl(Activity activity, BrowserView view) {
        this.activity = activity;
        this.view = view;
    }

    private void trackPayment(JSONObject payInfo, String orderId) {
        LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        // cost, currency and s_id are read from the pay info JSON that PayManager passes on
        // success. optString yields an empty string for any missing key.
        String revenue = payInfo.optString("cost");
        String currency = payInfo.optString("currency");
        String serverId = payInfo.optString("s_id");
        PayInfo storedPayInfo = PayManager.getInstance().getPayInfo();
        boolean isUSD_Cent = false;
        // Whether the cost is in cents is decided by the currency stored in PayManager's PayInfo,
        // not by the JSON. storedPayInfo must therefore be non-null here.
        if (!TextUtils.isEmpty(storedPayInfo.getCurrency()) && "USD_Cent".equals(storedPayInfo.getCurrency())) {
            isUSD_Cent = true;
        }
        Map<String, Object> eventValues = new HashMap<>();
        if(!isUSD_Cent){
            eventValues.put("revenue", revenue);
        }else {
            // Converts cents to units: a cost of "499" gives 499.0 / 100 = 4.99, sent as "4.99".
            // Double.valueOf throws on an empty or non-numeric cost.
            eventValues.put("revenue", String.valueOf(Double.valueOf(revenue)/100));
        }

        if (!"USD_Cent".equals(currency)) {
            eventValues.put("currency", currency);
        } else {
            // The currency label comes from the JSON, and a "USD_Cent" label is reported as "USD".
            eventValues.put("currency", "USD");
        }
        // A login must exist when a payment succeeds, because loginDate is used without a null
        // check.
        eventValues.put("account", loginDate.getAccount());
        eventValues.put("content_type", "Android_WEB");
        eventValues.put("order_id", orderId);
        eventValues.put("s_id", serverId);
        TrackManager.getInstance().trackPayEvent(eventValues);
    }

    @Override
    public void pay(String uid, String orderId) {
        PayManager.getInstance().pay(uid, orderId, new PayManager.PayCallback() {
            @Override
            public void onPayFailed(String msg) {
                view.onPayFailed(msg);
                if (SdkCore.getInstance().resultListener != null) {
                    // Failure reports result code 5002, success 5001.
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(5002, null, msg));
                }
            }

            @Override
            public void onPaySuccess(String s, JSONObject payInfo, String orderId) {
                // Tracking runs first, so an exception thrown inside trackPayment would prevent
                // the view and listener calls that follow.
                trackPayment(payInfo, orderId);
                view.onPaySuccess(s);
                if (SdkCore.getInstance().resultListener != null) {
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(5001, null, s));
                }
            }
        });
    }
}
