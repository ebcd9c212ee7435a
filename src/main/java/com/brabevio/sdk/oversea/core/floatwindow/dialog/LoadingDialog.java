package com.brabevio.sdk.oversea.core.floatwindow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

/**
 * Progress spinner with a message line.
 */
public class LoadingDialog extends Dialog {
    private TextView messageText;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The content is set here so setMessage works before the first show.
        setContentView(ResourcesUtils.getLayoutID("turing_sdk_dialog_loading", context));
        messageText = findViewById(ResourcesUtils.getID("tr_loading_msg", context));
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }
}
