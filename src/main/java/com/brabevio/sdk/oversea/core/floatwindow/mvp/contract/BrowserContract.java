package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

/**
 * Web pay page: reports the result of an order when the page closes.
 */
public interface BrowserContract {

    interface BrowserPresenter {
        void pay(String uid, String orderId);
    }

    interface BrowserView {
        void onPaySuccess(String msg);

        void onPayFailed(String msg);
    }
}
