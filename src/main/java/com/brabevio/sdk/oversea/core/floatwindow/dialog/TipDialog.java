/*
 * Presents an update tip. Its content and whether it can be dismissed come from SdkConfig. The
 * confirm button opens SdkConfig.downloadUrl and then finishes the activity held by SdkCore.
 * onCreateView binds the views; setUiBeforeShow fills the text, registers both buttons and decides
 * whether the back key or an outside tap may close the dialog.
 */
package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

public class TipDialog extends BaseDialog<TipDialog>
{
    private TextView titleView, contentView;
    private Button cancelButton, confirmButton;

    private boolean cancelShown = false;

    public TipDialog(Context context)
    {
        super(context);
    }

    private void openDownloadUrl()
    {
        Uri uri = Uri.parse(SdkConfig.downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    /**
     * Uses cancelButton, so onCreateView must have run first. Only the value 2 hides the button.
     * The flag set here is read when confirm is clicked.
     */
    public void setCancelVisibility(int isForce)
    {
        if (isForce != 2)
        {
            cancelButton.setVisibility(View.VISIBLE);
            cancelShown = true;
        }
        else
        {
            cancelButton.setVisibility(View.GONE);
            cancelShown = false;
        }

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == cancelButton.getId())
        {
            dismiss();
        }
        else if (v.getId() == confirmButton.getId())
        {
            // The dialog is dismissed before leaving only when cancelShown is false. That holds
            // after setCancelVisibility(2), or when that method was never called.
            if (!cancelShown) dismiss();
            openDownloadUrl();
            // The download intent is started before the host activity is finished.
            SdkCore.getInstance().activity.finish();
        }
    }

    @Override
    public View onCreateView()
    {
        View inflate = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_tip", mContext), null);
        titleView = inflate.findViewById(ResourcesUtils.getID("tr_tip", mContext));
        contentView = inflate.findViewById(ResourcesUtils.getID("tr_content", mContext));
        cancelButton = inflate.findViewById(ResourcesUtils.getID("tr_cancel", mContext));
        confirmButton = inflate.findViewById(ResourcesUtils.getID("tr_confirm", mContext));

        return inflate;
    }

    @Override
    public void setUiBeforeShow()
    {
        if (!TextUtils.isEmpty(SdkConfig.tipContent))
        {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(SdkConfig.tipContent);
        }
        else
        {
            contentView.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // An updateForceType of 2 stops the back key and outside taps from closing the dialog,
        // leaving the two buttons as the only way out.
        if (SdkConfig.updateForceType != 2)
        {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        else
        {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
