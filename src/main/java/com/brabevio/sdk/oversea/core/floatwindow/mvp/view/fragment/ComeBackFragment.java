/*
 * Welcome-back screen for the current user. It greets the user by name and offers two buttons:
 * enter closes the hosting activity, and the other button acts in one of two modes taken from the
 * KEY_TYPE argument. In switch mode it logs out; in bind mode it opens RegisterFragment with the
 * account and name. refreshView fixes the mode into bindMode while the view is built, and onClick
 * reads it.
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
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class ComeBackFragment extends BaseFragment {

    private Button switchButton, enterButton;
    private TextView welcomeText;
    private String userName, account;
    public static String KEY_TYPE = "type";
    /**
     * Mode values for KEY_TYPE; TRFloatWindowActivity sends TYPE_BIND only when the stored
     * login_type is 3.
     */
    public static int TYPE_SWITCH = 1, TYPE_BIND = 2;
    private boolean bindMode = false;


    public static ComeBackFragment newInstance(Bundle data) {

        ComeBackFragment fragment = new ComeBackFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        LogUtils.d("sam TRComeBackFragment newInstance -->" + fragment.hashCode());
        return fragment;
    }

    /**
     * Reads the user and mode each time the view is built; notifyPayEnd is called first.
     */
    private void refreshView() {
        notifyPayEnd();
        Bundle data = getArguments();
        LoginDate user = AccountManager.getInstance().getLoginDate();

        userName = user.getName();
        account = user.getAccount();
        String fb_status = user.getFb_status();
        // Missing key defaults to TYPE_SWITCH; any other value, such as 2, selects
        // bind mode.
        int type = data.getInt(KEY_TYPE, TYPE_SWITCH);
        if (type != TYPE_SWITCH) {
            bindMode = true;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_bind_account", getActivity()));
            // In bind mode the button is hidden when fb_status is "1"; in switch mode its
            // visibility is left as the layout sets it.
            if (!"1".equals(fb_status)) {
                switchButton.setVisibility(View.VISIBLE);
            } else {
                switchButton.setVisibility(View.GONE);
            }
        } else {
            bindMode = false;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_switch_account", getActivity()));
        }

        welcomeText.setText(userName + "," + ResourcesUtils.getString("turing_sdk_come_back", getActivity()));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == switchButton.getId()) {
            if (!bindMode) {
                // handleBack runs before userLogout.
                handleBack();
                SdkCore.getInstance().userLogout();
            } else {
                Bundle data = new Bundle();
                // RegisterFragment receives the account and name captured in refreshView.
                data.putString(RegisterFragment.ACCOUNT_KEY, account);
                data.putString(RegisterFragment.NAME_KEY, userName);
                navigateTo(RegisterFragment.newInstance(data));
            }
        } else if (v.getId() == enterButton.getId()) {
            // Finishes the hosting activity directly rather than popping the back stack.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_come_back", getActivity()), null);
        welcomeText = contentView.findViewById(ResourcesUtils.getID("tr_come_back", getActivity()));
        switchButton = contentView.findViewById(ResourcesUtils.getID("tr_switch_account", getActivity()));
        enterButton = contentView.findViewById(ResourcesUtils.getID("tr_enter_game", getActivity()));
        switchButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        // Needs the views above, because refreshView sets the button text and the greeting.
        refreshView();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("sam ComebackFragment onDestroyView()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("sam ComebackFragment onPause()");
    }
}
