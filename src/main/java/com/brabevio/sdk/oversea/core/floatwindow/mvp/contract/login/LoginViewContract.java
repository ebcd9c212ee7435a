package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login;

/**
 * Login window results; the type is 1 account, 2 one-key, 3 Facebook.
 */
public interface LoginViewContract {
    void onLoginSuccess(int type);

    void onLoginFailed(String msg);
}
