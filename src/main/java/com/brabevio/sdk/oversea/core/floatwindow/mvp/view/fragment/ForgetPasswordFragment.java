/*
 * Checks the typed account and email locally, then posts them, with lang when one is set, to the
 * forget-password endpoint. notifyLoginSuccess is called before the request and notifyPayStart in
 * each callback. The server's msg or the throwable's text is toasted, and unlike the phone page
 * this page stays open whatever ret says. onCreateView binds the fields and the confirm button and
 * calls notifyLoginFailed once.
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
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.CheckUtils;

import java.util.HashMap;

/**
 * Forgotten password: sends the account and its bound email; the server mails a reset and its
 * answer is shown as a toast.
 */
public class ForgetPasswordFragment extends BaseFragment {

    private EditText accountEdit;
    private EditText emailEdit;
    private Button confirmButton;

    public static ForgetPasswordFragment newInstance(Bundle data) {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Both inputs are trimmed, so surrounding spaces neither fail the check nor reach the
        // server.
        String account = accountEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        // An empty account, or an email that CheckUtils.isEmail rejects, shows the input tip and
        // returns before any progress or request; for example, account "abc" with email "abc"
        // stops here.
        if (TextUtils.isEmpty(account) || !CheckUtils.isEmail(email)) {
            showToast(ResourcesUtils.getString("turing_sdk_forget_input_tip", getActivity()));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        // lang is added only when an SDK language is set.
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        // Progress shows until either callback.
        notifyLoginSuccess();
        HttpClient.getInstance().request(ApiUrl.API_FORGET_PWD, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                notifyPayStart();
                // A transport failure toasts the throwable's text, class name included.
                showToast(throwable.toString());
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                notifyPayStart();
                // ret is not read here: the toast shows msg for success and refusal alike, and the
                // page stays open.
                showToast(responseDate.getMsg());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_forget_password", getActivity()), null);
        accountEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_account_et", getActivity()));
        emailEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_email_et", getActivity()));
        confirmButton = contentView.findViewById(ResourcesUtils.getID("tr_confirm_btn", getActivity()));
        confirmButton.setOnClickListener(this);
        // LoginFragment hides the back arrow; show it again here.
        notifyLoginFailed();
        return contentView;
    }
}
