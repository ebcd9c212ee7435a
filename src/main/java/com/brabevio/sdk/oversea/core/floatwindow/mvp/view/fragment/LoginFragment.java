/*
 * Drives the account login screen of the float window. It collects credentials, hands them to a
 * LoginPresenter and handles the presenter's replies through the LoginViewContract callbacks.
 * onCreate creates the presenter before onCreateView builds the views, wires every clickable view
 * to onClick and calls refreshViews to restore the password mask, the Facebook row and the last
 * saved account. A login click calls notifyLogout and shows a progress message before calling the
 * presenter. onLoginSuccess and onLoginFailed then update the shared login flags on SdkCore, and
 * onLoginSuccess picks the next screen by login type.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.content.Intent;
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

import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.accountlist.AccountListPopup;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginPresenterContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.login.LoginViewContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.LoginPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment implements LoginViewContract {

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private Button loginButton;
    private TextView forgetPasswordView;
    private LinearLayout oneKeyLayout;
    private LinearLayout facebookLayout;
    private ImageView accountPullView;
    private ImageView passwordToggle;

    private LoginPresenterContract presenter;

    /**
     * Whether the password field shows plain text. refreshViews applies it whenever the view is
     * rebuilt, and the eye toggle in onClick flips it.
     */
    private boolean passwordVisible;
    /**
     * Reused as the arguments of each ComeBackFragment created in onLoginSuccess. Every use writes
     * the same KEY_TYPE value, so reusing it across calls does not change what is sent.
     */
    private Bundle bundle = new Bundle();


    /**
     * A null bundle leaves the fragment without arguments, and this class never reads them.
     */
    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        LogUtils.d("jay TRLoginFragment newInstance -->" + fragment.hashCode());
        return fragment;
    }

    /**
     * Restores state that does not live in the widgets. The eye icon and transformation follow
     * passwordVisible, and the Facebook row is shown only when SdkConfig.loginMode is 1. Both
     * fields are prefilled from the account saved under late_account in preferences. An empty
     * stored value, or one that AccountManager returns no user for, leaves the fields as the
     * layout has them.
     */
    private void refreshViews() {
        notifyPayEnd();
        if (!passwordVisible) {
            passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", getActivity()));
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", getActivity()));
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        if (SdkConfig.loginMode != 1)
            facebookLayout.setVisibility(View.GONE);
        else
            facebookLayout.setVisibility(View.VISIBLE);

        String lateAccount = SdkCore.getInstance().preferences.getString("late_account", "");
        if (!TextUtils.isEmpty(lateAccount)) {
            User user = AccountManager.getInstance().getUser(lateAccount);
            if (user != null) {
                accountEdit.setText(user.getAccount());
                passwordEdit.setText(user.getPwd());
            }
        }
    }

    /**
     * Opens the saved-account list anchored to the account field. Choosing an entry fills both
     * fields and closes the popup, and nothing goes to the presenter until the login button is
     * pressed.
     */
    private void showAccountPopup() {
        ArrayList<User> accountList = AccountManager.getInstance().getAccountList();
        LogUtils.d("getAccountList accountList -->" + accountList);

        // getMeasuredWidth is non-zero only after layout, which has happened here because this
        // runs from a click. The popup therefore matches the field's width.
        final AccountListPopup popup = new AccountListPopup(getActivity(),
                ResourcesUtils.getLayoutID("turing_sdk_pop_account_list", getActivity()),
                accountEdit.getMeasuredWidth(),
                200, accountList);
        popup.setOnAccountSelectListener(new AccountListPopup.OnAccountSelectListener() {
            @Override
            public void onAccountSelected(String account, String password) {
                accountEdit.setText(account);
                passwordEdit.setText(password);
                popup.close();
            }
        });
        popup.show(accountEdit);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, which runs before onCreateView, so the presenter exists by the time
        // any click reaches onClick.
        setPresenter(new LoginPresenter(getActivity(), this));
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Resources are looked up by name through ResourcesUtils, so the layout and id names here
        // must match the packaged resources exactly.
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_login", getActivity()), null);
        accountEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_account_et", getActivity()));
        passwordEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_password_et", getActivity()));
        registerButton = contentView.findViewById(ResourcesUtils.getID("tr_register", getActivity()));
        loginButton = contentView.findViewById(ResourcesUtils.getID("tr_login", getActivity()));
        forgetPasswordView = contentView.findViewById(ResourcesUtils.getID("tr_forget_password", getActivity()));
        oneKeyLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_one_key_ll", getActivity()));
        facebookLayout = contentView.findViewById(ResourcesUtils.getID("tr_login_facebook_ll", getActivity()));
        accountPullView = contentView.findViewById(ResourcesUtils.getID("tr_account_pull", getActivity()));
        passwordToggle = contentView.findViewById(ResourcesUtils.getID("tr_password_display", getActivity()));

        // All seven clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        oneKeyLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        accountPullView.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);

        // Runs last, after every view is found, since it touches the toggle, both fields and the
        // Facebook row.
        refreshViews();
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPresenter(LoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reports the failure twice: a message with the localized text, and a toast that adds the
     * presenter's msg. notifyExit is called here, just as on the type 1 and type 2 success paths.
     */
    @Override
    public void onLoginFailed(String msg) {
        LogUtils.d("jay TRLoginFragment loginFail msg-->" + msg);
        showMessage(ResourcesUtils.getString("turing_sdk_login_fail", getActivity()));
        notifyExit();
        // A failed login clears loggedIn but leaves loginSucceeded and loginPending as they
        // are.
        SdkCore.getInstance().loggedIn = false;
        showToast("\u767b\u5f55\u5931\u8d25:" + msg);

    }

    /**
     * Sets all three SdkCore login flags and stores the type under login_type before branching, so
     * they hold even for a type that matches no case. Type 1 goes to ComeBackFragment in switch
     * mode. Type 2 goes to AccountSafetyFragment when the current user has a password, and to
     * ComeBackFragment otherwise. Type 3 leaves this screen and opens a new float window activity
     * on the comeback view.
     */
    @Override
    public void onLoginSuccess(int type) {
        SdkCore.getInstance().loginSucceeded = true;
        SdkCore.getInstance().loggedIn = true;
        SdkCore.getInstance().loginPending = false;
        LogUtils.d("jay TRLoginFragment loginSuccess type-->" + type);
        SdkCore.getInstance().preferences.put("login_type", type);
        switch (type) {
            case 1:
                showMessage(ResourcesUtils.getString("turing_sdk_login_success", getActivity()));
                notifyExit();
                bundle.putInt(ComeBackFragment.KEY_TYPE,ComeBackFragment.TYPE_SWITCH);
                navigateTo(ComeBackFragment.newInstance(bundle));
                break;
            case 2:
                showMessage(ResourcesUtils.getString("turing_sdk_login_success", getActivity()));
                notifyExit();
                // getLoginDate() is dereferenced without a check, so type 2 needs a current user
                // to be set by the time this runs.
                String pwd = AccountManager.getInstance().getLoginDate().getPwd();
                // TextUtils.isEmpty treats null and "" alike, so a user with either one takes the
                // ComeBackFragment branch.
                if (!TextUtils.isEmpty(pwd))
                    navigateTo(AccountSafetyFragment.newInstance(null));
                else {
                    bundle.putInt(ComeBackFragment.KEY_TYPE,ComeBackFragment.TYPE_SWITCH);
                    navigateTo(ComeBackFragment.newInstance(bundle));
                }

                break;
            case 3:
                handleBack();
                // The activity is started from SdkCore's activity, not from this fragment,
                // so it still works after handleBack has removed this screen.
                Intent intent = new Intent(SdkCore.getInstance().activity, TRFloatWindowActivity.class);
                // Selects the comeback view type for the new TRFloatWindowActivity.
                intent.putExtra("extra_flow_view_type", TRFunctionViewType.TRFunctionTypeComeback);
                SdkCore.getInstance().activity.startActivity(intent);
                break;
        }
    }

    /**
     * Compares ids against the stored views, so each clickable view needs a distinct id in the
     * layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == registerButton.getId()) {
            navigateTo(RegisterFragment.newInstance(null));
        } else if (v.getId() == forgetPasswordView.getId()) {
            navigateTo(ForgetPasswordFragment.newInstance(null));
        } else if (v.getId() == loginButton.getId()) {
            // Both fields must be non-empty before anything is sent. Otherwise only a tip toast is
            // shown and no login state changes.
            if (TextUtils.isEmpty(accountEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
                showToast(ResourcesUtils.getString("turing_sdk_input_error_tip", getActivity()));
            } else {
                // notifyLogout and the progress message come before the presenter call, so both
                // are in place before any reply can reach the callbacks.
                notifyLogout();
                showMessage(ResourcesUtils.getString("turing_sdk_login_ing", getActivity()));
                String account = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                presenter.loginWithAccount(account, password);
            }
        } else if (v.getId() == oneKeyLayout.getId()) {
            notifyLogout();
            showMessage(ResourcesUtils.getString("turing_sdk_login_ing", getActivity()));
            presenter.loginWithOneKey(getActivity());
        } else if (v.getId() == facebookLayout.getId()) {
            // The Facebook path skips the notifyLogout call and the progress message that the
            // account and one-key paths show.
            presenter.loginWithFacebook(getActivity());
        } else if (v.getId() == passwordToggle.getId()) {
            // Flips passwordVisible together with the icon and transformation, so refreshViews can
            // restore the same state when the view is rebuilt.
            if (!passwordVisible) {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_open_eye", getActivity()));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = true;
            } else {
                passwordToggle.setImageDrawable(ResourcesUtils.getDrawable("turing_sdk_icon_close_eye", getActivity()));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisible = false;
            }
        } else if (v.getId() == accountPullView.getId()) {
            showAccountPopup();
        }
    }
}
