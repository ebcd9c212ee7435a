/*
 * Serves two flows on one screen: creating a new account, or binding an account and password to an
 * account passed in the arguments. initView picks the mode from the ACCOUNT_KEY argument, shows
 * the repeat-password row and the bind label only when binding, and sets the starting state of the
 * toggles. The register button checks the input and the agreement flag, calls notifyLoginSuccess,
 * then asks the LoginPresenter to register or to call loginWithCode. The register and bind result
 * callbacks each call notifyPayStart before showing their outcome.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.LoginContract.LoginView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.LoginPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

public class RegisterFragment extends BaseFragment implements LoginView{
    /**
     * An account under ACCOUNT_KEY switches the screen into bind mode. The value under NAME_KEY is
     * passed through unchanged to loginWithCode.
     */
    public static String ACCOUNT_KEY = "account";
    public static String NAME_KEY = "name";

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private ImageView passwordToggle;
    private ImageView agreeCheckView;
    private ImageView confirmPasswordToggle;
    private LinearLayout repeatPasswordLayout;
    private Button registerButton;
    private TextView agreementView;

    private LoginPresenter presenter;

    /**
     * These flags mirror the toggles. initView sets their starting values, and onClick flips each
     * one together with its icon.
     */
    private boolean passwordVisible;
    private boolean confirmPasswordVisible;
    private boolean agreed;

    /**
     * Copied from the arguments in initView, and both default to an empty string when their keys
     * are missing.
     */
    private String boundAccount;
    private String boundName;

    /**
     * Opened by WebFragment in normal mode when the agreement text is tapped.
     */
    private String agreementUrl = "file:///android_asset/userAgree.html";

    /**
     * Chosen once in initView and read on each register click to pick between register and
     * loginWithCode.
     */
    private boolean isBinding = false;


    /**
     * A null bundle gives register mode, because initView treats missing arguments as a plain
     * registration.
     */
    public static RegisterFragment newInstance(Bundle bundle) {
        RegisterFragment fragment = new RegisterFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Must run after the views are found, since it writes the toggle icon, the repeat row and the
     * button label. It calls notifyLoginFailed before anything else.
     */
    private void initView() {
        notifyLoginFailed();

        // The screen starts with the password shown, the agreement accepted and the confirm field
        // masked, as the layout has it.
        passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", getActivity()));
        passwordVisible = true;
        confirmPasswordVisible = false;
        agreed = true;

        Bundle bundle = getArguments();
        if (bundle == null){
            // 注册
            isBinding = false;
            repeatPasswordLayout.setVisibility(View.GONE);
        }else {

            // For example, arguments that hold only NAME_KEY give an empty boundAccount, so the
            // screen stays in register mode and the name is never sent.
            boundAccount = bundle.getString(ACCOUNT_KEY,"");
            boundName = bundle.getString(NAME_KEY,"");

            //如果账号不存在，则为注册，存在为绑定
            if (boundAccount !=null && !TextUtils.isEmpty(boundAccount)){
                isBinding = true;
                repeatPasswordLayout.setVisibility(View.VISIBLE);
            }else {
                isBinding = false;
                repeatPasswordLayout.setVisibility(View.GONE);
            }

        }


        // Besides the repeat row, the button label is the only visible difference between the two
        // modes.
        if (!isBinding){
            //注册
            registerButton.setText(ResourcesUtils.getString("turing_sdk_register_now", getActivity()));
        }else {
            //绑定
            registerButton.setText(ResourcesUtils.getString("turing_sdk_bind_now", getActivity()));
        }
    }

    /**
     * Reply to the bind request. On success, the toast is shown and then the whole hosting
     * activity is finished.
     */
    @Override
    public void onCodeLoginSuccess() {
        notifyPayStart();

        showToast(ResourcesUtils.getString("turing_sdk_test_bind_success",getActivity()));
        getActivity().finish();
    }

    /**
     * On failure the screen stays open for another try, and the presenter's error text is appended
     * to the localized prefix.
     */
    @Override
    public void onCodeLoginFailed(String err) {
        notifyPayStart();
        showToast(ResourcesUtils.getString("turing_sdk_test_bind_fail",getActivity())+err);
    }

    /**
     * Finishes the activity only while still attached, then sets loginSucceeded and loggedIn.
     * loginPending is not touched here.
     */
    @Override
    public void onAccountLoginSuccess() {
        if (getActivity() != null)
            getActivity().finish();
        SdkCore.getInstance().loginSucceeded = true;
        SdkCore.getInstance().loggedIn = true;
    }

    /**
     * Shows the error text unchanged and clears loggedIn.
     */
    @Override
    public void onAccountLoginFailed(String err) {
        showToast(err);
        SdkCore.getInstance().loggedIn = false;
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * After a successful registration the activity is finished, and the new credentials go
     * straight to loginWithAccount, so the user does not have to type them again.
     */
    @Override
    public void onRegisterSuccess(String account,String password) {
        notifyPayStart();

        showToast(ResourcesUtils.getString("turing_sdk_text_register_success", getActivity()));

        getActivity().finish();
        presenter.loginWithAccount(account,password);



    }

    @Override
    public void onRegisterFailed(String errorMsg) {
        notifyPayStart();
        showToast(ResourcesUtils.getString("turing_sdk_text_register_fail", getActivity()) + errorMsg);
    }

    @Override
    public void onClick(View v) {
        // The account and password are required; the repeat password is read every time but is
        // passed on only in bind mode.
        if (v.getId() == registerButton.getId()) {

            String account = accountEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String repeatPassword = confirmPasswordEdit.getText().toString();

            // The empty-field check comes before the agreement check, so its tip is shown when
            // both apply.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                showToastResId(ResourcesUtils.getStringID("turing_sdk_input_error_tip", getActivity()));
            }
            else if (!agreed) {
                showToastResId(ResourcesUtils.getStringID("turing_sdk_agree_the_agreement", getActivity()));
            }else {
                // notifyLoginSuccess runs before either request, and each result callback of those
                // requests calls notifyPayStart.
                notifyLoginSuccess();
                if (!isBinding){
                    //直接注册
                    presenter.register(account, password);
                }else {
                    //绑定
                    presenter.loginWithCode(boundAccount,account, password,repeatPassword,boundName);
                }

            }

        } else if (v.getId() == passwordToggle.getId()) {
            // Each eye toggle flips its own flag, icon and transformation, so the two password
            // fields are shown or masked independently.
            if (!passwordVisible) {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", getActivity()));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = true;
            } else {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", getActivity()));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = false;
            }
        } else if (v.getId() == confirmPasswordToggle.getId()) {
            if (!confirmPasswordVisible) {
                confirmPasswordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", getActivity()));
                confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPasswordVisible = true;
            } else {
                confirmPasswordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", getActivity()));
                confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPasswordVisible = false;
            }
        } else if (v.getId() == agreeCheckView.getId()) {
            // Unchecking blocks the register button until the box is checked again.
            if (!agreed) {
                agreeCheckView.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_checked", getActivity()));
                agreed = true;
            } else {
                agreeCheckView.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_btn_unchecked", getActivity()));
                agreed = false;
            }
        } else if (v.getId() == agreementView.getId()) {
            // 打开用户协议
            Bundle bundle = new Bundle();
            // WebFragment reads the page type and the URL from these two keys.
            bundle.putInt(WebFragment.TYPE_KEY, WebFragment.TYPE_NORMAL);
            bundle.putString(WebFragment.URL_KEY, agreementUrl);
            navigateTo(WebFragment.newInstance(bundle));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the presenter exists before onCreateView wires the clicks.
        setPresenter(new LoginPresenterImpl(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_register", getActivity()), null);
        accountEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_account_et", getActivity()));
        passwordEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_password_et", getActivity()));
        passwordToggle = contentView.findViewById(ResourcesUtils.getID("tr_password_display", getActivity()));
        registerButton = contentView.findViewById(ResourcesUtils.getID("tr_register_btn", getActivity()));
        agreeCheckView = contentView.findViewById(ResourcesUtils.getID("tr_check_iv", getActivity()));
        agreementView = contentView.findViewById(ResourcesUtils.getID("tr_agreement_tv", getActivity()));
        repeatPasswordLayout = contentView.findViewById(ResourcesUtils.getID("tr_repeat_password_ll", getActivity()));
        confirmPasswordEdit = contentView.findViewById(ResourcesUtils.getID("tr_confirm_password_et", getActivity()));
        confirmPasswordToggle = contentView.findViewById(ResourcesUtils.getID("tr_password_display2", getActivity()));

        // Five views share this fragment as their listener. The text fields have no listener and
        // are read only on a register click.
        passwordToggle.setOnClickListener(this);
        confirmPasswordToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeCheckView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        // Runs last, once every view it writes to has been found.
        initView();
        return contentView;
    }
}
