/*
 * Base for borderless full-window dialogs whose host must be an Activity. Subclasses build the
 * content view in onCreateView, which is called once from onCreate. They adjust it in
 * setUiBeforeShow, which runs each time the dialog is attached to its window. Whether the window
 * is fullscreen follows SdkCore's fullScreen setting as judged by WindowUtils, and this overrides
 * the flag set in setDialogTheme.
 */
package com.brabevio.sdk.oversea.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.WindowUtils;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog implements View.OnClickListener {

    protected Activity mActivity;
    protected Context mContext;


    public BaseDialog(Context context) {
        super(context);
        setDialogTheme();
        mContext = context;
        // Casts unconditionally, so a Context that is not an Activity throws ClassCastException
        // here.
        mActivity = (Activity) context;
        setCanceledOnTouchOutside(true);
    }

    /**
     * flag is ignored, so this behaves the same as the one-argument constructor.
     */
    public BaseDialog(Context context, boolean flag) {
        this(context);
    }

    /**
     * Unlike the one-argument constructor, this skips setDialogTheme, so the title bar, background
     * and window flags come from theme alone.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mActivity = (Activity) context;
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    private void setDialogTheme() {
        // Must run before setContentView, which only happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforeShow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            if (!WindowUtils.isFullScreen(SdkCore.getInstance().fullScreen)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(onCreateView());
    }

    protected void showShortToast(CharSequence message) {
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

}
