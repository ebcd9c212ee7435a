/*
 * Hosts a stack of fragments in one container, replacing the visible fragment and recording each
 * step on the back stack so fragments can be popped one or several levels at a time. All
 * back-stack helpers use fragmentManager, which is assigned only in onCreate, so they must run
 * after it. The empty login, pay, logout and exit hooks are reached from BaseFragment's notify
 * methods.
 */
package com.brabevio.sdk.oversea.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected FragmentManager fragmentManager;
    /**
     * View id that replaceFragment puts fragments into; it is never assigned here, so a subclass
     * must set it before navigating.
     */
    protected int containerId;

    @Override
    public void onClick(View v) {

    }

    /**
     * 返回N层Fragment
     */
    public void popFragments(int count) {
        if (!canPopBackStack()) {
            onLastFragmentPopped();
            return;
        }
        // Worked case: with 5 entries and count 2 this picks index 3, and popping it inclusively
        // removes entries 3 and 4, leaving 3.
        FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - count);
        fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 导航
     */
    public void navigateTo(Fragment fragment) {
        replaceFragment(fragment, 0, 0, 0, 0);
    }

    public void replaceFragment(Fragment fragment, int animIn, int animOut, int popAnimIn, int popAnimOut) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(animIn, animOut,
                popAnimIn, popAnimOut);
        // Class name plus identity hash serves as both tag and back-stack name, so two instances
        // of one class stay distinct.
        String backStateName = fragment.getClass().getName() + "@" + fragment.hashCode();
        //将Fragment添加到Activity中
        transaction.replace(containerId, fragment, backStateName);
        //加入backStack表示可以通过点击返回键一层层返回
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }

    public void showMessage(String msg) {

    }


    /**
     * The bottom entry is kept: with one entry or none, popFragments pops nothing and calls
     * onLastFragmentPopped instead.
     */
    public boolean canPopBackStack() {
        return fragmentManager.getBackStackEntryCount() > 1;
    }

    public void onLastFragmentPopped() {

    }

    /**
     * 支付结束时回调此方法
     */
    public void onPayEnd() {

    }

    /**
     * 登录失败时回调此方法
     */
    public void onLoginFailed() {

    }

    /**
     * 登录成功时回调此方法
     */
    public void onLoginSuccess() {

    }

    /**
     * 支付开始时回调此方法
     */
    public void onPayStart() {

    }

    /**
     * 退出登录时回调此方法
     */
    public void onLogout() {
    }


    public void onExit() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

}
