/*
 * Greets the account currently held by AccountManager and offers one choice (switching or binding
 * the account) next to an enter-game button. The Bundle passed in picks the mode. onCreateView
 * finds the views, and setUiBeforeShow must run after it to wire the listeners and fill the text.
 * The enterGameOnDismiss flag decides whether closing the dialog also calls
 * SessionManager.onEnterGame. The switch button clears the flag, so only the enter-game path, or a
 * close before any switch press, can enter the game.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.RegisterFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

public class ComeBackDialog extends BaseDialog<ComeBackDialog> {

    /**
     * Bundle key read by refreshView. typeSwitch selects switch mode, and any other value, such as
     * typeBind, selects bind mode.
     */
    public static String typeKey = "type";
    public static int typeSwitch = 1;
    public static int typeBind = 2;

    private Bundle args;
    private TextView messageText;
    private Button switchButton;
    private Button enterGameButton;

    private String userName;
    private String account;
    /**
     * Set by refreshView and read by onClick to choose what the switch button does.
     */
    private boolean bindMode = false;
    /**
     * Starts true, so a close by any path other than the switch button enters the game, provided
     * SdkConfig.loginType is 3.
     */
    private boolean enterGameOnDismiss = true;

    public ComeBackDialog(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    private void refreshView() {
        LoginDate currentAccount = AccountManager.getInstance().getLoginDate();
        userName = currentAccount.getName();
        account = currentAccount.getAccount();
        String status = currentAccount.getFb_status();
        // args must be non-null here. A missing key defaults to 1, which equals typeSwitch, so an
        // empty Bundle gives switch mode, while a value of 2 gives bind mode.
        if (args.getInt(typeKey, 1) != typeSwitch) {
            bindMode = true;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_bind_account", mContext));
            // In bind mode the button shows only when the Facebook status is not "1". Switch mode
            // never changes visibility, so the layout's own setting stays in effect.
            if (!"1".equals(status)) {
                switchButton.setVisibility(View.VISIBLE);
            } else {
                switchButton.setVisibility(View.GONE);
            }
        } else {
            bindMode = false;
            switchButton.setText(ResourcesUtils.getString("turing_sdk_switch_account", mContext));
        }
        messageText.setText(userName + "," + ResourcesUtils.getString("turing_sdk_come_back", mContext));
    }

    @Override
    public void show() {
        super.show();
        // Any orientation other than portrait uses the landscape scales. For example, a
        // 2000-px-wide screen with a width scale of 0.5 gives 1000 px, and the int cast drops any
        // fraction.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (Configuration.ORIENTATION_PORTRAIT != orientation) {
            params.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE);
            params.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE);
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE);
            params.height = (int) (ScreenUtils.getScreenHeight(mContext) * SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE);
        }
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        if (enterGameOnDismiss && SdkConfig.loginType == 3) {
            SessionManager.getInstance().onEnterGame();
        }
        super.dismiss();
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_comeback", mContext), null);
        messageText = view.findViewById(ResourcesUtils.getID("tr_come_back", mContext));
        switchButton = view.findViewById(ResourcesUtils.getID("tr_switch_account", mContext));
        enterGameButton = view.findViewById(ResourcesUtils.getID("tr_enter_game", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        switchButton.setOnClickListener(this);
        enterGameButton.setOnClickListener(this);
        refreshView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == switchButton.getId()) {
            // Cleared before dismiss so that switching or binding never triggers onEnterGame.
            enterGameOnDismiss = false;
            if (!bindMode) {
                // The dialog closes before the logout, so logout runs with this dialog already
                // gone.
                dismiss();
                SdkCore.getInstance().userLogout();
            } else {
                Bundle data = new Bundle();
                data.putString(RegisterFragment.ACCOUNT_KEY, account);
                data.putString(RegisterFragment.NAME_KEY, userName);
                // RegisterDialog is prefilled with this account and name. This dialog stays open
                // until registration succeeds. Because the flag is already false, that later
                // dismiss does not enter the game.
                RegisterDialog registerDialog = new RegisterDialog(mContext, data);
                registerDialog.setCallback(new RegisterDialog.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                    }
                });
                registerDialog.show();
            }
        } else if (v.getId() == enterGameButton.getId()) {
            // Restores the flag in case an earlier switch press, for example a bind that was
            // abandoned, cleared it.
            enterGameOnDismiss = true;
            dismiss();
        }
    }
}
