package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

/**
 * Register, then log in; or bind an existing account to a new account name (code login).
 */
public interface LoginContract {

    interface LoginPresenter {
        void register(String account, String pwd);

        void loginWithAccount(String account, String pwd);

        void loginWithCode(String userType, String openId, String logCode, String token, String unionId);
    }

    interface LoginView {
        void onRegisterSuccess(String account, String pwd);

        void onRegisterFailed(String msg);

        void onAccountLoginSuccess();

        void onAccountLoginFailed(String msg);

        void onCodeLoginSuccess();

        void onCodeLoginFailed(String msg);
    }
}
