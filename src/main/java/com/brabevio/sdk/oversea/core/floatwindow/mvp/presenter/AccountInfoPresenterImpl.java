/*
 * Fetches the logged-in user's profile and linked email and phone from the server and hands the
 * results to an AccountInfoView. Both requests send the account from AccountManager's login data
 * as "act" and add "lang" only when SDKConstants.SDK_LANGUAGE is non-empty. A response counts as a
 * success only when ret equals 1; any other ret passes the server's msg to the view. loadUserInfo
 * reports failures through onLoadFailed. loadEmailStatus puts both its outcomes into a Bundle
 * passed to onEmailStatusLoaded.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.UserDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.AccountInfoContract.AccountInfoPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.AccountInfoContract.AccountInfoView;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoPresenterImpl implements AccountInfoPresenter {
    private AccountInfoView view;
    private Activity activity;

    public AccountInfoPresenterImpl(Activity activity, AccountInfoView view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void loadUserInfo() {
        LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        // With no login data, no request is sent and the view receives no callback at all.
        if (loginDate != null) {
            HashMap<String, String> queryData = new HashMap<>();
            queryData.put("act", loginDate.getAccount());
            if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
                queryData.put("lang", SDKConstants.SDK_LANGUAGE);
            }
            HttpClient.getInstance().request(ApiUrl.API_QUERY_USER_INFO, queryData, new ApiCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    // Network or transport failures pass the throwable's toString, which includes
                    // its class name, not just the message.
                    view.onLoadFailed(throwable.toString());
                }

                @Override
                public void onSuccess(int i, ResponseDate responseDate) {
                    if (responseDate.getRet() != 1) {
                        view.onLoadFailed(responseDate.getMsg());
                    } else {
                        // The raw data string is turned into a UserDate by AccountManager before
                        // it reaches the view.
                        UserDate userDate = AccountManager.getInstance().parseUserDate(responseDate.getDate());
                        view.onUserInfoLoaded(userDate);
                    }
                }
            });
        }
    }

    @Override
    public void loadEmailStatus() {
        // Unlike loadUserInfo, this method does not check getLoginDate for null, so it must only
        // be called while a login exists.
        String account = AccountManager.getInstance().getLoginDate().getAccount();
        HashMap<String, String> queryData = new HashMap<>();
        queryData.put("act", account);
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            queryData.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        HttpClient.getInstance().request(ApiUrl.API_QUERY_EMAIL_STATUS, queryData, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                Bundle bundle = new Bundle();
                // This failure path uses getMessage, which can be null, where the other presenters
                // use toString.
                bundle.putString("msg", throwable.getMessage());
                // Success and failure both arrive through onEmailStatusLoaded. The view tells them
                // apart by the keys: "msg" for failures, "email" and "phone" for success.
                view.onEmailStatusLoaded(bundle);
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                if (responseDate.getRet() != 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", responseDate.getMsg());
                    view.onEmailStatusLoaded(bundle);
                } else {
                    try {
                        JSONObject emailObject = new JSONObject(responseDate.getDate());
                        // optString returns an empty string for a missing key, so a parsed success
                        // always puts both keys into the bundle.
                        String email = emailObject.optString("email");
                        String phone = emailObject.optString("phone");
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        bundle.putString("phone", phone);
                        view.onEmailStatusLoaded(bundle);

                    } catch (JSONException e) {
                        // If the data is not a valid JSON object, the exception is only printed
                        // and the view receives no callback.
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
