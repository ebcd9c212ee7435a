/*
 * Asks the user to confirm unbinding an account. The unbind button sends the stored account id and
 * token to ThirdPartyLoginManager and reports progress to an UnbindListener. The cancel button
 * only closes the dialog. Callers set the listener, account id and token before the user can
 * click.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.ThirdPartyLoginManager;

public class UnbindDialog extends BaseDialog<UnbindDialog>
{
    public UnbindDialog(Context context, int style)
    {
        super(context, style);
    }

    private Button unbindButton, cancelButton;
    private String accountId, token;

    private UnbindListener listener;

    public void setListener(UnbindListener listener)
    {
        this.listener = listener;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == unbindButton.getId())
        {
            // The listener is called without a null check, so setListener must be called before
            // any unbind tap.
            listener.onUnbindStart();
            ThirdPartyLoginManager.getInstance().unbind(accountId, token, new TSdkCallback()
            {
                @Override
                public void onResult(SDKResult result)
                {
                    // Result code 2013 is the only one reported as success. Every other code goes
                    // to onUnbindError with the result message.
                    if (result.code != 2013)
                    {
                        listener.onUnbindError(result.msg);
                    }
                    else
                    {
                        listener.onUnbindSuccess();
                    }
                }
            });
        }
        // Runs for both buttons, straight after the request starts, so the dialog closes without
        // waiting for the callback. The outcome reaches the caller only through the listener.
        dismiss();
    }

    @Override
    public View onCreateView()
    {
        View inflate = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_unbind", mContext), null);
        unbindButton = inflate.findViewById(ResourcesUtils.getID("tr_unbind", mContext));
        cancelButton = inflate.findViewById(ResourcesUtils.getID("tr_cancel", mContext));

        return inflate;
    }

    @Override
    public void setUiBeforeShow()
    {
        unbindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public interface UnbindListener
    {
        void onUnbindStart();
        void onUnbindSuccess();
        void onUnbindError(String msg);
    }
}
