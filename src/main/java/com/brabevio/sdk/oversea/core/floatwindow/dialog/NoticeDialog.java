/*
 * Shows a notice web page in a dialog and may start the user login when the dialog closes.
 * onCreateView binds the back button, web view and progress bar. setUiBeforeShow wires the back
 * button and calls loadPage, which configures the web view, reads the "url" argument and loads it.
 * A custom web client shows the progress bar while a page loads and hands links to any other
 * address to an outside viewer. show sizes the window by orientation once the base show has run.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SdkWebViewClient;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

public class NoticeDialog extends BaseDialog<NoticeDialog>
{
    private ImageView backButton;
    private SDKWebView webView;
    private ProgressBar progressBar;
    private String currentUrl = "";
    private SdkWebViewClient webClient;
    private Bundle arguments;

    public NoticeDialog(Context context, Bundle data)
    {
        super(context);
        // The client is built before any view exists. configureWebView attaches it to the web view
        // later.
        webClient = new SdkWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (mActivity != null)
                {
                    hideProgress();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (mActivity != null)
                {
                    showProgress();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogUtils.d("网页加载：" + url );
                // Only the notice address itself loads inside the dialog. Any other link goes to
                // whichever activity handles ACTION_VIEW for it. Returning true in both branches
                // stops the web view from loading the link by itself.
                if (!url.equals(currentUrl))
                {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivityForResult(mIntent, 10086);
                }
                else
                {
                    webView.loadUrl(url);
                }
                return true;
            }

        };
        arguments = data;
    }

    private void loadPage()
    {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        configureWebView();
        // Cleared before the arguments are read, so a null Bundle leaves no address from an
        // earlier load.
        currentUrl = "";
        // Records in the shared SdkCore state that the notice has been displayed.
        SdkCore.getInstance().noticeShown = true;
        if (arguments != null)
        {
            currentUrl = arguments.getString("url");
        }
        LogUtils.d(String.format("Loading url: %s", currentUrl));
        webView.loadUrl(currentUrl);

    }

    @SuppressLint("AddJavascriptInterface")
    private void configureWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(webClient);
        /**设置自适应屏幕，两者合用*/
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多8M
        String appCachePath = mActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath); // 设置缓存的路径
        webSettings.setAllowFileAccess(true);   // 允许访问文件
        webSettings.setAppCacheEnabled(true);   // 允许app缓存
        // Held at 100 percent so the system font-size setting does not scale the page text.
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", mContext));
    }

    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void dismiss()
    {
        // When noticeType is 2, closing the notice always starts login. For any other value, login
        // starts only if SdkCore reports needLogin. In both cases the base dismissal runs
        // afterwards.
        if (SdkConfig.noticeType != 2 )
        {
            if (SdkCore.getInstance().needLogin)
            {
                SdkCore.getInstance().userLogin();
            }
        }
        else
        {
            SdkCore.getInstance().userLogin();
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button is registered with this listener, in setUiBeforeShow.
        if(v.getId() == backButton.getId())
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView()
    {
        View inflate = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_notice", mContext), null);
        backButton = inflate.findViewById(ResourcesUtils.getID("tr_fl_back_iv", mContext));
        webView = inflate.findViewById(ResourcesUtils.getID("tr_web", mContext));
        progressBar = inflate.findViewById(ResourcesUtils.getID("tr_fl_progress", mContext));

        return inflate;
    }

    @Override
    public void setUiBeforeShow()
    {
        backButton.setOnClickListener(this);
        loadPage();
    }

    @Override
    public void show()
    {
        super.show();

        // The size is set after super.show, once the window exists, as fractions of the screen.
        // Landscape uses 70 percent of the width and 80 percent of the height. Portrait uses 80
        // and 50 percent, so a 1080 by 1920 portrait screen gives an 864 by 960 dialog.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        // 获取Dialog的窗口属性
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

        if (Configuration.ORIENTATION_PORTRAIT != orientation)
        {
            lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE);
            lp.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE);
        }
        else
        {
            lp.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE);
            lp.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE);
        }

        getWindow().setAttributes(lp);
    }
}
