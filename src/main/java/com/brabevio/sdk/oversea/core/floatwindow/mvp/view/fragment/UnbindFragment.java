/*
 * Shows a bound value passed in the arguments and lets the user either go back or unbind it
 * through UnbindDialog. The dialog gets the logged-in account from AccountManager and the shown
 * value as its token. Its listener calls notifyLoginSuccess on start and notifyPayStart on success
 * or error. A successful unbind moves on to BindPhoneFragment, while an error only shows a toast
 * and keeps this screen.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.UnbindDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;

public class UnbindFragment extends BaseFragment {
    /**
     * Key for the value shown on screen. initView reads getArguments() without a null check, so
     * callers need to supply a bundle.
     */
    public static String DATE_KEY = "date";

    private TextView boundValueView;
    private Button confirmButton;
    private Button unbindButton;

    private String boundValue;


    public static UnbindFragment newInstance(Bundle bundle) {
        UnbindFragment fragment = new UnbindFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void initView(){
        Bundle bundle = getArguments();
        // A bundle without this key gives null, which clears the text view and is later passed to
        // the dialog as the token.
        boundValue = bundle.getString(DATE_KEY);
        boundValueView.setText(boundValue);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_unbind", getActivity()), null);
        boundValueView = contentView.findViewById(ResourcesUtils.getID("tr_date", getActivity()));
        confirmButton = contentView.findViewById(ResourcesUtils.getID("tr_confirm_btn", getActivity()));
        unbindButton = contentView.findViewById(ResourcesUtils.getID("tr_unbind_btn", getActivity()));

        // The two buttons share this fragment as listener, and onClick separates them by id.
        confirmButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        initView();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the confirm button starts an unbind; in this layout, that leaves
        // only the unbind button. The account id is read from the current login data, which must
        // be set before the dialog is built.
        if (v.getId() != confirmButton.getId()){
            //解绑
            String accountId = AccountManager.getInstance().getLoginDate().getAccount();
            UnbindDialog dialog = new UnbindDialog(getActivity(), ResourcesUtils.getStyleID("turing_sdk_unbind_dialog_theme", getActivity()));
            dialog.setAccountId(accountId);
            dialog.setToken(boundValue);
            dialog.setListener(new UnbindDialog.UnbindListener() {
                @Override
                public void onUnbindSuccess() {
                    notifyPayStart();

                    // Moves on to binding a phone with no arguments, leaving the next screen to
                    // load its own data.
                    navigateTo(BindPhoneFragment.newInstance(null));
                }

                @Override
                public void onUnbindError(String err) {
                    notifyPayStart();

                    showToast(err);
                }

                @Override
                public void onUnbindStart() {
                    notifyLoginSuccess();
                }
            });

            dialog.show();
        }else {
            //返回
            popBackStack();
        }
    }
}
