/*
 * Robolectric tests of the SDK's core rules, each one starting the game activity through the
 * SdkTestSupport helpers. The rules covered are permission requests and the permission settings
 * dialog, a device id that outlives a fresh start, server-side checking of signed form posts, HTTP
 * failures reaching ApiCallback.onFailure, and parsing of the channel XML config. A private helper
 * sits beside each test and drives one step of it: it builds and shows the settings dialog, runs a
 * one-key login and cuts the uid out of the Unity message, posts a raw form with OkHttp, collects
 * the throwable from one HttpClient request, or prints a config's channel-to-module map as a
 * sorted string. SdkConfig.serverUrl is shared static state, so the test that points it at a local
 * server puts it back in a finally block.
 */
package com.brabevio.sdk.oversea.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import com.brabevio.sdk.oversea.core.callback.TLCallbackManagerImpl.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.channel.ChannelConfigParser;
import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.channel.RSChannelConfig;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ImeiUtils;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.RequestHelper;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.permission.PermissionHelper;
import com.brabevio.sdk.oversea.core.permission.PermissionSettingDialog;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;
import com.nortadex.mlhx.xq.GameActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** The SDK's missing permissions are requested; the settings dialog refuses or opens the app's settings. */
    @Test
    public void missingPermissionsAreRequestedThenRefusedOrSentToSettings() throws Exception {
        // The assertFalse below requires that neither permission is granted yet in the freshly
        // started activity.
        GameActivity game = startGame();
        // Two permissions are used so that the hand-fed result further down can mix one grant with
        // one denial.
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelper helper = new PermissionHelper();
        assertFalse(helper.hasPermissions(game, perms));
        final List<String> denied = new ArrayList<>();
        // The request code comes from the callback manager's offset enum, and the shadow request
        // must carry exactly this code.
        int code = RequestCodeOffset.RequestPermission.toRequestCode();
        // Only the denial path is allowed here: a grant-all callback fails the test, and denied
        // collects whatever list the helper reports.
        helper.requestPermissions(game, perms, code, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsAllGranted(int reqCode, List<String> granted) {
                fail("granted " + granted);
            }

            @Override
            public void onPermissionsDenied(int reqCode, List<String> perms) {
                denied.addAll(perms);
            }
        });
        // ShadowActivity keeps the last permission request, which proves that requestPermissions
        // forwarded both permissions unchanged and in order.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);
        assertEquals(code, request.requestCode);
        // The result is fed in by hand with the first permission granted and the second denied, so
        // the helper must report only WRITE_EXTERNAL_STORAGE as denied.
        helper.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied);

        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final.
        final boolean[] refused = {false};
        PermissionSettingDialog dialog = settingDialog(game, () -> refused[0] = true);
        // settingDialog passes two wrappers, yet the list shows a single row.
        assertEquals(1, ((ListView) view(dialog, "tr_pis_perm_lv")).getAdapter().getCount());
        // Refusing must call the listener and dismiss the dialog, as the next two assertions
        // check.
        click(dialog, "tr_pis_refuse_btn");
        assertTrue(refused[0]);
        assertFalse(dialog.isShowing());

        // This second dialog's listener fails if it is called, so going to the settings must not
        // count as a refusal.
        click(settingDialog(game, () -> fail("refused")), "tr_pis_go_setting_btn");
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
        // The settings screen is started for result with the SettingPermission code that the
        // dialog was built with in settingDialog.
        assertEquals(RequestCodeOffset.SettingPermission.toRequestCode(), settings.requestCode);

        // Granting through the shadow application after the request makes hasPermissions true, so
        // it reflects grants made after the request.
        shadowOf(game.getApplication()).grantPermissions(perms);
        assertTrue(helper.hasPermissions(game, perms));
    }

    /** Lists the permissions that have both texts (storage has no usage here). */
    private static PermissionSettingDialog settingDialog(GameActivity game, PermissionSettingDialog.Listener listener) {
        ArrayList<PermissionWrapper> list = new ArrayList<>();
        list.add(new PermissionWrapper(Manifest.permission.READ_PHONE_STATE, "Phone", "device id"));
        list.add(new PermissionWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage", ""));
        // The SettingPermission request code passed here is the one the settings intent must
        // carry.
        PermissionSettingDialog dialog = new PermissionSettingDialog(game, list,
                RequestCodeOffset.SettingPermission.toRequestCode(), listener);
        dialog.show();
        return shown(PermissionSettingDialog.class);
    }

    /** The device id survives a fresh start, even with the preferences lost; one-key login finds the same account. */
    @Test
    public void deviceIdKeptAcrossStartsIsWhatOneKeyLoginSends() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted before both starts, and the test depends on this because the id must
        // survive even with the preferences entry removed.
        String uid = oneKeyUid(startGame());
        String id = SdkCore.getInstance().preferences.getString("device_id");
        // Removing the preference means the second start cannot read the id back from the
        // preferences.
        SdkCore.getInstance().preferences.remove("device_id");
        GameActivity again = startGame();
        // The same uid from a one-key login on the second start shows that the server received the
        // same device id.
        assertEquals(uid, oneKeyUid(again));
        assertEquals(id, ImeiUtils.getImei(again, false));
    }

    /**
     * Runs a one-key login and cuts the uid out of the Unity message, whose form is
     * SDKInteraction.LoginFSdk(uid|token): the uid is the text between the first '(' and the first
     * '|'. For example, LoginFSdk(42|abc) yields 42.
     */
    private static String oneKeyUid(GameActivity game) throws Exception {
        game.login();
        click(shown(LoginDialog.class), "tr_login_one_key_ll");
        // String.valueOf turns a missing message into "null", which fails startsWith, so polling
        // before any message has arrived does not throw.
        assertTrue(waitFor(() -> String.valueOf(lastUnityMessage()).startsWith("SDKInteraction.LoginFSdk(")));
        return lastUnityMessage().substring(lastUnityMessage().indexOf('(') + 1, lastUnityMessage().indexOf('|'));
    }

    /** A signed request (a value with a space) is accepted; tampered after signing it is refused. */
    @Test
    public void signedRequestAcceptedAndTamperedOneRefused() throws Exception {
        startGame();
        HashMap<String, String> params = new HashMap<>();
        params.put("act", newAccount());
        // A value containing a space is included on purpose, and the server must still accept the
        // signature after OkHttp form-encodes it.
        params.put("pwd", "two words");
        // The map returned by trimParams is the one posted and then altered; params itself is
        // never sent.
        HashMap<String, String> signed = RequestHelper.trimParams(params);
        assertTrue(post(signed).startsWith("{\"ret\":1,"));
        // Only act is replaced after signing, so the exact sign-error body is required, and ret 0
        // alone would not be enough.
        signed.put("act", newAccount());
        assertEquals("{\"ret\":0,\"msg\":\"sign error\",\"data\":{}}", post(signed));
    }

    /**
     * Posts the map as a URL-encoded form straight to the register endpoint, bypassing HttpClient,
     * and returns the raw body text. execute() is synchronous, so the test thread blocks until the
     * answer arrives.
     */
    private static String post(Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(SdkConfig.serverUrl + ApiUrl.API_USER_REGISTER).post(body.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Non-JSON, non-2xx and a closed port all end in onFailure; the last reaches the login presenter. */
    @Test
    public void badAnswersAndTransportFailuresReachOnFailure() throws Exception {
        GameActivity game = startGame();
        // Port 0 makes the system pick a free port, which is read back with
        // getAddress().getPort(); a backlog of 0 means the system default.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "not json".getBytes("UTF-8");
            // The path /text answers 200 and every other path answers 500, both with the same
            // non-JSON body, so one server covers both failure kinds.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/text") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        String serverUrl = SdkConfig.serverUrl;
        try {
            // The trailing slash lets the relative paths given to failure ("text" and "fails")
            // reach /text and /fails.
            SdkConfig.serverUrl = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
            try {
                // A 200 answer with a non-JSON body must arrive as a JSONException, and the 500
                // answer as an exception whose message is the status code.
                assertTrue(failure("text") instanceof JSONException);
                assertEquals("500", failure("fails").getMessage());
            } finally {
                // The server is stopped before the login, so the login below meets a closed port,
                // which is the transport-failure case.
                bad.stop(0);
            }
            game.login();
            LoginDialog login = shown(LoginDialog.class);
            type(login, "tr_input_account_et", newAccount());
            type(login, "tr_input_password_et", "secret1");
            click(login, "tr_login");
            // The LoginErrorFSdk message to Unity shows that the transport failure was passed up
            // to the login presenter.
            assertTrue(waitFor(() -> "SDKInteraction.LoginErrorFSdk()".equals(lastUnityMessage())));
        } finally {
            SdkConfig.serverUrl = serverUrl;
        }
    }

    /**
     * Sends one HttpClient request to the path with no parameters and returns what the callback
     * received. A success is turned into an AssertionError so that the caller's type or message
     * check fails on it. The one-element array carries the value out of the callback.
     */
    private static Throwable failure(String path) throws Exception {
        final Throwable[] got = {null};
        HttpClient.getInstance().request(path, new HashMap<String, String>(), new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                got[0] = new AssertionError("success: " + data.getMsg());
            }

            @Override
            public void onFailure(Throwable exception) {
                got[0] = exception;
            }
        });
        assertTrue(waitFor(() -> got[0] != null));
        return got[0];
    }

    /** The shipped asset's channels per module; an empty comp changes nothing, a later duplicate replaces. */
    @Test
    public void channelConfigModulesAndDuplicates() throws Exception {
        startGame();
        // The channel config loaded at start comes from the shipped asset, so this string pins the
        // asset's channels and their modules.
        assertEquals("{Facebook=[LOGIN, SHARE, TRACK], Kochava=[TRACK]}", modules(SdkCore.getInstance().channelConfig));
        // The XML holds two comp elements with no attributes and two Kochava TRACK entries whose
        // values differ.
        String xml = "<config><comp/><comp channel=\"Kochava\" module=\"TRACK\" value=\"k1\"/>"
                + "<comp channel=\"Kochava\" module=\"TRACK\" value=\"k2\"/><comp></comp></config>";
        RSChannelConfig config = ChannelConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Empty comp elements add no channel at all.
        assertEquals("{Kochava=[TRACK]}", modules(config));
        // The later duplicate's value, k2, replaces the earlier k1.
        assertEquals("k2", config.getComponents().get("Kochava").get("TRACK").getValue());
    }

    /**
     * Prints a config as channel mapped to its set of module keys. The TreeMap sorts the channels,
     * so the expected string does not depend on the config's own map order. For example, the XML
     * above gives {Kochava=[TRACK]}.
     */
    private static String modules(RSChannelConfig config) {
        Map<String, Object> modules = new TreeMap<>();
        for (Map.Entry<String, ? extends Map<String, ChannelItem>> entry : config.getComponents().entrySet()) {
            modules.put(entry.getKey(), entry.getValue().keySet());
        }
        return modules.toString();
    }
}
