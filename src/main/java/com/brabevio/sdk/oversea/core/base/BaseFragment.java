/*
 * Gives fragments shortcuts that forward navigation, toasts and SDK lifecycle events to the
 * hosting BaseActivity. Navigation, handleBack and canPopBackStack check that the host is a
 * BaseActivity; otherwise they do nothing or return false. showMessage and the notify methods cast
 * directly, so they need an attached BaseActivity host. The toast helpers skip silently when the
 * fragment is detached.
 */
package com.brabevio.sdk.oversea.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Description: 基础Fragment
 *
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Not assigned in this class; it is left for subclasses to hold their view.
     */
    protected View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 返回N层Fragment
     */
    protected void navigateBack(int count) {
        // getActivity is null once the fragment is detached, and instanceof rejects null, so
        // nothing is popped then.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity mainActivity = (BaseActivity) activity;
            mainActivity.popFragments(count);
        }
    }

    /**
     * 导航
     */
    protected void navigateTo(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity mainActivity = (BaseActivity) activity;
            mainActivity.navigateTo(fragment);
        }
    }


    protected void showToast(CharSequence message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skips canPopBackStack and asks the host to treat the current fragment as the last one,
     * whatever the stack depth.
     */
    protected void handleBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity mainActivity = (BaseActivity) activity;
            mainActivity.onLastFragmentPopped();
        }
    }


    /**
     * Throws if the fragment is detached or the host is not a BaseActivity, because the cast is
     * unchecked.
     */
    protected void showMessage(String msg) {
        ((BaseActivity) getActivity()).showMessage(msg);
    }


    protected void showToastResId(int resId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Behaves exactly like showToast.
     */
    protected void showToastMessage(CharSequence message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean canPopBackStack() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseActivity)) {
            return false;
        }
        // True only when the host's back stack holds more than one entry.
        return ((BaseActivity) activity).canPopBackStack();
    }

    public void popBackStack() {
        // Pops just the top entry; on a stack of one, the host runs onLastFragmentPopped instead.
        navigateBack(1);
    }

    /**
     * 登录成功后调用此方法
     */
    protected void notifyLoginSuccess() {
        ((BaseActivity) getActivity()).onLoginSuccess();
    }

    /**
     * 启动支付时调用此方法
     */
    protected void notifyPayStart() {
        ((BaseActivity) getActivity()).onPayStart();
    }

    /**
     * 登录失败时调用此方法
     */
    protected void notifyLoginFailed() {
        ((BaseActivity) getActivity()).onLoginFailed();
    }

    /**
     * 支付结束时调用此方法
     */
    protected void notifyPayEnd() {
        ((BaseActivity) getActivity()).onPayEnd();
    }

    /**
     * 注销用户时调用此方法
     */
    protected void notifyLogout() {
        ((BaseActivity) getActivity()).onLogout();
    }


    /**
     * 退出SDK时调用此方法
     */
    protected void notifyExit() {
        ((BaseActivity) getActivity()).onExit();
    }

}
