/*
 * Starts one of three logins and reports each outcome twice: first to the login view, then to
 * SdkCore's result listener when one is registered. Account and one-key logins go through
 * SessionManager, and Facebook goes through ThirdPartyLoginManager. All three share loginSuccess
 * and loginFailed; the only difference between them is the type number passed on success, 1, 2 or
 * 3.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginPresenterContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginViewContract;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ImeiUtils;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.manager.ThirdPartyLoginManager;

/**
 * Login window presenter: account and password (type 1), one-key (type 2) and Facebook (type 3).
 */
public class LoginPresenter implements LoginPresenterContract {
    private Activity activity;
    private LoginViewContract view;

    public LoginPresenter(Activity activity, LoginViewContract view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loginWithAccount(String account, String pwd) {
        SessionManager.getInstance().login(account, pwd, new SessionManager.AccountLoginCallback() {
            @Override
            public void onLoginSuccess(String loginDate) {
                loginSuccess(1, loginDate);
            }

            @Override
            public void onLoginFailed(String msg) {
                loginFailed(msg);
            }
        });
    }

    @Override
    public void loginWithOneKey(Activity activity) {
        // The device id is read with SdkCore's stored context rather than the activity argument of
        // this method.
        String deviceId = ImeiUtils.getImei(SdkCore.getInstance().context, false);
        SessionManager.getInstance().loginOneKey(deviceId, new SessionManager.AccountLoginCallback() {
            @Override
            public void onLoginSuccess(String loginDate) {
                loginSuccess(2, loginDate);
            }

            @Override
            public void onLoginFailed(String msg) {
                loginFailed(msg);
            }
        });
    }

    @Override
    public void loginWithFacebook(Activity activity) {
        // Facebook login is started with the activity argument, not the one given to the
        // constructor.
        ThirdPartyLoginManager.getInstance().loginWithFacebook(activity, new ThirdPartyLoginManager.ThirdPartyLoginCallback() {
            @Override
            public void onLoginSuccess(String loginDate) {
                loginSuccess(3, loginDate);
            }

            @Override
            public void onLoginFailed(String msg) {
                loginFailed(msg);
            }
        });
    }

    /**
     * The view is told before the game's listener, so view updates happen even when no listener is
     * set.
     */
    private void loginSuccess(int type, String loginDate) {
        view.onLoginSuccess(type);
        // The listener gets code 2001 with the login data from the manager as its payload.
        if (SdkCore.getInstance().resultListener != null) {
            SdkCore.getInstance().resultListener.onResult(new SDKResult(2001, loginDate, "login success"));
        }
    }

    /**
     * Failures reach the listener as code 2002 with no data and the same message the view was
     * shown.
     */
    private void loginFailed(String msg) {
        view.onLoginFailed(msg);
        if (SdkCore.getInstance().resultListener != null) {
            SdkCore.getInstance().resultListener.onResult(new SDKResult(2002, null, msg));
        }
    }
}
