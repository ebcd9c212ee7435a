package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

import android.os.Bundle;

import com.brabevio.sdk.oversea.core.common.entity.UserDate;

/**
 * Account centre: profile and bound email or phone of the logged-in account.
 */
public interface AccountInfoContract {

    interface AccountInfoPresenter {
        void loadUserInfo();

        void loadEmailStatus();
    }

    interface AccountInfoView {
        void onUserInfoLoaded(UserDate userDate);

        /**
         * Keys "email" and "phone" on success, "msg" on failure.
         */
        void onEmailStatusLoaded(Bundle data);

        void onLoadFailed(String msg);
    }
}
