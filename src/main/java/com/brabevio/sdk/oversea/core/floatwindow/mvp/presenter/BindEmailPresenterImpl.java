/*
 * Posts the account and email to the bind-email endpoint through HttpClient and maps the answer
 * onto the BindEmailView. A transport failure or any server ret other than 1 goes to showError,
 * and ret 1 goes to onEmailSent.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BindEmailContract.BindEmailPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BindEmailContract.BindEmailView;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import java.util.HashMap;

/**
 * Binds an email to the given account and reports the outcome to the view.
 */
public class BindEmailPresenterImpl implements BindEmailPresenter {
    private BindEmailView view;
    private Activity activity;

    public BindEmailPresenterImpl(Activity activity, BindEmailView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void bindEmail(String account, String email) {
        HashMap<String, String> params = new HashMap<>();
        // act carries the account passed in by the caller, not the stored login, so the caller
        // decides which account is bound.
        params.put("act", account);
        params.put("email", email);
        // lang is added only when an SDK language is set; otherwise the key is left out of the
        // form entirely.
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        HttpClient.getInstance().request(ApiUrl.API_BIND_EMAIL, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // The view shows the throwable's toString, which is the class name followed by its
                // message.
                view.showError(throwable.toString());
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                // Only ret 1 counts as success; any other value, such as 0, shows the server's msg
                // instead.
                if (responseDate.getRet() != 1) {
                    view.showError(responseDate.getMsg());
                } else {
                    view.onEmailSent();
                }
            }
        });
    }
}
