/*
 * A dialog that either registers a new account or binds an existing one. The mode depends on
 * whether the constructor Bundle carries a non-empty account under accountKey. initState runs on
 * view creation and again before each show; it resets the toggles and picks the mode, the button
 * label and whether the confirm-password row is visible. A tap on the main button checks the
 * inputs and hands them to the LoginPresenterImpl created in onCreate, whose results come back
 * through the LoginView callbacks. A successful registration is followed by an account login, and
 * success in either mode reports to the RegisterCallback and closes the dialog.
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
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.LoginPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

/**
 * 一键注册框
 */

public class RegisterDialog extends BaseDialog<RegisterDialog> implements LoginView {
    private ImageView backIcon;
    private EditText accountInput;
    private EditText passwordInput;

    private ImageView passwordToggle;
    private Button registerButton;
    private ImageView agreeCheck;
    private TextView agreementText;
    /**
     * Local asset page passed to WebDialog as its "url" when the agreement text is tapped.
     */
    private String agreementUrl = "file:///android_asset/userAgree.html";
    /**
     * True when binding an existing account rather than registering; initState sets it from the
     * arguments.
     */
    private boolean bindMode = false;



    private LoginPresenter presenter;
    /**
     * Called without a null check on success, so setCallback must be used before a registration or
     * bind can complete.
     */
    private RegisterCallback callback;
    private boolean passwordVisible;
    private boolean agreed;
    private LinearLayout confirmPasswordLayout;
    private EditText confirmPasswordInput;
    private ImageView confirmToggle;
    private boolean confirmPasswordVisible;
    /**
     * Account and name taken from the arguments Bundle and forwarded unchanged to loginWithCode in
     * bind mode.
     */
    private String originalAccount;
    private String originalName;
    private ProgressBar progressBar;
    public static String accountKey = "account";
    public static String nameKey = "name";

    /**
     * Null when the one-argument constructor is used, which always leads to register mode.
     */
    private Bundle arguments;


    public RegisterDialog(Context context) {
        super(context);
    }

    public RegisterDialog(Context context, Bundle args) {
        super(context);
        arguments = args;
    }

    private void initState() {

        // Starts with the open-eye icon and passwordVisible true; only the icon is set here, and
        // the field's transformation is left as it is.
        passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", mContext));
        passwordVisible = true;
        confirmPasswordVisible = false;
        // The agreement starts accepted, so a submit is allowed until the user unticks the box.
        agreed = true;
        if(arguments == null){
            bindMode = false;
            confirmPasswordLayout.setVisibility(View.GONE);
        }
        else {
            // Missing keys default to empty strings, and an empty account falls back to register
            // mode; a Bundle with only nameKey set still registers.
            originalAccount = arguments.getString(accountKey, "");
            originalName = arguments.getString(nameKey, "");
            if (!TextUtils.isEmpty(originalAccount)) {
                bindMode = true;
                confirmPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                bindMode = false;
                confirmPasswordLayout.setVisibility(View.GONE);
            }
        }
        if(!bindMode){
            registerButton.setText(ResourcesUtils.getString("turing_sdk_register_now", mContext));
        }
        else{
            registerButton.setText(ResourcesUtils.getString("turing_sdk_bind_now", mContext));
        }

    }

