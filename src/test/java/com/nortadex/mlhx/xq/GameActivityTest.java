/*
 * Drives GameActivity's methods against the local server and checks what they produce. Each test
 * starts from a fresh SDK through startGame, and most also log a new account in. The checks look
 * at UnityPlayer.messages, the Facebook and Kochava event lists, the logs, and the float ball.
 * exit_game ends the process, so that test runs ExitGame in a separate JVM through runAlone and
 * reads only its output and exit status.
 */
package com.nortadex.mlhx.xq;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.facebook.Facebook;
import com.kochava.Kochava;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Map;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Logs a new account in through the game's login() and the SDK's login window. */
    private static GameActivity startLoggedIn() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        // The account is created over HTTP first, so the login form only has to log in.
        register(account, "secret1");
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        type(login, "tr_input_account_et", account);
        type(login, "tr_input_password_et", "secret1");
        click(login, "tr_login");
        // Unlike SdkTestSupport.loginAs, this stops when the welcome-back dialog shows, without
        // pressing its enter button; callers carry on with the dialog still open.
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        return game;
    }

    @Test
    public void startUpReachesInitResultWithChannelConfig() throws Exception {
        startGame();
        boolean initDone = false;
        // Start-up has ended when some log line under tag "Sdk:" reports code 1001 followed by a
        // JSON object; |= keeps the flag true once any line matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sdk:")) {
            initDone |= item.msg.startsWith("result -->code=1001 | data={");
        }
        assertTrue(initDone);
        // The channel config is keyed by channel name and then by function, such as "LOGIN" or
        // "TRACK".
        Map<String, ? extends Map<String, ChannelItem>> channels = SdkCore.getInstance().channelConfig.getComponents();
        assertEquals("FACEBOOK_APP_ID", channels.get("Facebook").get("LOGIN").getValue());
        assertEquals("KOCHAVA_APP_GUID", channels.get("Kochava").get("TRACK").getValue());
    }

    @Test
    public void logoutAfterLoginReachesUnity() throws Exception {
        GameActivity game = startLoggedIn();
        // The message is asserted with no wait, so logout must reach Unity synchronously on this
        // thread.
        game.logout();
        assertEquals("SDKInteraction.LogoutFSdk()", lastUnityMessage());
    }

    @Test
    public void webPayClosedUnpaidReportsPayFailed() throws Exception {
        GameActivity game = startLoggedIn();
        game.pay("3", "Hero", "gem_60", 4.99f, "60 Gems", "game-order-1");
        assertTrue(waitFor(() -> shown(WebDialog.class) != null));
        // The test never marks the order paid, so closing the web pay page with its back button
        // must report the pay as failed.
        click(shown(WebDialog.class), "tr_fl_back_iv");
        assertTrue(waitFor(() -> "SDKInteraction.Message(支付失败)".equals(lastUnityMessage())));
    }

    @Test
    public void eventMethodsReachTheirChannelsTracker() throws Exception {
        GameActivity game = startLoggedIn();
        // The lists are cleared after login, so that only the calls below are compared.
        Facebook.events.clear();
        Kochava.events.clear();
        game.create_role();
        game.login_role("Hero", "7", "3");
        // The two level updates give a single level_achieved entry in each list. Both lists are
        // compared whole and in order, so an extra or reordered event fails the test.
        game.update_role("19");
        game.update_role("20");
        game.FirstGame();
        game.PayBtn();
        game.tutorialb();
        game.tutorialc();
        game.LoginGame2();
        game.EnterGame();
        settle();
        assertEquals(Arrays.asList("fb_mobile_complete_createrole null", "fb_mobile_level_achieved null",
                "fb_mobile_activate_app null", "fb_mobile_add_to_cart null", "fb_mobile_tutorial_completion null"),
                Facebook.events);
        assertEquals(Arrays.asList("EnterGame null", "level_achieved null", "Paybutton null", "tutorial_begin null",
                "tutorial_completion null", "Login null", "EnterGame null"), Kochava.events);
    }

    /** Run alone by exitGameEndsTheProcess: exit_game() must end this JVM. */
    @RunWith(RobolectricTestRunner.class)
    public static class ExitGame {
        @Test
        public void exit() {
            // The fail below is reached only if exit_game() returns.
            Robolectric.buildActivity(GameActivity.class).setup().get().exit_game();
            fail("still running after exit_game()");
        }
    }

    @Test
    public void exitGameEndsTheProcess() throws Exception {
        // The separate JVM must log result code 1002 and end with status 0.
        String run = runAlone(ExitGame.class);
        assertTrue(run, run.contains("result -->code=1002 ") && run.endsWith("exit 0"));
    }

    @Test
    public void fbShareReportsShareOk() throws Exception {
        GameActivity game = startGame();
        game.FBShare("https://example.com/news");
        assertTrue(waitFor(() -> "SDKInteraction.ShareOk(1)".equals(lastUnityMessage())));
        assertEquals("https://example.com/news", Facebook.shared.get(Facebook.shared.size() - 1));
    }

    @Test
    public void lifecycleHidesAndShowsFloatBallAndForwardsResults() throws Exception {
        GameActivity game = startLoggedIn();
        SdkCore core = SdkCore.getInstance();
        // After login the float ball is attached. Pausing the game detaches it and resuming
        // attaches it again.
        assertTrue(core.floatBall.attached);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(game);
        assertFalse(core.floatBall.attached);
        instrumentation.callActivityOnResume(game);
        assertTrue(core.floatBall.attached);

        final int[] result = {0};
        TLCallbackManager.getInstance().registerCallback(64999, (resultCode, data) -> {
            result[0] = resultCode;
            return true;
        });
        // The result goes through the game's onActivityResult; it must be forwarded to the
        // callback registered for that request code.
        shadowOf(game).callOnActivityResult(64999, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, result[0]);
    }

    @Test
    public void onResultMapsCodesToUnityMessages() throws Exception {
        GameActivity game = startGame();
        // The data is not JSON, yet onResult must still send a message. Ten codes go in and eight
        // messages are expected, and the whole list is compared, so two of the codes send nothing
        // and start-up sends nothing either.
        for (int code : new int[]{2001, 2002, 2003, 5001, 5002, 5003, 5004, 5005, 5006, 5007}) {
            game.onResult(new SDKResult(code, "not json", "m"));
        }
        assertEquals(Arrays.asList("SDKInteraction.LoginErrorFSdk()", "SDKInteraction.LoginErrorFSdk()",
                "SDKInteraction.Message(支付成功)", "SDKInteraction.Message(支付失败)", "SDKInteraction.Message(支付被取消)",
                "SDKInteraction.Message(支付繁忙)", "SDKInteraction.Message(谷歌消耗商品失败)", "SDKInteraction.Message(发货失败)"),
                UnityPlayer.messages);
    }
}
