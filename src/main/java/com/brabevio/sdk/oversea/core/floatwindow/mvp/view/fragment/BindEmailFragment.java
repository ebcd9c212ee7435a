/*
 * Lets the signed-in user bind an email address. A click validates the input and, if no request is
 * pending, sends the current account and the trimmed email to the presenter. The presenter answers
 * through onEmailSent, which moves on to EmailSentFragment, or through showError, which shows a
 * toast. The presenter is created in onCreate, which runs before onCreateView wires the button, so
 * it exists by the first click.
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
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.BindEmailContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.BindEmailPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.CheckUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class BindEmailFragment extends BaseFragment implements BindEmailContract.BindEmailView {

    private EditText emailInput;
    private Button sendButton;
    /**
     * Argument key whose value pre-fills the input; BindTypeFragment passes it.
     */
    public static String KEY_EMAIL = "email";
    private String email;
    private BindEmailContract.BindEmailPresenter presenter;
    /**
     * Guards against duplicate submits; set after dispatch and cleared by either presenter
     * callback.
     */
    private boolean requesting = false;

    public static BindEmailFragment newInstance(Bundle data) {

        BindEmailFragment fragment = new BindEmailFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    /**
     * Puts the argument's email into the input, or "" when the key or the arguments are absent.
     */
    private void fillEmail() {
        Bundle data = getArguments();
        String email = data == null ? "" : data.getString(KEY_EMAIL, "");
        emailInput.setText(email);
    }

    private boolean validateEmail() {
        boolean validated = true;
        email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !CheckUtils.isEmail(email)) {
            int textId = ResourcesUtils.getStringID("turing_sdk_input_right_email", getActivity());
            validated = false;
            showToastResId(textId);
        }
        return validated;
    }

    @Override
    public void onEmailSent() {
        //重置发送状态
        requesting = false;
        notifyPayStart();
        navigateTo(EmailSentFragment.newInstance(null));
    }

    public void setPresenter(@NonNull BindEmailContract.BindEmailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String errorMsg) {
        //重置发送状态
        requesting = false;
        notifyPayStart();
        showToast(errorMsg);
    }

    @Override
    public void onClick(View v) {
        LogUtils.d("input email -->" + emailInput.getText().toString());
        // Validation runs before the pending check, so bad input still gets a toast while a
        // request is in flight.
        if (validateEmail() && !requesting) {
            // notifyLoginSuccess is called before the request, and notifyPayStart in both
            // callbacks, so the two bracket the request.
            notifyLoginSuccess();
            LoginDate user = AccountManager.getInstance().getLoginDate();
            presenter.bindEmail(user.getAccount(), email);
            requesting = true;
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new BindEmailPresenterImpl(getActivity(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_bind_email", getActivity()), null);
        emailInput = contentView.findViewById(ResourcesUtils.getID("tr_bind_input_et", getActivity()));
        sendButton = contentView.findViewById(ResourcesUtils.getID("tr_send_bind_btn", getActivity()));
        sendButton.setOnClickListener(this);
        fillEmail();
        return contentView;

    }
}