    @Override
    public View onCreateView() {

        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_register", mContext), null);
        backIcon = view.findViewById(ResourcesUtils.getID("tr_fl_back_iv", mContext));
        accountInput = view.findViewById(ResourcesUtils.getID("tr_input_account_et", mContext));
        passwordInput = view.findViewById(ResourcesUtils.getID("tr_input_password_et", mContext));

        passwordToggle = view.findViewById(ResourcesUtils.getID("tr_password_display", mContext));
        registerButton = view.findViewById(ResourcesUtils.getID("tr_register_btn", mContext));
        agreeCheck = view.findViewById(ResourcesUtils.getID("tr_check_iv", mContext));
        agreementText = view.findViewById(ResourcesUtils.getID("tr_agreement_tv", mContext));
        confirmPasswordLayout = view.findViewById(ResourcesUtils.getID("tr_repeat_password_ll", mContext));
        confirmPasswordInput = view.findViewById(ResourcesUtils.getID("tr_confirm_password_et", mContext));
        confirmToggle = view.findViewById(ResourcesUtils.getID("tr_password_display2", mContext));
        passwordToggle.setOnClickListener(this);
        confirmToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        progressBar = view.findViewById(ResourcesUtils.getID("tr_fl_progress", mContext));
        initState();
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Re-run before every show, so a reused dialog returns to its starting toggles and mode.
        initState();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onCodeLoginSuccess() {
        // Result of the bind request sent through loginWithCode; the dialog reports success and
        // closes without a separate account login.
        hideLoading();
        showShortToast(ResourcesUtils.getString("turing_sdk_test_bind_success", mContext));
        callback.onSuccess();
        dismiss();
    }

    public interface RegisterCallback {
        void onSuccess();
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRegisterFailed(String msg) {
        hideLoading();
        showShortToast(ResourcesUtils.getString("turing_sdk_text_register_fail", mContext) + msg);
    }

    @Override
    public void onRegisterSuccess(String account, String password) {
        showShortToast( ResourcesUtils.getString("turing_sdk_text_register_success", mContext));
        // The loading bar stays visible while the new credentials are logged in at once; the
        // outcome arrives in onAccountLoginSuccess or onAccountLoginFailed.
        presenter.loginWithAccount(account, password);
    }


    @Override
    public void onCodeLoginFailed(String msg) {
        hideLoading();
        showShortToast(ResourcesUtils.getString("turing_sdk_test_bind_fail", mContext) + msg);
    }

    @Override
    public void onAccountLoginSuccess() {
        hideLoading();
        // The register path ends here: SdkCore is marked both bound and logged in before the
        // callback runs.
        SdkCore.getInstance().accountBound = true;
        SdkCore.getInstance().loggedIn = true;
        callback.onSuccess();
        dismiss();
    }

    @Override
    public void onAccountLoginFailed(String msg) {
        hideLoading();
        showShortToast(msg);
        // A failed login after registration leaves the SDK marked as logged out, and the dialog
        // stays open for another try.
        SdkCore.getInstance().loggedIn = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside are ignored, so the dialog closes only through the back icon or on success.
        this.setCanceledOnTouchOutside(false);
        // Every presenter call in this class comes from a click or a presenter result after
        // onCreate, so the presenter is set before first use.
        setPresenter(new LoginPresenterImpl(mActivity, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == registerButton.getId()) {
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            String passwordConfirm = confirmPasswordInput.getText().toString();
            // Only emptiness is checked here; the confirm password is read in both modes but is
            // not compared here, and it is sent on only in bind mode.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                showShortToast(ResourcesUtils.getString("turing_sdk_input_error_tip", mContext));
            } else if (!agreed) {
                showShortToast(ResourcesUtils.getString("turing_sdk_agree_the_agreement", mContext));
            } else {
                showLoading();
                // Register mode sends only the typed pair; bind mode also sends the original
                // account, the original name and the confirmation.
                if(!bindMode) {
                    presenter.register(account, password);
                }
                else{
                    presenter.loginWithCode(originalAccount, account, password, passwordConfirm, originalName);
                }
            }
        } else if (v.getId() == passwordToggle.getId()) {
            // Each tap flips the state: when visible, the field switches to the closed-eye icon
            // and masked text, and the next tap reverses it.
            if (!passwordVisible) {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", mContext));
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = true;
            } else {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", mContext));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = false;
            }
        } else if (v.getId() == confirmToggle.getId()) {
            // Same flip for the confirmation field, tracked separately; it starts from false, so
            // the first tap reveals the text.
            if (!confirmPasswordVisible) {
                confirmToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", mContext));
                confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPasswordVisible = true;
            } else {
                confirmToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", mContext));
                confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPasswordVisible = false;
            }
        } else if (v.getId() == agreeCheck.getId()) {
            // Toggles acceptance and its checkbox image; while unticked, the register button only
            // shows a reminder toast.
            if (!agreed) {
                agreeCheck.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", mContext));
                agreed = true;
            } else {
                agreeCheck.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", mContext));
                agreed = false;
            }
        } else if (v.getId() == agreementText.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", agreementUrl);
            // A new WebDialog is built on each tap and given the asset page under "url".
            WebDialog webDialog = new WebDialog(mContext, bundle);
            webDialog.show();
        } else if (v.getId() == backIcon.getId()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();

        int orientation = mActivity.getResources().getConfiguration().orientation;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Orientations other than portrait take the landscape fractions of screen width and
        // height, truncated to whole pixels.
        if (Configuration.ORIENTATION_PORTRAIT != orientation) {
            lp.width = (int) (SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE * ScreenUtils.getScreenWidth(mContext));
            lp.height = (int) (SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE * ScreenUtils.getScreenHeight(mContext));
        } else {
            lp.width = (int) (SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE * ScreenUtils.getScreenWidth(mContext));
            lp.height = (int) (SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE * ScreenUtils.getScreenHeight(mContext));
        }

        getWindow().setAttributes(lp);
    }
}
