/*
 * Sends caller-supplied profile fields to the change-user-info endpoint and reports the outcome to
 * a UserInfoView. A ret of 1 means success; anything else passes the server's msg to
 * onUpdateFailed.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.UserInfoContract.UserInfoPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.UserInfoContract.UserInfoView;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import java.util.HashMap;

/**
 * The implementation of the UserInfoPresenter.
 */

public class UserInfoPresenterImpl implements UserInfoPresenter {
    private UserInfoView view;
    private Activity activity;

    public UserInfoPresenterImpl(Activity activity, UserInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void updateUserInfo(HashMap<String, String> params) {
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            // This writes "lang" into the caller's own map, so the key stays in that map if the
            // caller reuses it.
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        HttpClient.getInstance().request(ApiUrl.API_CHANGE_USER_INFO, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure reports the throwable's toString, which includes its class
                // name.
                view.onUpdateFailed(throwable.toString());
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                if (responseDate.getRet() != 1) {
                    view.onUpdateFailed(responseDate.getMsg());
                } else {
                    view.onUpdateSuccess();
                }
            }
        });
    }
}
