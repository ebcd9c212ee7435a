/*
 * On a tap, posts the logged-in account and the typed phone number to the bind-phone endpoint,
 * calling notifyLoginSuccess before the request and notifyPayStart in each callback. The server's
 * message is toasted whatever the result, and only ret 1 pops this page off the back stack.
 * onCreateView inflates the layout and makes this fragment the bind button's click listener.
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
import com.brabevio.sdk.oversea.core.manager.AccountManager;

import java.util.HashMap;

/**
 * Binds a phone number to the logged-in account; goes back once the server accepts it.
 */
public class BindPhoneFragment extends BaseFragment {

    private EditText phoneEdit;
    private Button bindButton;

    public static BindPhoneFragment newInstance(Bundle data) {
        BindPhoneFragment fragment = new BindPhoneFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        // The account comes from AccountManager's stored login, not from any input on this page.
        params.put("act", AccountManager.getInstance().getLoginDate().getAccount());
        // The phone text is trimmed but not checked here, so an empty field is still sent.
        params.put("phone", phoneEdit.getText().toString().trim());
        // lang is added only when an SDK language is set.
        if(!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)){
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        // Progress shows until either callback.
        notifyLoginSuccess();
        HttpClient.getInstance().request(ApiUrl.API_BIND_PHONE, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                notifyPayStart();
                // On a transport failure the throwable's text is toasted and the page stays open
                // for another try.
                showToast(throwable.toString());
            }

            @Override
            public void onSuccess(int i, ResponseDate responseDate) {
                notifyPayStart();
                // msg is toasted for any ret, so the user sees the server's reason even on
                // refusal.
                showToast(responseDate.getMsg());
                if (responseDate.getRet() == 1) {
                    // Only ret 1 leaves the page; any other value keeps the typed number in place.
                    popBackStack();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_bind_phone", getActivity()), null);
        phoneEdit = contentView.findViewById(ResourcesUtils.getID("tr_input_phone_et", getActivity()));
        bindButton = contentView.findViewById(ResourcesUtils.getID("tr_bind_btn", getActivity()));
        bindButton.setOnClickListener(this);
        return contentView;
    }
}
