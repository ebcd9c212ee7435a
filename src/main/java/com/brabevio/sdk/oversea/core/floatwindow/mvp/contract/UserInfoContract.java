/*
 * The presenter sends profile fields as a name-to-value map; the view gets success or a failure
 * message.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

import java.util.HashMap;

/**
 * Updating the profile of an account.
 */
public interface UserInfoContract {

    interface UserInfoPresenter {
        void updateUserInfo(HashMap<String, String> params);
    }

    interface UserInfoView {
        void onUpdateSuccess();

        void onUpdateFailed(String msg);
    }
}
