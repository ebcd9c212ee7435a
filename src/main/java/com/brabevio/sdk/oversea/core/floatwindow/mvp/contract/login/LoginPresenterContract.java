package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login;

import android.app.Activity;

/**
 * Login window actions: account and password, one-key (device account) and Facebook.
 */
public interface LoginPresenterContract {
    void loginWithAccount(String account, String pwd);

    void loginWithOneKey(Activity activity);

    void loginWithFacebook(Activity activity);
}
