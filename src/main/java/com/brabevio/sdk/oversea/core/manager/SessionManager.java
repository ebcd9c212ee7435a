/*
 * Logs users in against the server and reports when a player enters the game. Both login methods
 * send their params through HttpClient with a LoginApiCallback subclass. On ret 1 it parses the
 * answer's data into a LoginDate, stores it in AccountManager, runs the subclass's onLoggedIn hook
 * to save the account on the device, then gives the raw data text to the caller. enterGame keeps
 * the role so that every later onEnterGame call reports it.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ImeiUtils;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;

/**
 * Account logins (password and one-key) and the game session: the role that entered the game.
 */
public class SessionManager {

    private static SessionManager instance;

    /**
     * The role of the current game session, null before the game reports one.
     */
    private RoleData role;

    public interface AccountLoginCallback {
        /**
         * Receives the answer's data as raw JSON text, not a parsed object.
         */
        void onLoginSuccess(String loginDate);

        void onLoginFailed(String msg);
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void login(final String account, final String pwd, final AccountLoginCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("pwd", pwd);
        params.put("p_id", SdkCore.getInstance().productId + "");
        params.put("channel_mark", SdkCore.getInstance().channelMark);
        params.put("mobile_imei", ImeiUtils.getImei(SdkCore.getInstance().context, false));
        HttpClient.getInstance().request(ApiUrl.API_USER_LOGIN, params, new LoginApiCallback(callback) {
            @Override
            void onLoggedIn(LoginDate loginDate) {
                // Saves the password the user typed, not one from the answer.
                AccountManager.getInstance().saveAccount(account, pwd);
            }
        });
    }

    /**
     * Logs in the device's own account; the server creates it on first use and then answers
     * with its password.
     */
    public void loginOneKey(String deviceId, AccountLoginCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_imei", deviceId);
        params.put("p_id", SdkCore.getInstance().productId + "");
        params.put("channel_mark", SdkCore.getInstance().channelMark);
        HttpClient.getInstance().request(ApiUrl.API_ONE_KEY_LOGIN, params, new LoginApiCallback(callback) {
            @Override
            void onLoggedIn(LoginDate loginDate) {
                // The account is saved only when the answer carries a password; an answer without
                // pwd still logs in but adds nothing to the saved list.
                if (!TextUtils.isEmpty(loginDate.getPwd())) {
                    AccountManager.getInstance().saveAccount(loginDate.getAccount(), loginDate.getPwd());
                }
            }
        });
    }

    /**
     * Reports to the server that the logged-in player enters the game, with the role when known.
     */
    public void onEnterGame() {
        LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", loginDate.getUid());
        params.put("token", loginDate.getToken());
        params.put("channel_mark", SdkCore.getInstance().channelMark);
        // Without a role the request holds only the login and the SDK's channel mark; with a role,
        // the role's channel mark replaces the SDK's.
        if (role != null) {
            params.put("s_id", role.getSid() + "");
            params.put("name", role.getName());
            params.put("channel_mark", role.getChannel_mark());
        }
        HttpClient.getInstance().request(ApiUrl.API_ENTER_GAME, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                // The answer is only logged; nothing in the SDK's state depends on it.
                LogUtils.d("enter game -->" + data);
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d("enter game failed -->" + exception);
            }
        });
    }

    public void enterGame(RoleData roleData) {
        // The role stays set after this call, so a later onEnterGame without a new role reports
        // the same one.
        role = roleData;
        onEnterGame();
    }

    /**
     * Keeps the login of a successful answer and passes the answer's data on (also for
     * third-party logins).
     */
    abstract static class LoginApiCallback extends ApiCallback {
        private AccountLoginCallback callback;

        LoginApiCallback(AccountLoginCallback callback) {
            this.callback = callback;
        }

        /**
         * Runs after the login is stored but before the caller's success callback, so the caller
         * already sees the saved account.
         */
        abstract void onLoggedIn(LoginDate loginDate);

        @Override
        public void onSuccess(int statusCode, ResponseDate data) {
            if (data.getRet() != 1) {
                callback.onLoginFailed(data.getMsg());
                return;
            }
            LoginDate loginDate = AccountManager.getInstance().parseLoginDate(data.getDate());
            // Stored before onLoggedIn and the caller's callback run, so both already see the new
            // login through getLoginDate().
            AccountManager.getInstance().saveLoginData(loginDate);
            onLoggedIn(loginDate);
            callback.onLoginSuccess(data.getDate());
        }

        @Override
        public void onFailure(Throwable exception) {
            callback.onLoginFailed(exception.toString());
        }
    }
}
