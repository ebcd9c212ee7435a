package com.brabevio.sdk.oversea.core.api;

/**
 * The page TRFloatWindowActivity opens first, passed as extra "extra_flow_view_type".
 */
public enum TRFunctionViewType {
    TRFunctionTypeWelcome,
    TRFunctionTypeUserInfo,
    TRFunctionTypePassWord,
    TRFunctionTypeChooseBindType,
    TRFunctionTypeSwitchAccount,
    TRFunctionTypePay,
    TRFunctionTypeFans,
    TRFunctionTypeComeback,
    TRFunctionTypeLogin
}
