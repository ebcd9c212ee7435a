/*
 * Holds the relative paths that HttpClient appends to SdkConfig.serverUrl with plain
 * concatenation. None of the paths starts with a slash, so the base must end with one for each
 * path to form its own segment.
 */
package com.brabevio.sdk.oversea.core.http;

/**
 * Server paths, relative to SdkConfig.serverUrl.
 */
public class ApiUrl {
    /**
     * The paths are grouped by their first segment: sdk, user, role and pay.
     */
    public static final String API_INIT = "sdk/init";
    public static final String API_USER_REGISTER = "user/register";
    public static final String API_USER_LOGIN = "user/login";
    public static final String API_ONE_KEY_LOGIN = "user/onekey";
    public static final String API_THIRD_LOGIN = "user/third_login";
    public static final String API_UNBIND = "user/unbind";
    public static final String API_QUERY_USER_INFO = "user/info";
    public static final String API_CHANGE_USER_INFO = "user/update_info";
    public static final String API_CHANGE_USER_PWD = "user/change_pwd";
    public static final String API_QUERY_EMAIL_STATUS = "user/email_status";
    /**
     * This path and the next two are posted by BindEmailPresenterImpl, BindPhoneFragment and
     * ForgetPasswordFragment, each with an act field.
     */
    public static final String API_BIND_EMAIL = "user/bind_email";
    public static final String API_BIND_PHONE = "user/bind_phone";
    public static final String API_FORGET_PWD = "user/forget_pwd";
    public static final String API_ENTER_GAME = "role/enter_game";
    public static final String API_CREATE_ORDER = "pay/create_order";
    public static final String API_PAY_RESULT = "pay/result";
    public static final String API_STORE_DELIVER = "pay/store_deliver";
}
