/*
 * Shows the greeting page after login and routes its four menu rows to the user-info,
 * bind-account, change-password and switch-account flows. The user-info and bind-account rows
 * first ask AccountInfoPresenterImpl for data and open the next fragment only from its callbacks,
 * passing the results in the shared extraArgs bundle. A WelcomeEvent from the user-info page
 * updates the stored login name. A switch-account click pops the page, logs out and clears
 * loginData, so later events are ignored.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.UserDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.event.WelcomeEvent;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.AccountInfoContract.AccountInfoPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.AccountInfoContract.AccountInfoView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.AccountInfoPresenterImpl;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 登录成功后欢迎页面
 */
public class WelcomeFragment extends BaseFragment implements AccountInfoView {
    /**
     * One Bundle is reused for every navigation from this page, so keys put by earlier clicks,
     * such as the user info, are still present in later arguments.
     */
    private Bundle extraArgs = new Bundle();
    /**
     * Set in onCreate to an AccountInfoPresenterImpl built with this fragment as its view; its
     * results arrive in onUserInfoLoaded, onEmailStatusLoaded or onLoadFailed.
     */
    private AccountInfoPresenter presenter;
    /**
     * Read from AccountManager in refreshUserName and set to null on a switch-account click;
     * onEvent relies on it being non-null.
     */
    private LoginDate loginData;
    private LinearLayout userInfoLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout bindAccountLayout;
    private LinearLayout switchAccountLayout;
    private TextView nameText;

    /**
     * Only non-empty values are stored; those of an earlier load are dropped first, so an email or
     * phone unbound since then reads as unbound.
     */
    private void putBindArgs(String email,String phone)
    {
        extraArgs.remove(BindTypeFragment.KEY_BIND_EMAIL);
        extraArgs.remove(BindTypeFragment.KEY_BIND_PHONE);
        //邮件存在时传
        if(!TextUtils.isEmpty(email))
        {
            extraArgs.putString(BindTypeFragment.KEY_BIND_EMAIL, email);
        }
        //电话存在时传
        if(!TextUtils.isEmpty(phone))
        {
            extraArgs.putString(BindTypeFragment.KEY_BIND_PHONE, phone);
        }

    }
    /**
     * Null args leave the arguments unset. The logged hash code matches this instance with the
     * onDestroyView and onPause log lines.
     */
    public static WelcomeFragment newInstance(Bundle args) {
        WelcomeFragment fragment = new WelcomeFragment();
        if (args != null) {
            fragment.setArguments(args
            );
        }
        LogUtils.d("max TRWelcomeFragment newInstance -->"+fragment.hashCode());
        return fragment;
    }

    /**
     * Runs once per onCreateView. The greeting joins the hello string, the login name and the
     * come-back string with commas, as hello,name,come back. Without login data the text is left
     * as the layout sets it.
     */
    private void refreshUserName() {
        notifyPayEnd();
        loginData = AccountManager.getInstance().getLoginDate();
        if (loginData != null) {
            nameText.setText(ResourcesUtils.getString("turing_sdk_hello", getActivity()) + "," + loginData.getName() + "," + ResourcesUtils.getString("turing_sdk_come_back", getActivity()));
        }
    }

    /**
     * Email and phone are read with "" defaults, so an absent key counts as unbound in
     * putBindArgs. BindTypeFragment then gets the shared bundle, which may also hold a UserDate
     * from an earlier click.
     */
    @Override
    public void onEmailStatusLoaded(Bundle data) {
        notifyPayStart();
        String email = data.getString("email","");
        String phone =  data.getString("phone","");
        String msg = data.getString("msg","");
        putBindArgs(email,phone);
        navigateTo(BindTypeFragment.newInstance(extraArgs));
    }

    /**
     * The UserDate is stored in the shared bundle under the key that UserInfoFragment reads in
     * fillUserInfo.
     */
    @Override
    public void onUserInfoLoaded(UserDate userDate) {
        notifyPayStart();
        extraArgs.putSerializable(UserInfoFragment.USER_INFO_KEY, userDate);
        navigateTo(UserInfoFragment.newInstance(extraArgs));
    }


    public void setPresenter(AccountInfoPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Calls notifyPayStart like the success callbacks, then shows the message without navigating.
     */
    @Override
    public void onLoadFailed(String msg) {
        notifyPayStart();
        showToastMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // The user-info and bind-account clicks show progress before the request; every presenter
        // callback calls notifyPayStart to end it.
        if (v.getId() == userInfoLayout.getId()) {
            //update user info
            notifyLoginSuccess();
            presenter.loadUserInfo();
        } else if (v.getId() == changePasswordLayout.getId()) {
            //change password
            navigateTo(ChangePasswordFragment.newInstance(null));
        } else if (v.getId() == bindAccountLayout.getId()) {
            //bind account
            notifyLoginSuccess();
            presenter.loadEmailStatus();
        } else if (v.getId() == switchAccountLayout.getId()) {
            //switch account
            popBackStack();
            SdkCore.getInstance().userLogout();
            loginData = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AccountInfoPresenterImpl(getActivity(), this));
        // Registered for the whole fragment life, with onDestroy unregistering, so a WelcomeEvent
        // posted while UserInfoFragment is on top still arrives.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_welcome", getActivity()), null);
        nameText = contentView.findViewById(ResourcesUtils.getID("tr_wl_account_name_text", getActivity()));
        userInfoLayout = contentView.findViewById(ResourcesUtils.getID("tr_wl_user_info_ll", getActivity()));
        changePasswordLayout = contentView.findViewById(ResourcesUtils.getID("tr_wl_change_password_ll", getActivity()));
        bindAccountLayout = contentView.findViewById(ResourcesUtils.getID("tr_wl_bind_account_ll", getActivity()));
        switchAccountLayout = contentView.findViewById(ResourcesUtils.getID("tr_wl_switch_account_ll", getActivity()));

        // Listeners are set first, and refreshUserName runs after nameText is bound because it
        // writes into it.
        userInfoLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        bindAccountLayout.setOnClickListener(this);
        switchAccountLayout.setOnClickListener(this);
        refreshUserName();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("max TRWelcomeFragment onDestroyView()");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WelcomeEvent event) {
        // loginData is null after a switch-account click and before onCreateView runs; an event in
        // that state is dropped. The new name is only saved, so the greeting text updates on the
        // next refreshUserName.
        if (loginData == null) {
            return;
        }
        loginData.setName(event.getName());
        AccountManager.getInstance().saveLoginData(loginData);
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d("max TRWelcomeFragment onPause()");
    }
}
