/*
 * Hosts the SDK's floating account and pay window: reads the requested function type from the
 * launch intent, sizes the window to a fraction of the screen, then picks and shows the first
 * fragment for that type. Fragments report progress back through callbacks (onLoginSuccess,
 * onPayStart, onPayEnd, onLoginFailed, onLogout, onExit), which toggle the progress bar, the back
 * arrow and the loading dialog. Closing happens in three places: when the last fragment is popped,
 * when back is pressed on a fragment that cannot pop, and on any configuration change delivered
 * here. Both of the first two paths tell SdkCore the window closed, but only while notifyOnClose
 * is set.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.base.BaseActivity;
import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.LoadingDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindTypeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ChangePasswordFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ComeBackFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.LoginFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.UserInfoFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WebFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WelcomeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class TRFloatWindowActivity extends BaseActivity {

    private static String LOG_TAG = "sam SecondActivity: ";
    /**
     * Null when the intent lacks the extra; showFragment and initViews both treat null like any
     * unmatched type.
     */
    private TRFunctionViewType functionType;
    /**
     * Taken once in onCreate and used only to choose the window size ratios.
     */
    private int orientation;
    private ImageView backImageView;
    private FrameLayout fragmentContainer;
    /**
     * Private and assigned only in showFragment, so it always holds the first fragment shown,
     * which onClick and onKeyDown use as the back-stack entry point.
     */
    private BaseFragment currentFragment;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Maps functionType to its first fragment; Login, null and any unlisted type fall through to
     * LoginFragment.
     */
    private void showFragment() {


        if (TRFunctionViewType.TRFunctionTypeWelcome == functionType) {
            currentFragment = WelcomeFragment.newInstance(null);
        } else if (TRFunctionViewType.TRFunctionTypeUserInfo == functionType) {
            currentFragment = UserInfoFragment.newInstance(new Bundle());
        } else if (TRFunctionViewType.TRFunctionTypePassWord == functionType) {
            currentFragment = ChangePasswordFragment.newInstance(null);
        } else if (TRFunctionViewType.TRFunctionTypeChooseBindType == functionType) {
            currentFragment = BindTypeFragment.newInstance(null);
        } else if (TRFunctionViewType.TRFunctionTypeSwitchAccount == functionType) {
            currentFragment = LoginFragment.newInstance(null);
        } else if (TRFunctionViewType.TRFunctionTypePay == functionType) {
            // The pay page is a web page built from three intent extras; the "order" extra is
            // stored under ORDER_KEY.
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            String uid = intent.getStringExtra("uid");
            String order = intent.getStringExtra("order");
            Bundle data = new Bundle();
            data.putInt(WebFragment.TYPE_KEY, WebFragment.TYPE_ORDER);
            data.putString(WebFragment.URL_KEY, url);
            data.putString(WebFragment.ORDER_KEY, order);
            data.putString(WebFragment.UID_KEY, uid);
            currentFragment = WebFragment.newInstance(data);
        } else if (TRFunctionViewType.TRFunctionTypeFans == functionType) {
            Bundle data = new Bundle();
            data.putInt(WebFragment.TYPE_KEY, WebFragment.TYPE_NORMAL);
            data.putString(WebFragment.URL_KEY, SdkConfig.FANS_URL);
            currentFragment = WebFragment.newInstance(data);
        } else if (TRFunctionViewType.TRFunctionTypeComeback == functionType) {
            // login_type defaults to 1 when never stored; only the value 3 selects bind mode, so 1
            // or 2 both give TYPE_SWITCH.
            int type = SdkCore.getInstance().preferences.getInt("login_type", 1);
            Bundle data = new Bundle();
            if (type != 3) {
                data.putInt(ComeBackFragment.KEY_TYPE, ComeBackFragment.TYPE_SWITCH);
            } else {
                data.putInt(ComeBackFragment.KEY_TYPE, ComeBackFragment.TYPE_BIND);
            }
            currentFragment = ComeBackFragment.newInstance(data);
        } else {
            currentFragment = LoginFragment.newInstance(null);
        }

        navigateTo(currentFragment);
    }

    private void initViews() {
        backImageView = findViewById(ResourcesUtils.getID("tr_fl_back_iv", this));
        fragmentContainer = findViewById(ResourcesUtils.getID("tr_fl_fw_contain", this));
        progressBar = findViewById(ResourcesUtils.getID("tr_fl_progress", this));
        backImageView.setOnClickListener(this);
        // A null functionType is not equal to Login, so the back arrow is shown in that case too.
        if (functionType != TRFunctionViewType.TRFunctionTypeLogin) {
            backImageView.setVisibility(View.VISIBLE);
        } else {
            backImageView.setVisibility(View.GONE);
        }
        // setTranslationZ only exists from API 21; raising Z keeps the progress bar drawn above
        // sibling views that have elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setTranslationZ(1);
        }
        // Created here but not shown; onLogout shows it and onExit dismisses it.
        loadingDialog = new LoadingDialog(this, ResourcesUtils.getStyleID("turing_sdk_loading_dialog_theme", this));
    }

    @Override
    public void showMessage(String str) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(str);
        }
    }

    @Override
    public void onLastFragmentPopped() {
        super.onLastFragmentPopped();
        // Finishes before notifying, so the close callback runs while this activity is already
        // finishing.
        finish();
        if (SdkCore.getInstance().notifyOnClose) {
            SdkCore.getInstance().onWindowClosed();
        }

    }

    @Override
    public void onPayEnd() {
        //隐藏返回键
        backImageView.setVisibility(View.GONE);

    }

    @Override
    public void onLoginFailed() {
        //显示返回键
        backImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPayStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLogout() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onExit() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to TLCallbackManager; they are only logged when it returns false,
        // meaning nobody consumed them.
        if (!TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            LogUtils.d(LOG_TAG + ",onActivityResult -->" +
                    "requestCode :" + requestCode + " ," +
                    "resultCode :" + resultCode + ", DATA :" + data);

        }

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener, so every click pops the current fragment's
        // stack.
        currentFragment.popBackStack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d("TRFloatWindowActivity --> onConfigurationChanged:" + newConfig.orientation);
        // The window size is computed once in onCreate and would not follow a rotation, so the
        // window is closed instead.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_flow_view_type")) {
            // Read before setContentView because initViews and showFragment below both depend on
            // it.
            functionType = (TRFunctionViewType) intent.getSerializableExtra("extra_flow_view_type");
        }
        setContentView(ResourcesUtils.getLayoutID("turing_sdk_float_window_base_activity", this));
        // The inherited containerId must be set before showFragment calls navigateTo.
        containerId = ResourcesUtils.getID("tr_fl_fw_contain", this);
        orientation = getResources().getConfiguration().orientation;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Landscape, or any non-portrait value, uses 70% × 80%; portrait uses 80% × 50%. For
            // example, 1080×1920 portrait gives 864×960, and 1920×1080 landscape gives 1344×864.
            if (Configuration.ORIENTATION_PORTRAIT != orientation) {
                lp.width = (int) (dm.widthPixels * SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE);
                lp.height = (int) (dm.heightPixels * SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE);
            } else {
                lp.width = (int) (dm.widthPixels * SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE);
                lp.height = (int) (dm.heightPixels * SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE);
            }

            //居中
            lp.gravity = Gravity.CENTER;
            //设置弹出和隐藏动画
            lp.windowAnimations = ResourcesUtils.getStyleID("turing_sdk_anim_in_from_right", this);
            getWindow().setAttributes(lp);
        }

        // Views must exist before showFragment, because fragment callbacks may touch the progress
        // bar or back arrow.
        initViews();
        showFragment();
        LogUtils.d(LOG_TAG + "onCreate() hasCode -->" + this.hashCode());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(LOG_TAG + "onDestroy() hasCode -->" + this.hashCode());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(LOG_TAG + "onDetachedFromWindow()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the fragment can pop, back is passed to the default handling only when
            // allowBackKey is set; otherwise returning false without calling super ignores it.
            if (currentFragment.canPopBackStack()) {
                if (SdkCore.getInstance().allowBackKey) {
                    return super.onKeyDown(keyCode, event);
                }
                return false;
            } else {
                // Nothing is left to pop. On LoginFragment the window cannot be dismissed with back;
                // any other fragment finishes the window and sends the close notice.
                if (!(currentFragment instanceof LoginFragment)) {
                    if (SdkCore.getInstance().notifyOnClose) {
                        SdkCore.getInstance().onWindowClosed();
                    }
                    finish();
                    return super.onKeyDown(keyCode, event);
                }
                return false;
            }

        }
        // Keys other than back get the default Activity handling.
        LogUtils.d(LOG_TAG + "onKeyDown -->" + super.onKeyDown(keyCode, event));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(LOG_TAG + "onNewIntent()");
    }

    /**
     * This and the remaining lifecycle overrides only log and delegate to super.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(LOG_TAG + "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d(LOG_TAG + "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(LOG_TAG + "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(LOG_TAG + "onStart()");
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(LOG_TAG + "onStop");
    }
}
