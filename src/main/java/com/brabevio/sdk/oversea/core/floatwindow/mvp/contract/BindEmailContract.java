/*
 * The presenter sends an account and an email; the view then hears either onEmailSent or showError
 * with a message.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

/**
 * Binding an email to an account.
 */
public interface BindEmailContract {

    interface BindEmailPresenter {
        void bindEmail(String account, String email);
    }

    interface BindEmailView {
        void onEmailSent();

        void showError(String errorMsg);
    }
}
