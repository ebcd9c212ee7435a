package com.brabevio.sdk.oversea;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.core.SdkCore;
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

import org.robolectric.Robolectric;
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
    private static SdkServer server;
    private static int accounts;

    public static SdkServer server() throws Exception {
        if (server == null) {
            server = new SdkServer(18231);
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
        UnityPlayer.messages.clear();
        Facebook.events.clear();
        Kochava.events.clear();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
        return game;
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

    public static String lastUnityMessage() {
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
