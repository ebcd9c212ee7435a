/*
 * A single front object whose methods each forward straight to SdkCore, PayManager, SessionManager
 * or TrackManager, with no state or logic of its own. The game calls init first and the lifecycle
 * methods from its own activity.
 */
package com.brabevio.sdk.oversea.core.api;

import android.app.Activity;
import android.content.Intent;

import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.share.model.TRShareLinkContent;

import java.util.Map;

/**
 * The SDK entry the game calls; every call is handed to SdkCore or a manager.
 */
public class TSdkAPI {

    private static TSdkAPI instance;

    /**
     * Created lazily on first call; synchronized so two threads asking at once still share one
     * instance.
     */
    public static synchronized TSdkAPI getInstance() {
        if (instance == null) {
            instance = new TSdkAPI();
        }
        return instance;
    }

    /**
     * Must come before every other call: SdkCore takes the activity, callback and preferences
     * here, and its dialogs, float ball and results all depend on them.
     */
    public void init(Activity activity, int pid, String channelMark, TSdkCallback callback) {
        SdkCore.getInstance().init(activity, pid, channelMark, callback);
    }

    public void login() {
        SdkCore.getInstance().login();
    }

    public void userLogout() {
        SdkCore.getInstance().userLogout();
    }

    public void pay(PayInfo payInfo) {
        PayManager.getInstance().pay(payInfo);
    }

    public void enterGame(RoleData roleData) {
        SessionManager.getInstance().enterGame(roleData);
    }

    public void eventTracking(TRChannelType channel, String event, Map<String, Object> values) {
        TrackManager.getInstance().eventTracking(channel, event, values);
    }

    public void exitGame() {
        SdkCore.getInstance().exitGame();
    }

    public void share(Activity activity, String channel, TRShareLinkContent content) {
        SdkCore.getInstance().share(activity, channel, content);
    }

    /**
     * Shows the float ball again, but only once someone is logged in; onPause hides it.
     */
    public void onResume() {
        SdkCore.getInstance().onResume();
    }

    public void onPause() {
        SdkCore.getInstance().onPause();
    }

    /**
     * Goes to SdkCore.onDestroy, which hides the float ball and drops it so a later showFloatBall
     * builds a new one.
     */
    public void onDestory() {
        SdkCore.getInstance().onDestroy();
    }

    /**
     * Results are handed on to TLCallbackManager, which dispatches them by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
