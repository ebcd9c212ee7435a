package com.brabevio.sdk.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.stubs.server.SdkServer;
import com.facebook.Facebook;
import com.kochava.Kochava;
import com.nortadex.mlhx.xq.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: one stand-in server for the run, a fresh SDK per test, and
 * waiting for the server's answers to reach the UI thread.
 */
public final class SdkTestSupport {
    private static PayingServer server;
    private static int accounts;

    /** The stand-in server, whose orders the tests alone can mark paid. */
    public static class PayingServer extends SdkServer {
        PayingServer() {
            super(18231);
        }

        public synchronized void markPaid(String orderId) {
            orders.get(orderId).put("status", "paid");
        }
    }

    public static PayingServer server() throws Exception {
        if (server == null) {
            server = new PayingServer();
            server.start();
        }
        return server;
    }

    /** Starts GameActivity as GameActivity2 does and waits for the SDK's start-up to end. */
    public static GameActivity startGame() throws Exception {
        server();
        for (Class<?> singleton : new Class<?>[]{SdkCore.class, AccountManager.class, SessionManager.class, PayManager.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Pages left open by earlier tests stay subscribed to the default bus otherwise.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UnityPlayer.messages.clear();
        Facebook.events.clear();
        Kochava.events.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
        return game;
    }

    /** Logs in through game.login() and the login dialog, then enters the game on the welcome-back dialog. */
    public static void loginAs(GameActivity game, String account, String pwd) throws Exception {
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        type(login, "tr_input_account_et", account);
        type(login, "tr_input_password_et", pwd);
        click(login, "tr_login");
        waitFor(() -> shown(ComeBackDialog.class) != null);
        click(shown(ComeBackDialog.class), "tr_enter_game");
    }

    /** The float window the SDK last started from that activity, built from its intent. */
    public static ActivityController<TRFloatWindowActivity> floatWindow(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TRFloatWindowActivity.class, intent).setup();
    }

    /** The page the float window shows now. */
    public static Fragment page(FragmentActivity window) {
        ShadowLooper.idleMainLooper();
        return window.getSupportFragmentManager().findFragmentById(ResourcesUtils.getID("tr_fl_fw_contain", window));
    }

    /** A new account name for each call, so tests never share one. */
    public static String newAccount() {
        return "user" + System.nanoTime() % 100000 + "_" + (++accounts);
    }

    /** Registers an account on the server through the SDK's HTTP client. */
    public static void register(String account, String pwd) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("pwd", pwd);
        final int[] ret = {-1};
        HttpClient.getInstance().request(ApiUrl.API_USER_REGISTER, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                ret[0] = data.getRet();
            }

            @Override
            public void onFailure(Throwable exception) {
                ret[0] = 0;
            }
        });
        waitFor(() -> ret[0] == 1);
    }

    /** Runs the UI thread until the condition holds (or 5 s pass) and returns it. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets pending answers arrive and run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog of that class that is showing, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        ShadowLooper.idleMainLooper();
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = (T) dialog;
            }
        }
        return found;
    }

    /** The view with that resource name under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String id) {
        return (T) root.findViewById(ResourcesUtils.getID(id, RuntimeEnvironment.getApplication()));
    }

    public static <T extends View> T view(Dialog dialog, String id) {
        return view(dialog.getWindow().getDecorView(), id);
    }

    public static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String string(String name) {
        return ResourcesUtils.getString(name, RuntimeEnvironment.getApplication());
    }

    /**
     * Runs a test class in a JVM of its own, for paths that end the process: its output (with
     * Android logs), then "exit <status>".
     */
    public static String runAlone(Class<?> test) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.logging=stdout",
                "-Drobolectric.usePreinstrumentedJars=" + System.getProperty("robolectric.usePreinstrumentedJars", "true"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "org.junit.runner.JUnitCore", test.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        return output + "exit " + process.waitFor();
    }

    public static String lastUnityMessage() {
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
