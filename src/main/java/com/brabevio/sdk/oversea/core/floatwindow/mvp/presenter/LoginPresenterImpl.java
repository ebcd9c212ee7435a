/*
 * Handles account registration, account login and third-party login for a LoginView. Each outcome
 * also goes to SdkCore's resultListener when one is set. Registration builds its own request,
 * enriches it with device and channel fields from addCommonParams, and tracks a register event on
 * success. The two login paths delegate to SessionManager and ThirdPartyLoginManager. Both report
 * 2001 with the login data string on success and 2002 with a null data field on failure, so the
 * listener cannot tell which login path produced a result.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ImeiUtils;
import com.brabevio.sdk.oversea.core.floatwindow.utils.SPHelper;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.manager.ThirdPartyLoginManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The login presenter implements interface LoginPresenter
 */
public class LoginPresenterImpl implements LoginPresenter {
    private Activity activity;
    private LoginView view;

    public LoginPresenterImpl(Activity activity, LoginView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void register(final String account, final String pwd) {
        //register request
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("pwd", pwd);
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        // addCommonParams writes into the same map and returns it, so this reassignment keeps the
        // same object.
        params = addCommonParams(params);
        HttpClient.getInstance().request(ApiUrl.API_USER_REGISTER, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // On a transport failure the listener is notified before the view. The non-1 ret
                // path below notifies the view first.
                if (SdkCore.getInstance().resultListener != null) {
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(2012, null, throwable.toString()));
                }
                view.onRegisterFailed(throwable.toString());
            }

            @Override
            public void onSuccess(int code, ResponseDate response) {
                // Logs the HTTP status code and the full response for debugging.
                LogUtils.d("api_response : ", "code -->" + code + ",date -->" + response.toString());
                // Only ret equal to 1 counts as a successful registration. Every other value goes
                // down the failure path with the server's msg.
                if (response.getRet() != 1) {
                    view.onRegisterFailed(response.getMsg());
                    // Register outcomes use 2011 for success and 2012 for failure, both with the
                    // server message; the SDK result listener hears them when one is set.
                    if (SdkCore.getInstance().resultListener != null) {
                        SdkCore.getInstance().resultListener.onResult(new SDKResult(2012, null, response.getMsg()));
                    }
                } else {
                    //register event track
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("account", account);
                    // The register event carries only the account and is tracked before the view
                    // and listener are told.
                    TrackManager.getInstance().trackRegisterEvent(eventValues);
                    // The view receives the submitted account and password rather than values from
                    // the response.
                    view.onRegisterSuccess(account, pwd);
                    if (SdkCore.getInstance().resultListener != null) {
                        SdkCore.getInstance().resultListener.onResult(new SDKResult(2011, null, response.getMsg()));
                    }
                }
            }
        });
    }

    @Override
    public void loginWithAccount(String account, String pwd) {
        SessionManager.getInstance().login(account, pwd, new SessionManager.AccountLoginCallback() {
            @Override
            public void onLoginSuccess(String loginDate) {
                view.onAccountLoginSuccess();
                if (SdkCore.getInstance().resultListener != null) {
                    // loginDate, the string SessionManager passes on success, becomes the result's
                    // data, with a fixed "login success" message.
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(2001, loginDate, "login success"));
                }
            }

            @Override
            public void onLoginFailed(String msg) {
                view.onAccountLoginFailed(msg);
                if (SdkCore.getInstance().resultListener != null) {
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(2002, null, msg));
                }
            }
        });
    }

    @Override
    public void loginWithCode(String userType, String openId, String logCode, String token, String unionId) {
        ThirdPartyLoginManager.getInstance().login(userType, openId, logCode, token, unionId, new ThirdPartyLoginManager.ThirdPartyLoginCallback() {
            @Override
            public void onLoginSuccess(String loginDate) {
                // Third-party login uses the same result codes as account login.
                view.onCodeLoginSuccess();
                if (SdkCore.getInstance().resultListener != null) {
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(2001, loginDate, "login success"));
                }
            }

            @Override
            public void onLoginFailed(String msg) {
                view.onCodeLoginFailed(msg);
                if (SdkCore.getInstance().resultListener != null) {
                    SdkCore.getInstance().resultListener.onResult(new SDKResult(2002, null, msg));
                }
            }
        });
    }

    /**
     * Request common parameters
     */
    private HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        // Spaces are stripped from the device model, so a model of "Model X 1" is sent as
        // "ModelX1".
        String model = android.os.Build.MODEL.replaceAll(" ", "");
        // Concatenating with an empty string turns the numeric productId into text.
        params.put("p_id", SdkCore.getInstance().productId+"");
        params.put("channel_mark", SdkCore.getInstance().channelMark);
        params.put("mobile_model", model);
        params.put("mobile_imei", ImeiUtils.getImei(SdkCore.getInstance().context, false));
        // The incremental build string is trimmed of surrounding whitespace before it is sent.
        params.put("mobile_ver", android.os.Build.VERSION.INCREMENTAL.trim());
        params.put("mobile_sys", "Android");
        params.put("mobile_sys_ver", android.os.Build.VERSION.RELEASE);
        params.put("channel", "Android");
        SPHelper spHelper = new SPHelper("tr_sdk_config");
        // mobile_aid is read from the "tr_sdk_config" preferences through SPHelper, not from
        // Build.
        params.put("mobile_aid", spHelper.getString("mobile_aid"));
        return params;
    }
}
