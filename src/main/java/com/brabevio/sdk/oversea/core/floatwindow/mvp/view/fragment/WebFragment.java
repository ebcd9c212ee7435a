/*
 * Hosts a WebView that loads the URL passed in the arguments and then handles every later link
 * itself, sending each request with a Referer header set to the previously loaded URL. The page
 * type from the arguments changes how a back press is handled: order pages start a payment through
 * PayPresenterImpl instead of navigating, and its onPaySuccess and onPayFailed callbacks leave the
 * page. The page start and page finish events call notifyLoginSuccess and notifyPayEnd as a pair
 * around each load.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.PayPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SdkWebViewClient;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 通用webview页面
 */
public class WebFragment extends BaseFragment implements BrowserView {
    /**
     * Argument keys. Order pages also need ORDER_KEY and UID_KEY for the payment started in
     * popBackStack.
     */
    public static String URL_KEY = "url";
    public static String TYPE_KEY = "type";
    public static String ORDER_KEY = "order";
    public static String UID_KEY = "uid";
    /**
     * Page types read into pageType. Only TYPE_ORDER changes behaviour in this class, and a
     * missing type reads as 0.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_ORDER = 2;
    public static  int TYPE_THIRD = 3;
    public static int TYPE_PAY = 4;

    private int pageType;
    private String orderId;
    private BrowserPresenter presenter;
    private SDKWebView webView;
    /**
     * The Referer sent with the next load. It starts at a fixed value and then becomes each URL
     * loaded through shouldOverrideUrlLoading.
     */
    private String referer = "http://www.game-portal.example";

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Both page callbacks check getActivity, so no notification is sent after the fragment has
     * left its activity.
     */
    private SdkWebViewClient webViewClient = new SdkWebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (WebFragment.this.getActivity() != null) {
                notifyPayEnd();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (WebFragment.this.getActivity() != null) {
                notifyLoginSuccess();
            }
            super.onPageStarted(webView, url, bitmap);
        }

        // Returning true tells the WebView this class has handled the URL, which is why every
        // other URL is loaded by hand with the header.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.d("网页加载："+url);
            try {
                // 微信链接交给外部应用打开
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app can take the intent, startActivityForResult throws, and returning
                    // false lets the WebView try the URL itself.
                    startActivityForResult(intent, 10086);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer);
            WebFragment.this.webView.loadUrl(url, extraHeaders);
            // The referer is updated after the load call. For a chain A to B to C, A is sent as
            // the Referer for B, and B for C.
            referer = url;
            return true;
        }
    };

    private void initWebView() {
        webView = contentView.findViewById(ResourcesUtils.getID("tr_web", getActivity()));
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        configureWebSettings();


        //configure web view with given url
        Bundle data = getArguments();
        if (data != null) {
            String url = data.getString(URL_KEY, "");
            pageType = data.getInt(TYPE_KEY, 0);
            if (!TextUtils.isEmpty(url)) {
                LogUtils.d(String.format("Loading url: %s", url));
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", referer);
                webView.loadUrl(url, extraHeaders);
            }
        }
    }

    /**
     * Runs before any loadUrl, so the client and settings apply to the first page. The app cache
     * holds up to 8 * 1024 * 1024 = 8,388,608 bytes in the app's cache directory.
     */
    @SuppressLint("AddJavascriptInterface")
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        //support web view client
        webView.setWebViewClient(webViewClient);

        //support fit screen width
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //support zoom
        webSettings.setSupportZoom(true);
        // cache
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(
                getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        //support layout narrow screens
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", getActivity()));
    }
    public void setPresenter(BrowserPresenter presenter) {
        this.presenter = presenter;
    }
    /**
     * Both payment results end the same way: notifyPayEnd, which pairs with the notifyLoginSuccess
     * in popBackStack, then navigateBack(1).
     */
    @Override
    public void onPaySuccess(String msg) {

        notifyPayEnd();
        navigateBack(1);
    }

    @Override
    public void onPayFailed(String msg) {
        notifyPayEnd();
        navigateBack(1);
    }

    /**
     * A back press on an order page does not navigate. It reads the order and uid arguments and
     * starts the payment request, whose result ends in onPaySuccess or onPayFailed. Other pages
     * go back in the web history first and pop the fragment only when no history is left.
     */
    @Override
    public void popBackStack() {
        if (pageType != TYPE_ORDER) {
            if (!webView.canGoBack()){
                super.popBackStack();
            }
            else{
                webView.goBack();
            }
        } else {
            //支付充值业务
            Bundle data = getArguments();
            orderId = data.getString(ORDER_KEY);
            String uid = data.getString(UID_KEY);
            notifyLoginSuccess();
            presenter.pay(uid, orderId);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPresenter(new PayPresenterImpl(getActivity(), this));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_web", getActivity()), null);
        initWebView();
        return contentView;

    }

    /**
     * The WebView is destroyed along with the view; a rebuilt view gets a freshly inflated WebView
     * from initWebView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }
}
