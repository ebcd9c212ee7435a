/*
 * Login form that fills the account and password from the last saved account. Account-password,
 * one-key and Facebook logins are handed to a LoginPresenter that onCreate creates. The presenter
 * answers through onLoginSuccess or onLoginFailed. Success updates the SdkCore login flags, stores
 * the login type, puts a come-back type into resultData, closes the dialog and passes the type and
 * Bundle to LoginCallback. Failure also goes to the callback, so setCallback must be called before
 * any result arrives. The register button opens RegisterDialog, and the pull arrow opens an
 * AccountListPopup that fills both fields.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.LoadingDialog;
import com.brabevio.sdk.oversea.core.floatwindow.accountlist.AccountListPopup;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginPresenterContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginViewContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.LoginPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ComeBackFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class LoginDialog extends BaseDialog<LoginDialog> implements LoginViewContract {

    /**
     * Assigned in onCreate. The login clicks call it, so it must be set before the view is used.
     */
    private LoginPresenterContract presenter;

    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private Button loginButton;
    private TextView forgetPasswordText;
    private LinearLayout oneKeyLayout;
    private LinearLayout facebookLayout;

    // 展示账号列表的弹出界面
    private ImageView accountPull;

    // 密码明文显示与密文显示的切换
    private ImageView passwordToggle;
    /**
     * False by default, so the password starts masked. setupView and the toggle keep the eye icon
     * and the transformation method in step with this value.
     */
    private boolean passwordVisible;
    private LoginCallback callback;
    /**
     * One Bundle is reused across successes. A case that writes no KEY_TYPE leaves any value from
     * an earlier success in place.
     */
    private Bundle resultData = new Bundle();
    /**
     * Created in onCreateView. showLoading and hideLoading skip it while it is null.
     */
    private LoadingDialog loadingDialog;
    private ProgressBar progressBar;

    public LoginDialog(Context context) {
        super(context);
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        oneKeyLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        accountPull.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);

        // Applies the current visibility state, which can differ from the default if the view is
        // set up again.
        if (!passwordVisible) {
            passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", mContext));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", mContext));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Facebook login is offered only when loginMode equals 1.
        if (SdkConfig.loginMode != 1) {
            facebookLayout.setVisibility(View.GONE);
        } else {
            facebookLayout.setVisibility(View.VISIBLE);
        }
        // 获取上一次用户登录账号密码，显示在界面上
        String userId = SdkCore.getInstance().preferences.getString("late_account", "");
        // An empty id, which is the default when nothing is saved, skips the lookup. An id with no
        // stored User leaves both fields blank.
        if (!TextUtils.isEmpty(userId)) {
            User user = AccountManager.getInstance().getUser(userId);
            if (user != null) {
                accountInput.setText(user.getAccount());
                passwordInput.setText(user.getPwd());
            }
        }
    }

    public void setPresenter(LoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginFailed(String msg) {
        // Clears the SdkCore loggedIn flag, removes both progress indicators, shows a toast and
        // forwards the message. The callback must not be null here.
        progressBar.setVisibility(View.GONE);
        SdkCore.getInstance().loggedIn = false;
        hideLoading(msg);
        showShortToast("登录失败:" + msg);
        callback.onFailure(msg);
    }

    @Override
    public void onLoginSuccess(int loginType) {
        // These flags are set before any UI work, so SdkCore already reports a finished login when
        // the callback runs.
        SdkCore.getInstance().loginSucceeded = true;
        SdkCore.getInstance().loggedIn = true;
        SdkCore.getInstance().loginPending = false;
        LogUtils.d("sam TRLoginFragment loginSuccess type-->" + loginType);
        // Stored before the switch below can rewrite the type. A type-2 login with a saved
        // password is therefore saved as 2 but reported to the callback as 4.
        SdkCore.getInstance().preferences.put("login_type", loginType);
        progressBar.setVisibility(View.GONE);
        // For type 1, and for type 2 without a saved password, the code stores TYPE_SWITCH. Type 2
        // with a non-empty password becomes type 4 and writes no key. Type 3 stores TYPE_BIND
        // without hiding the loading dialog here. Any other type adds nothing.
        switch (loginType) {
            case 1:
                hideLoading(ResourcesUtils.getString("turing_sdk_login_success", mContext));
                resultData.putInt(ComeBackFragment.KEY_TYPE, ComeBackFragment.TYPE_SWITCH);
                break;
            case 2:
                hideLoading(ResourcesUtils.getString("turing_sdk_login_success", mContext));
                if (!TextUtils.isEmpty(AccountManager.getInstance().getLoginDate().getPwd())) {
                    loginType = 4;
                } else {
                    resultData.putInt(ComeBackFragment.KEY_TYPE, ComeBackFragment.TYPE_SWITCH);
                }
                break;
            case 3:
                resultData.putInt(ComeBackFragment.KEY_TYPE, ComeBackFragment.TYPE_BIND);
                break;
        }
        // SdkCore is notified first, then the dialog closes, and the callback runs last.
        SdkCore.getInstance().onDialogDismissed();
        this.dismiss();
        callback.onSuccess(loginType, resultData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == registerButton.getId()) {
            // Registration opened from here carries no prefill Bundle. On success it closes this
            // login dialog and notifies SdkCore.
            RegisterDialog registerDialog = new RegisterDialog(mContext);
            registerDialog.setCallback(new RegisterDialog.RegisterCallback() {
                @Override
                public void onSuccess() {
                    dismiss();
                    SdkCore.getInstance().onDialogDismissed();
                }
            });
            registerDialog.show();
        } else if (v.getId() == forgetPasswordText.getId()) {
            // 忘记密码暂不处理
        } else if (v.getId() == loginButton.getId()) {
            // Both fields must be non-empty. Otherwise a toast appears and no loading dialog or
            // request starts.
            if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                showShortToast(ResourcesUtils.getString("turing_sdk_input_error_tip", mContext));
                return;
            }
            showLoading(ResourcesUtils.getString("turing_sdk_login_ing", mContext));
            String userName = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            presenter.loginWithAccount(userName, password);
        } else if (v.getId() == oneKeyLayout.getId()) {
            // One-key login shows the loading dialog, while the Facebook branch below starts
            // without it.
            showLoading(ResourcesUtils.getString("turing_sdk_login_ing", mContext));
            presenter.loginWithOneKey(mActivity);
        } else if (v.getId() == facebookLayout.getId()) {
            presenter.loginWithFacebook(mActivity);
        } else if (v.getId() == passwordToggle.getId()) {
            // Flips the state and updates the icon and the masking together, so the three stay
            // consistent.
            if (!passwordVisible) {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", mContext));
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = true;
            } else {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", mContext));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = false;
            }
        } else if (v.getId() == accountPull.getId()) {
            showAccountList();
        }
    }
    // 账号弹出框

    /**
     * 弹出账号列表，显示所有已登录过的账号
     */
    private void showAccountList() {
        // The raw list goes to the popup sized to the account field's measured width, which is 0
        // if the field has not been laid out, with a fixed 200 as the height argument.
        ArrayList accountList = AccountManager.getInstance().getAccountList();
        LogUtils.d("getAccountList accountList -->" + accountList);
        final AccountListPopup accountListPopup = new AccountListPopup(mContext,
                ResourcesUtils.getLayoutID("turing_sdk_pop_account_list", mContext),
                accountInput.getMeasuredWidth(), 200, accountList);

        accountListPopup.setOnAccountSelectListener(new AccountListPopup.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(String account, String pwd) {
                // Choosing an entry fills both fields and closes the popup without logging in.
                accountInput.setText(account);
                passwordInput.setText(pwd);
                accountListPopup.close();
            }
        });
        accountListPopup.show(accountInput);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the back key cannot close the dialog. It closes only through login
        // success or registration success.
        setCancelable(false);
        setPresenter(new LoginPresenter(mActivity, this));
    }

    @Override
    public void show() {
        super.show();
        // 获取当前的手机方向
        int orientation = mActivity.getResources().getConfiguration().orientation;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sizing matches ComeBackDialog. Any orientation other than portrait uses the landscape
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

    // 生成界面
    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_login", mContext), null);
        accountInput = view.findViewById(ResourcesUtils.getID("tr_input_account_et", mContext));
        passwordInput = view.findViewById(ResourcesUtils.getID("tr_input_password_et", mContext));
        registerButton = view.findViewById(ResourcesUtils.getID("tr_register", mContext));
        loginButton = view.findViewById(ResourcesUtils.getID("tr_login", mContext));
        forgetPasswordText = view.findViewById(ResourcesUtils.getID("tr_forget_password", mContext));
        oneKeyLayout = view.findViewById(ResourcesUtils.getID("tr_login_one_key_ll", mContext));
        facebookLayout = view.findViewById(ResourcesUtils.getID("tr_login_facebook_ll", mContext));
        accountPull = view.findViewById(ResourcesUtils.getID("tr_account_pull", mContext));
        passwordToggle = view.findViewById(ResourcesUtils.getID("tr_password_display", mContext));
        progressBar = view.findViewById(ResourcesUtils.getID("tr_fl_progress", mContext));

        // Built here, next to the views, so it exists before setupView or any click can call
        // showLoading.
        loadingDialog = new LoadingDialog(mContext,
                ResourcesUtils.getStyleID("turing_sdk_loading_dialog_theme", mContext));

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // setupView reads the views found in onCreateView, so this must run after it.
        setupView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示进度对话框
     */
    private void showLoading(String msg) {
        // Does nothing while the dialog is already showing, so a second call keeps the first
        // message. The message is set after show.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * 取消进度对话框
     */
    private void hideLoading(String msg) {
        // Dismisses only when the dialog is showing, so calling it twice or before any show is
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 登录界面的回调
     */
    public interface LoginCallback {
        /**
         * loginType may be the rewritten value 4. resultData is the dialog's shared Bundle.
         */
        void onSuccess(int loginType, Bundle resultData);

        void onFailure(String msg);
    }

}
