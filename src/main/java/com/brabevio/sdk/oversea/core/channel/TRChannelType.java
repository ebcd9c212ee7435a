package com.brabevio.sdk.oversea.core.channel;

/**
 * Channels the SDK talks to; name() equals the SDKConstants.CHANNEL_* string.
 */
public enum TRChannelType {
    Appsflyer,
    Facebook,
    Google,
    Kochava,
    OneStore
}
