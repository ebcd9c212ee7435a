/*
 * The presenter takes the user name, the old password and the new password twice; the view gets
 * success or a failure message.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

/**
 * Changing the password of an account.
 */
public interface ChangePasswordContract {

    interface ChangePasswordPresenter {
        void changePassword(String userName, String oldPwd, String newPwd, String rePwd);
    }

    interface ChangePasswordView {
        void onChangePasswordSuccess();

        void onChangePasswordFailed(String msg);
    }
}
