/*
 * Sends the account, old password, new password and confirmation to the change-password endpoint
 * and reports the outcome to a ChangePasswordView. A ret of 1 calls onChangePasswordSuccess. Any
 * other ret passes the server's msg to onChangePasswordFailed. A transport failure passes the
 * throwable's toString to onChangePasswordFailed.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ChangePasswordContract.ChangePasswordPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ChangePasswordContract.ChangePasswordView;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import java.util.HashMap;

public class ChangePasswordPresenterImpl implements ChangePasswordPresenter {
    private ChangePasswordView view;
    private Activity activity;

    public ChangePasswordPresenterImpl(Activity activity, ChangePasswordView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void changePassword(String userName, String oldPwd, String newPwd, String rePwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", userName);
        params.put("pwd", oldPwd);
        params.put("new_pwd", newPwd);
        // newPwd and rePwd are both sent as given, and this method does not compare them.
        params.put("confirm_pwd", rePwd);
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            // "lang" is only added when an SDK language has been set.
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        HttpClient.getInstance().request(ApiUrl.API_CHANGE_USER_PWD, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                view.onChangePasswordFailed(throwable.toString());
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                if (responseDate.getRet() != 1) {
                    view.onChangePasswordFailed(responseDate.getMsg());
                } else {
                    view.onChangePasswordSuccess();
                }
            }
        });
    }
}
