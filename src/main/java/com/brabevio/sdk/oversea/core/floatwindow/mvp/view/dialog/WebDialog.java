/*
 * In-app browser dialog configured by a Bundle. setUiBeforeShow reads the url and type, and for
 * the pay type it also reads the server id and role name, then loads the page with a Referer
 * header. The SdkWebViewClient handles every navigation. Non-http(s) schemes go to an external
 * activity. A URL containing "/pay/" plus this server and role segment closes the dialog. Anything
 * else is reloaded in place with the previous URL as Referer. dismiss is the single exit: in pay
 * mode it reports the order through the presenter created in onCreate, then notifies SdkCore.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BrowserContract.BrowserView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.PayPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SdkWebViewClient;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebDialog extends BaseDialog<WebDialog> implements BrowserView {

    /**
     * Of these four values, this class compares loadType only against typePay.
     */
    public static int typeWeb = 1;
    public static int typePay = 2;
    public static int typeExtra = 3;
    public static int typeOther = 4;

    /**
     * Used only when args is null. Otherwise it is replaced by the Bundle's "url" entry, which is
     * null if that entry is absent.
     */
    private String url = "file:///android_asset/userAgree.html";
    /**
     * The first load sends this value. After that it holds the last URL the client intercepted, so
     * each request carries the previous page as its Referer.
     */
    private String referer = "http://www.portal.example";

    private Bundle args;

    private int serverId;
    /**
     * Holds the URL-encoded role name. It stays null outside pay mode, where it is used in the
     * pay-return match.
     */
    private String roleName;
    private String order;
    /**
     * Stays 0 when args is null or has no "type" entry, and 0 matches none of the type constants.
     */
    private int loadType;
    private BrowserPresenter presenter;

    private SDKWebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private View rootView;

    /**
     * The progress callbacks act only while mActivity is non-null.
     */
    private SdkWebViewClient webClient = new SdkWebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (null != mActivity) {
                hideProgress();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (null != mActivity) {
                showProgress();
            }
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.d("网页加载：" + url);
            try {
                // The weixin scheme and every other non-http(s) scheme get the same treatment: an
                // external VIEW intent. If starting it throws, for example because no activity
                // handles it, false lets the WebView handle the URL itself.
                if (url.startsWith("weixin://")) {
                    Intent intent = createBrowsableIntent(url);
                    mActivity.startActivityForResult(intent, 10086);
                    return true;
                }

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = createBrowsableIntent(url);
                    mActivity.startActivityForResult(intent, 10086);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            LogUtils.d("结果--》/s-" + serverId + "/n-" + roleName + "/");
            // With serverId 12 and roleName "Hero", a URL containing "/pay/" and "/s-12/n-Hero/"
            // closes the dialog. Outside pay mode the segment becomes "/s-0/n-null/".
            if (url.contains("/pay/") && url.contains("/s-" + serverId + "/n-" + roleName + "/")) {
                dismiss();
                return true;
            }

            // The load is done here, with a Referer header, and true is returned so that the
            // WebView does not load the URL a second time.
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referer);
            WebDialog.this.webView.loadUrl(url, headers);
            referer = url;
            return true;
        }
    };

    public WebDialog(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    /**
     * Builds a VIEW intent in the BROWSABLE category. It clears any explicit component and, on API
     * 15 and above, the selector, so only the action, category and data decide which activity
     * opens it.
     */
    private static Intent createBrowsableIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    private void initContent() {
        webView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // On API 21 and above this raises the progress bar above the WebView in drawing order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setTranslationZ(1f);
        }
        configureWebView();

        if (args != null) {
            url = args.getString("url");
            loadType = args.getInt("type", 0);
            if (loadType == typePay) {
                serverId = args.getInt("s_id", 0);
                String roleName = args.getString("name", "");
                try {
                    // Encoded so that it matches the form used in pay-return URLs. For example, "A
                    // B" becomes "A+B".
                    this.roleName = URLEncoder.encode(roleName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d(" mRoleName -->> " + roleName);

        LogUtils.d(String.format("Loading url: %s", url));
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", referer);
        webView.loadUrl(url, headers);
    }

    public void setPresenter(BrowserPresenter presenter) {
        this.presenter = presenter;
    }


    @SuppressLint("AddJavascriptInterface")
    private void configureWebView() {
        final WebSettings settings = webView.getSettings();

        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(webClient);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, kept in the app's cache directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(mActivity.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", mContext));
    }

    @Override
    public void onPaySuccess(String message) {

    }

    @Override
    public void onPayFailed(String error) {

    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it. The presenter created here is the one
        // dismiss uses to report payments.
        setCanceledOnTouchOutside(false);
        setPresenter(new PayPresenterImpl(mActivity, this));
    }


    @Override
    public void dismiss() {
        // Every close goes through here, whether from the back button at the start of history or
        // from a pay-return URL. In pay mode each close reads "order" and "uid" from args and
        // reports them before SdkCore is notified.
        if (loadType == typePay && args != null) {
            order = args.getString("order");
            String userId = args.getString("uid");
            showProgress();
            // 上报充值结果
            presenter.pay(userId, order);
        }
        SdkCore.getInstance().onDialogDismissed();
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        rootView = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_web", mContext), null);
        progressBar = rootView.findViewById(ResourcesUtils.getID("tr_fl_progress", mContext));
        webView = rootView.findViewById(ResourcesUtils.getID("tr_web", mContext));
        backButton = rootView.findViewById(ResourcesUtils.getID("tr_fl_back_iv", mContext));
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        backButton.setOnClickListener(this);
        initContent();
    }

    @Override
    public void show() {
        super.show();
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sizing matches the other dialogs. Any orientation other than portrait uses the landscape
        // scales.
        if (Configuration.ORIENTATION_PORTRAIT != orientation) {
            params.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE);
            params.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE);
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE);
            params.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE);
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            // The back button steps back through the WebView history and closes the dialog only
            // when no earlier page remains.
            if (!webView.canGoBack()) {
                dismiss();
            } else {
                webView.goBack();
            }
        }
    }

}
