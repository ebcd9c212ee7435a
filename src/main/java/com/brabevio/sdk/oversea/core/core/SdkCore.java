/*
 * Holds the SDK's shared state as public fields on one lazily created instance and runs the flows
 * behind TSdkAPI. init stores the game activity, callback and preferences, reads the server
 * address from the manifest and the channel config from assets, then asks the server for the init
 * config, whose answer fills SdkConfig, may show the update tip and notice, and is reported as
 * 1001. Login waits for the notice, then shows LoginDialog followed by EnterGameDialog or
 * ComeBackDialog; dialogs and the float window report their closing to onDialogDismissed and
 * onWindowClosed, which either bring back the float ball or report 2003. Results from this class
 * reach the game through sendResult on the UI thread, so init must run before any call that shows
 * UI or sends a result.
 */
package com.brabevio.sdk.oversea.core.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.channel.ChannelConfigParser;
import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.channel.RSChannelConfig;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.NoticeDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.TipDialog;
import com.brabevio.sdk.oversea.core.floatwindow.floatball.FloatBallView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.EnterGameDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.SPHelper;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.share.model.TRShareLinkContent;
import com.brabevio.sdk.oversea.core.utils.ContextHolder;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.onestore.billing.OneStoreConfig;
import com.facebook.Facebook;

import org.json.JSONException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.SortedMap;

/**
 * SDK state shared by the screens and managers, and the flows the game starts: init, login,
 * logout, exit, share and the float ball.
 */
public class SdkCore {

    /**
     * Created on the first getInstance call; that method is synchronized so callers on different
     * threads share it.
     */
    private static SdkCore instance;

    /**
     * The application context taken from the activity in init; ContextHolder and the preferences
     * are built on it.
     */
    public Context context;
    /**
     * The game activity given to init; SDK dialogs and windows are started from it.
     */
    public Activity activity;
    /**
     * The pid given to init; requestInitConfig sends it as "p_id".
     */
    public int productId;
    public String channelMark;
    public TSdkCallback resultListener;
    /**
     * The SDK's key-value store, preferences file "tr_sdk_config".
     */
    public SPHelper preferences;
    /**
     * Replaced only when a matching asset parses; if none matches or reading fails, this starting
     * object stays in place.
     */
    public RSChannelConfig channelConfig = new RSChannelConfig();
    /**
     * Stays null unless the channel config holds a core entry for the OneStore channel.
     */
    public OneStoreConfig oneStoreConfig;
    /**
     * Read in init from the game activity's windowFullscreen theme attribute, false when the theme
     * does not set it.
     */
    public boolean fullScreen;

    /**
     * Cleared by userLogout; onResume, onDialogDismissed and onWindowClosed use it to choose
     * between showing the float ball and reporting 2003.
     */
    public boolean loggedIn;
    public boolean loginSucceeded;
    /**
     * True while the login dialog is up.
     */
    public boolean loginPending;
    public boolean accountBound;
    /**
     * Set when the SDK opens the float window, so its closing is reported to onWindowClosed.
     */
    public boolean notifyOnClose;
    /**
     * Lets the back key pop pages inside the float window.
     */
    public boolean allowBackKey = true;
    /**
     * A login was asked for while the notice was up; the notice starts it when closed.
     */
    public boolean needLogin;
    public boolean noticeShown;

    /**
     * Built on first showFloatBall and set back to null in onDestroy.
     */
    public FloatBallView floatBall;
    /**
     * Set only when the init answer carries a notice URL; login() checks it to decide whether to
     * defer.
     */
    private NoticeDialog noticeDialog;

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public SPHelper getPreferences() {
        return preferences;
    }

