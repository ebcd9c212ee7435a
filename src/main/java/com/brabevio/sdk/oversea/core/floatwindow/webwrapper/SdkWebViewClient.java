package com.brabevio.sdk.oversea.core.floatwindow.webwrapper;

import android.webkit.WebViewClient;

/**
 * Base of the SDK's page clients.
 */
public class SdkWebViewClient extends WebViewClient {
}
