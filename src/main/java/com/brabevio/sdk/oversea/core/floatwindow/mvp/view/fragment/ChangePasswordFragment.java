/*
 * Change-password form with old, new and repeat fields. onClick checks locally that all three are
 * non-empty and that new equals repeat, then passes the current account and the three values to
 * the presenter. On success it shows a toast and pops back to the previous screen; on error it
 * shows the message and stays. notifyLoginSuccess is called before the request and notifyPayStart
 * in both result callbacks, so the two bracket each request.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ChangePasswordContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.ChangePasswordPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;

public class ChangePasswordFragment extends BaseFragment implements ChangePasswordContract.ChangePasswordView {

    private EditText oldPasswordInput, newPasswordInput, repeatPasswordInput;
    private Button confirmButton;

    private ChangePasswordContract.ChangePasswordPresenter presenter;

    public static ChangePasswordFragment newInstance(Bundle data) {

        ChangePasswordFragment fragment = new ChangePasswordFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }


    /**
     * Exact, case-sensitive String.equals with no trimming, so "abc" and "abc " count as
     * different.
     */
    private boolean isSamePassword(String password, String repeat) {

        boolean same = true;
        if (!password.equals(repeat)) {
            same = false;
        }
        return same;
    }

    @Override
    public void onChangePasswordSuccess() {
        // Pops back after the toast, so this screen is left only on success.
        notifyPayStart();
        String text = ResourcesUtils.getString("turing_sdk_change_success", getActivity());
        showToast(text);
        popBackStack();
    }

    public void setPresenter(@NonNull ChangePasswordContract.ChangePasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChangePasswordFailed(String errorMsg) {
        notifyPayStart();
        showToast(errorMsg);
    }

    @Override
    public void onClick(View v) {
        // Read before validation; the presenter call below uses its account.
        LoginDate user = AccountManager.getInstance().getLoginDate();
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();
        // Emptiness is checked first. For example, old="x", new="a", repeat="" gives the not-null
        // toast, never the mismatch toast.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword)) {
            String text = ResourcesUtils.getString("turing_sdk_password_not_null", getActivity());
            showToast(text);
        } else {
            if (!isSamePassword(newPassword, repeatPassword)) {
                String text = ResourcesUtils.getString("turing_sdk_password_not_same", getActivity());
                showToast(text);
            } else {
                notifyLoginSuccess();
                // The repeat value is also sent, even though it already matched locally.
                presenter.changePassword(user.getAccount(),
                        oldPasswordInput.getText().toString(),
                        newPasswordInput.getText().toString(),
                        repeatPasswordInput.getText().toString());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, ahead of onCreateView, so the presenter exists before the button is
        // wired.
        setPresenter(new ChangePasswordPresenterImpl(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_change_password", getActivity()), null);
        oldPasswordInput = contentView.findViewById(ResourcesUtils.getID("tr_input_old_password_et", getActivity()));
        newPasswordInput = contentView.findViewById(ResourcesUtils.getID("tr_input_new_password_et", getActivity()));
        repeatPasswordInput = contentView.findViewById(ResourcesUtils.getID("tr_input_repeat_new_password_et", getActivity()));
        confirmButton = contentView.findViewById(ResourcesUtils.getID("tr_confirm_btn", getActivity()));
        confirmButton.setOnClickListener(this);
        return contentView;
    }
}
