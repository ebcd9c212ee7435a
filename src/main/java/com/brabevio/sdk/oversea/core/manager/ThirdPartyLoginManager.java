/*
 * Logs in through the server's third-party API and removes e-mails bound to accounts. Every login,
 * Facebook included, goes through login(...), which reuses SessionManager.LoginApiCallback so the
 * login is stored the same way as a password login. Only non-Facebook logins save an account and
 * password on the device. loginWithFacebook gets the user id and token from the Facebook wrapper
 * and passes them on with an empty log code and union id.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.facebook.Facebook;

import java.util.HashMap;

/**
 * Third-party logins: Facebook, and binding a bare account to a real account and password
 * (every user_type other than "facebook").
 */
public class ThirdPartyLoginManager {

    private static ThirdPartyLoginManager instance;

    /**
     * Same answers as an account login.
     */
    public interface ThirdPartyLoginCallback extends SessionManager.AccountLoginCallback {
    }

    public static synchronized ThirdPartyLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyLoginManager();
        }
        return instance;
    }

    /**
     * For a bind: userType = the existing account, openId = the new account, logCode = its
     * password, token = the password again, unionId = the name.
     */
    public void login(final String userType, final String openId, final String logCode, String token, String unionId,
                      final ThirdPartyLoginCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_type", userType);
        params.put("open_id", openId);
        params.put("log_code", logCode);
        params.put("token", token);
        params.put("union_id", unionId);
        // The package-private LoginApiCallback can be reused here because both classes are in the
        // same package.
        HttpClient.getInstance().request(ApiUrl.API_THIRD_LOGIN, params, new SessionManager.LoginApiCallback(callback) {
            @Override
            void onLoggedIn(LoginDate loginDate) {
                // For a bind, the new account and its password are saved; a Facebook login has an
                // empty log code, so nothing is stored.
                if (!"facebook".equals(userType)) {
                    AccountManager.getInstance().saveAccount(openId, logCode);
                }
            }
        });
    }

    public void loginWithFacebook(Activity activity, final ThirdPartyLoginCallback callback) {
        Facebook.login(activity, new Facebook.LoginCallback() {
            @Override
            public void onSuccess(String userId, String token) {
                // Facebook's user id becomes open_id, and log_code and union_id are sent empty.
                login("facebook", userId, "", token, "", callback);
            }

            @Override
            public void onError(String msg) {
                // A Facebook error is reported straight to the caller without any server request.
                callback.onLoginFailed(msg);
            }
        });
    }

    /**
     * Removes the e-mail bound to the account: 2013 on success, else 2014 with the reason.
     */
    public void unbind(String account, String email, final TSdkCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        HttpClient.getInstance().request(ApiUrl.API_UNBIND, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                // A completed HTTP call is not enough for 2013; ret must also be 1.
                callback.onResult(new SDKResult(data.getRet() == 1 ? 2013 : 2014, null, data.getMsg()));
            }

            @Override
            public void onFailure(Throwable exception) {
                callback.onResult(new SDKResult(2014, null, exception.toString()));
            }
        });
    }
}
