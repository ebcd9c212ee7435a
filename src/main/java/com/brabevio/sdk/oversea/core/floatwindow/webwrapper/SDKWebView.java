package com.brabevio.sdk.oversea.core.floatwindow.webwrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The SDK's web view, inflated from layouts as tr_web.
 */
public class SDKWebView extends WebView {

    public SDKWebView(Context context) {
        super(context);
    }

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