    /**
     * Order matters: the context, ContextHolder and preferences are set up before the channel
     * config is read and the init request starts, because later steps and their callbacks use
     * them.
     */
    public void init(Activity activity, int pid, String channelMark, TSdkCallback callback) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.productId = pid;
        this.channelMark = channelMark;
        this.resultListener = callback;
        ContextHolder.setContext(context);
        preferences = new SPHelper(context, "tr_sdk_config");
        // SDK windows follow the game's fullscreen theme.
        TypedArray theme = activity.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        fullScreen = theme.getBoolean(0, false);
        theme.recycle();
        try {
            // If the package lookup fails, serverUrl keeps its old value (null on a first run) and
            // the init request is still sent.
            SdkConfig.serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("tsdk_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The channel config is read at once; the init config arrives later through the HTTP
        // callback.
        loadChannelConfig();
        requestInitConfig();
    }

    /**
     * Reads the first channel config asset in folder "tsdk".
     */
    private void loadChannelConfig() {
        try {
            // Only the first file name matching the config pattern is parsed; the break skips any
            // other matches.
            for (String name : context.getAssets().list(SDKConstants.TSDK_ASSETS_RES_FOLDER)) {
                if (name.matches(SDKConstants.SDK_CHANNEL_CONFIG_FILE_REGULAR_EXPRESSION)) {
                    InputStream in = context.getAssets().open(SDKConstants.TSDK_ASSETS_RES_FOLDER + "/" + name);
                    channelConfig = ChannelConfigParser.parse(in);
                    in.close();
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing folder or a parse error, is only logged, and the
            // starting channelConfig stays.
            LogUtils.e("channel config error: " + e);
        }
        // Runs even when loading failed, so oneStoreConfig is built only if the resulting config
        // has that entry.
        ChannelItem oneStoreCore = getChannelItem(SDKConstants.CHANNEL_ONESTORE, SDKConstants.MODULE_CORE);
        if (oneStoreCore != null) {
            oneStoreConfig = new OneStoreConfig(oneStoreCore.getValue());
        }
    }

    /**
     * The channel config entry of a channel and module, null when absent.
     */
    public ChannelItem getChannelItem(String channel, String module) {
        // A two-step lookup: the channel name picks a map of modules, then the module name picks
        // the entry; a missing channel or module gives null.
        SortedMap<String, ChannelItem> modules = channelConfig.getComponents().get(channel);
        return modules == null ? null : modules.get(module);
    }

    /**
     * Fetches the init config; shows the update tip and the notice it asks for, then reports 1001.
     */
    private void requestInitConfig() {
        HashMap<String, String> params = new HashMap<>();
        // The int is turned into text by string concatenation, e.g. pid 1001 is sent as "1001".
        params.put("p_id", productId + "");
        params.put("channel_mark", channelMark);
        HttpClient.getInstance().request(ApiUrl.API_INIT, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                // Only ret 1 updates SdkConfig and shows dialogs; for any other ret SdkConfig
                // keeps its old values, yet 1001 is still sent with the server's data and message.
                if (data.getRet() == 1) {
                    try {
                        // The JSONObject constructor throws before any field is assigned and the
                        // opt getters do not throw, so bad JSON leaves SdkConfig unchanged while
                        // the dialogs still use its old values.
                        SdkConfig.update(data.getDate());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showInitDialogs();
                }
                sendResult(1001, data.getDate(), data.getMsg());
            }

            @Override
            public void onFailure(Throwable exception) {
                // Failure reuses code 1001 with null data and the exception text, so the game
                // tells it apart from success by data and msg, not by code.
                sendResult(1001, null, exception.toString());
            }
        });
    }

    private void showInitDialogs() {
        // Values 1 and 2 both show the tip; the raw type is handed to setCancelVisibility after
        // show().
        if (SdkConfig.updateForceType > 0) {
            TipDialog tipDialog = new TipDialog(activity);
            tipDialog.show();
            tipDialog.setCancelVisibility(SdkConfig.updateForceType);
        }
        // No notice, and so no noticeDialog, when the URL is null or empty.
        if (!TextUtils.isEmpty(SdkConfig.noticeUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", SdkConfig.noticeUrl);
            noticeDialog = new NoticeDialog(activity, bundle);
            noticeDialog.show();
        }
    }

    /**
     * The game's login: waits for the notice to close when it is up.
     */
    public void login() {
        // While the notice is up, the request is only recorded in needLogin and nothing is shown
        // now.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            needLogin = true;
            return;
        }
        userLogin();
    }

    /**
     * Opens the login dialog; after a login the welcome-back (or one-key credentials) dialog.
     */
    public void userLogin() {
        // needLogin is cleared so a deferred request is not run twice; with loginPending true, a
        // dialog closing before anyone logs in does not trigger 2003 in onDialogDismissed.
        needLogin = false;
        loginPending = true;
        LoginDialog loginDialog = new LoginDialog(activity);
        loginDialog.setCallback(new LoginDialog.LoginCallback() {
            @Override
            public void onSuccess(int result, Bundle resultData) {
                // Refreshed from preferences with default 1, so SdkConfig follows the login_type
                // stored during this login.
                SdkConfig.loginType = preferences.getInt("login_type", 1);
                // Result 4 opens EnterGameDialog without the result data; any other result passes
                // resultData to ComeBackDialog.
                if (result == 4) {
                    new EnterGameDialog(activity).show();
                } else {
                    new ComeBackDialog(activity, resultData).show();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed login is only logged; no result code goes to the game from here.
                LogUtils.d("login failed: " + msg);
            }
        });
        loginDialog.show();
    }

    public void userLogout() {
        // The saved login is cleared and loggedIn reset before the ball is hidden, so a later
        // onResume does not show it again; the game then gets 2010.
        AccountManager.getInstance().clearLoginData();
        loggedIn = false;
        hideFloatBall();
        sendResult(2010, null, "logout");
    }

    /**
     * An SDK dialog closed: 2003 when it ended a login attempt with nobody logged in, otherwise
     * the float ball comes back.
     */
    public void onDialogDismissed() {
        // Three cases: logged in clears loginPending and shows the ball; not logged in with
        // loginPending set does nothing; not logged in and not pending sends 2003.
        if (loggedIn) {
            loginPending = false;
            showFloatBall();
        } else if (!loginPending) {
            sendResult(2003, null, "login closed");
        }
    }

    /**
     * The float window closed: 2003 when nobody is logged in, otherwise the float ball comes back.
     */
    public void onWindowClosed() {
        // login_type is re-read from preferences, default 1, before deciding.
        SdkConfig.loginType = preferences.getInt("login_type", 1);
        if (!loggedIn) {
            sendResult(2003, null, "login closed");
        } else {
            showFloatBall();
        }
    }

    public void exitGame() {
        // Exit only hides the ball and reports 1002; no confirmation is shown here.
        hideFloatBall();
        sendResult(1002, null, "exit");
    }

    public void share(Activity activity, String channel, TRShareLinkContent content) {
        // Only the Facebook channel is handled; any other channel, null included, fails at once
        // with 3002.
        if (!SDKConstants.CHANNEL_FACEBOOK.equals(channel)) {
            sendResult(3002, null, "share channel not supported: " + channel);
            return;
        }
        // The content's link URI goes to Facebook.share as text; success reports 3001 and an error
        // reports 3002 with Facebook's message.
        Facebook.share(activity, content.getLinkUri().toString(), new Facebook.ShareCallback() {
            @Override
            public void onSuccess() {
                sendResult(3001, null, "share success");
            }

            @Override
            public void onError(String msg) {
                sendResult(3002, null, msg);
            }
        });
    }

    public void onResume() {
        if (loggedIn) {
            showFloatBall();
        }
    }

    public void onPause() {
        hideFloatBall();
    }

    public void onDestroy() {
        hideFloatBall();
        // Dropping the view makes the next showFloatBall build one on the activity current at that
        // time.
        floatBall = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void showFloatBall() {
        // Built once; the listener maps menu 1 to the welcome page, 2 to fans, and 3 to 5 to the
        // stored, package and service web pages; any other number is ignored.
        if (floatBall == null) {
            floatBall = new FloatBallView(activity);
            floatBall.attach(new FloatBallView.FloatMenuListener() {
                @Override
                public void onMenuSelected(int menu) {
                    switch (menu) {
                        case 1:
                            openFloatWindow(TRFunctionViewType.TRFunctionTypeWelcome);
                            break;
                        case 2:
                            openFloatWindow(TRFunctionViewType.TRFunctionTypeFans);
                            break;
                        case 3:
                            openWebPage(SdkConfig.STORED_URL);
                            break;
                        case 4:
                            openWebPage(SdkConfig.PACKAGE_URL);
                            break;
                        case 5:
                            openWebPage(SdkConfig.SERVICE_URL);
                            break;
                    }
                }
            });
        }
        // Shown only when not already attached, so repeated calls (e.g. each onResume) do not add
        // it twice.
        if (!floatBall.attached) {
            floatBall.show();
        }
    }

    public void hideFloatBall() {
        if (floatBall != null && floatBall.attached) {
            floatBall.hide();
        }
    }

    /**
     * Starts the float window on the given page; its closing comes back to onWindowClosed.
     */
    public void openFloatWindow(TRFunctionViewType type) {
        // The ball is hidden while the window is open; notifyOnClose makes the window report its
        // closing to onWindowClosed, which brings the ball back if someone is logged in.
        hideFloatBall();
        notifyOnClose = true;
        Intent intent = new Intent(activity, TRFloatWindowActivity.class);
        // The enum value travels as a Serializable extra, which enums support.
        intent.putExtra("extra_flow_view_type", type);
        activity.startActivity(intent);
    }

    private void openWebPage(String url) {
        // The ball is hidden before the web dialog opens, as with the float window.
        hideFloatBall();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("type", WebDialog.typeWeb);
        new WebDialog(activity, bundle).show();
    }

    public void runOnUiThread(Runnable runnable) {
        // Relies on activity, which is set only by init.
        activity.runOnUiThread(runnable);
    }

    /**
     * Hands a result to the game's callback on the UI thread.
     */
    public void sendResult(final int code, final String data, final String msg) {
        // Posted to the UI thread, so the game's callback runs there whatever thread calls
        // sendResult, including HTTP callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // resultListener is set only by init, so results require init to have run.
                resultListener.onResult(new SDKResult(code, data, msg));
            }
        });
    }
}
