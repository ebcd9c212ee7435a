package com.brabevio.sdk.oversea.core.floatwindow.accountlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup built from a layout; subclasses bind their views in initViews.
 */
public abstract class BasePopupWindow {
    protected Context context;
    protected View contentView;
    protected PopupWindow popupWindow;

    public BasePopupWindow(Context context, int layoutId, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height, true);
        initViews();
    }

    protected abstract void initViews();

    /**
     * Shows the popup just below the anchor.
     */
    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
