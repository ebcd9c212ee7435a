/*
 * Account-binding chooser listing an email row and a phone row, each labelled bound or unbound
 * according to the arguments. Tapping the email row opens BindEmailFragment when no email is
 * bound, or UnbindFragment carrying the bound address otherwise. Bind state is read from the
 * arguments in refreshBindState during onCreateView and kept in fields for onClick.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * 修改账号绑定-账号类型选择
 */
public class BindTypeFragment extends BaseFragment {

    private RelativeLayout emailButton, phoneButton;
    private TextView emailText, phoneText;
    /**
     * Argument keys for the addresses already bound; an absent or empty value means unbound.
     */
    public static String KEY_BIND_EMAIL = "bind_email";
    public static String KEY_BIND_PHONE = "bind_phone";
    private String boundEmail, boundPhone;
    /**
     * Rebuilt on every email-row click, so each navigation gets its own Bundle.
     */
    private Bundle arguments;

    public static BindTypeFragment newInstance(Bundle data) {
        BindTypeFragment fragment = new BindTypeFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    /**
     * Builds each label as the base string followed by "(bind)" or "(unbind)" text, using the
     * argument value to choose.
     */
    private void refreshBindState() {
        Bundle data = getArguments();
        // created without arguments when nothing is bound yet
        if (data == null) {
            // An empty Bundle makes both lookups return "", so both rows read as unbound.
            data = new Bundle();
        }
        boundEmail = data.getString(KEY_BIND_EMAIL, "");
        boundPhone = data.getString(KEY_BIND_PHONE, "");
        if (TextUtils.isEmpty(boundEmail)) {
            emailText.setText(ResourcesUtils.getString("turing_sdk_safe_email", getActivity())
                    + "(" + ResourcesUtils.getString("turing_sdk_unbind", getActivity()) + ")");
        } else {
            emailText.setText(ResourcesUtils.getString("turing_sdk_safe_email", getActivity())
                    + "(" + ResourcesUtils.getString("turing_sdk_bind", getActivity()) + ")");
        }
        if (TextUtils.isEmpty(boundPhone)) {
            phoneText.setText(ResourcesUtils.getString("turing_sdk_phone_number", getActivity())
                    + "(" + ResourcesUtils.getString("turing_sdk_unbind", getActivity()) + ")");
        } else {
            phoneText.setText(ResourcesUtils.getString("turing_sdk_phone_number", getActivity())
                    + "(" + ResourcesUtils.getString("turing_sdk_bind", getActivity()) + ")");
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id because one listener serves both rows.
        if (v.getId() == emailButton.getId()) {
            arguments = new Bundle();
            if (TextUtils.isEmpty(boundEmail)) {
                // boundEmail is empty here, so BindEmailFragment's input starts blank.
                arguments.putString(BindEmailFragment.KEY_EMAIL, boundEmail);
                navigateTo(BindEmailFragment.newInstance(arguments));
            } else {
                // The already bound address goes to UnbindFragment under DATE_KEY.
                arguments.putString(UnbindFragment.DATE_KEY, boundEmail);
                navigateTo(UnbindFragment.newInstance(arguments));
            }
        } else if (v.getId() == phoneButton.getId()) {

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_bind_choose_type", getActivity()), null);
        emailButton = contentView.findViewById(ResourcesUtils.getID("tr_bind_type_email_btn", getActivity()));
        phoneButton = contentView.findViewById(ResourcesUtils.getID("tr_bind_type_phone_btn", getActivity()));
        emailText = contentView.findViewById(ResourcesUtils.getID("tr_bind_type_email_text", getActivity()));
        phoneText = contentView.findViewById(ResourcesUtils.getID("tr_bind_type_phone_text", getActivity()));
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // Runs after the view lookups because it writes into emailText and phoneText.
        refreshBindState();
        return contentView;
    }
}
