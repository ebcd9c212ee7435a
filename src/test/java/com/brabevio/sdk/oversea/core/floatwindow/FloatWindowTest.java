/*
 * Checks the float window activity and the float ball through Robolectric shadows. The tests cover
 * which first page each function type opens, how the back arrow, the back key and rotation end the
 * window, and how the ball responds to its switches, its idle collapse and drags. They also check
 * where each menu entry leads. Most tests log in a new account through loggedIn, which stores the
 * started game in the game field. The helpers find the ball among the views added to the game's
 * window manager and read its position from the layout params. Taps and touches idle the main
 * looper afterwards, so posted work has run before the assertions.
 */
package com.brabevio.sdk.oversea.core.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindTypeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ChangePasswordFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.ComeBackFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.LoginFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.UserInfoFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WebFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WelcomeFragment;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;
import com.nortadex.mlhx.xq.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * Set by loggedIn, or directly in the back-key test; ball() and floatWindow(game) both depend
     * on it.
     */
    private GameActivity game;

    @Test
    public void eachFunctionTypeOpensItsFirstPage() throws Exception {
        loggedIn();
        // Each row pairs a function type with the fragment class it must open first: Pay and Fans
        // share WebFragment, and SwitchAccount and Login share LoginFragment.
        Object[][] firstPages = {
                {TRFunctionViewType.TRFunctionTypeWelcome, WelcomeFragment.class},
                {TRFunctionViewType.TRFunctionTypeUserInfo, UserInfoFragment.class},
                {TRFunctionViewType.TRFunctionTypePassWord, ChangePasswordFragment.class},
                {TRFunctionViewType.TRFunctionTypeChooseBindType, BindTypeFragment.class},
                {TRFunctionViewType.TRFunctionTypeSwitchAccount, LoginFragment.class},
                {TRFunctionViewType.TRFunctionTypePay, WebFragment.class},
                {TRFunctionViewType.TRFunctionTypeFans, WebFragment.class},
                {TRFunctionViewType.TRFunctionTypeComeback, ComeBackFragment.class},
                {TRFunctionViewType.TRFunctionTypeLogin, LoginFragment.class}};
        for (Object[] first : firstPages) {
            SdkCore.getInstance().openFloatWindow((TRFunctionViewType) first[0]);
            // Each open gives a new activity, so the window is fetched again on every pass.
            TRFloatWindowActivity window = floatWindow(game).get();
            assertEquals(first[1], page(window).getClass());
        }
    }

    @Test
    public void backArrowPopsBackKeyClosesAndRotationFinishes() throws Exception {
        // No login is done here, and closing with the back key then sends
        // "SDKInteraction.LoginErrorFSdk()" to the game.
        game = startGame();
        SdkCore.getInstance().openFloatWindow(TRFunctionViewType.TRFunctionTypeWelcome);
        TRFloatWindowActivity window = floatWindow(game).get();
        click(window, "tr_wl_change_password_ll");
        // The back arrow pops the change password page but leaves the activity running.
        click(window, "tr_fl_back_iv");
        assertTrue(page(window) instanceof WelcomeFragment);
        assertFalse(window.isFinishing());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(window.isFinishing());
        assertTrue(waitFor(() -> "SDKInteraction.LoginErrorFSdk()".equals(lastUnityMessage())));

        SdkCore.getInstance().openFloatWindow(TRFunctionViewType.TRFunctionTypeFans);
        ActivityController<TRFloatWindowActivity> rotated = floatWindow(game);
        // Copies the current configuration and changes only its orientation; on this change the
        // activity finishes rather than showing the page again.
        Configuration landscape = new Configuration(rotated.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        rotated.configurationChange(landscape);
        assertTrue(rotated.get().isFinishing());
    }

    @Test
    public void floatBallFollowsItsSwitchesDragsSnapsAndCollapses() throws Exception {
        // The fans switch is "0" only while the ball is built during login; finally sets it back
        // to "1" even if login throws.
        try {
            server().setInitValue("float_fans_switch", "0");
            loggedIn();
        } finally {
            server().setInitValue("float_fans_switch", "1");
        }
        View ball = ball();
        assertTrue(SdkCore.getInstance().floatBall.attached);
        // With the switch at "0", only the fans entry is hidden, and the other four entries stay
        // visible.
        assertEquals(View.GONE, view(ball, "tr_fl_fans_left").getVisibility());
        for (String entry : new String[]{"tr_fl_account_left", "tr_fl_stored_left", "tr_fl_package_left", "tr_fl_service_left"}) {
            assertEquals(entry, View.VISIBLE, view(ball, entry).getVisibility());
        }
        View logo = view(ball, "tr_fl_logo_show_left");
        View hideLeft = view(ball, "tr_fl_logo_hide_left");
        View hideRight = view(ball, "tr_fl_logo_hide_right");
        // After 3 seconds of idle time, the ball collapses to the left hidden icon and the logo is
        // gone.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, hideLeft.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());

        // A down and up with no move in between counts as a tap and opens the left menu container.
        touch(hideLeft, MotionEvent.ACTION_DOWN, 0, 100);
        touch(hideLeft, MotionEvent.ACTION_UP, 0, 100);
        assertEquals(View.VISIBLE, view(ball, "tr_fl_contain_left").getVisibility());

        int width = ScreenUtils.getScreenWidth(game);
        touch(logo, MotionEvent.ACTION_DOWN, 0, 100);
        touch(logo, MotionEvent.ACTION_MOVE, width * 3 / 4, 120);
        // While moving, x follows the finger exactly; for example, with a width of 1080 the ball
        // sits at 810, and after release it snaps to 1080.
        assertEquals(width * 3 / 4, x(ball));
        touch(logo, MotionEvent.ACTION_UP, width * 3 / 4, 120);
        assertEquals(width, x(ball));
        assertEquals(View.VISIBLE, hideRight.getVisibility());

        // Dragging the right edge icon and letting go brings the ball back to the right edge.
        touch(hideRight, MotionEvent.ACTION_DOWN, width, 120);
        // Dragged from the right edge to a third of the width, the ball still snaps back to the
        // right edge on release and collapses to the right hidden icon.
        touch(hideRight, MotionEvent.ACTION_MOVE, width / 3, 120);
        assertEquals(width / 3, x(ball));
        touch(hideRight, MotionEvent.ACTION_UP, width / 3, 120);
        assertEquals(width, x(ball));
        assertEquals(View.VISIBLE, hideRight.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirPages() throws Exception {
        loggedIn();
        View ball = ball();
        // The account entry detaches the ball while the window is open, and the back key that
        // closes the window reattaches it.
        tap(view(ball, "tr_fl_account_left"));
        assertFalse(SdkCore.getInstance().floatBall.attached);
        TRFloatWindowActivity window = floatWindow(game).get();
        assertTrue(page(window) instanceof WelcomeFragment);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(SdkCore.getInstance().floatBall.attached);

        tap(view(ball, "tr_fl_fans_left"));
        window = floatWindow(game).get();
        assertTrue(page(window) instanceof WebFragment);
        // With the fans switch at its default, the fans entry opens a WebFragment that loads
        // SdkConfig.FANS_URL.
        assertEquals(SdkConfig.FANS_URL, shadowOf((WebView) view(window, "tr_web")).getLastLoadedUrl());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // These three entries open a WebDialog over the game instead of the activity, loading
        // serverUrl plus the path; the ball stays attached after the dialog closes.
        String[][] webPages = {{"tr_fl_stored_left", "page/stored"}, {"tr_fl_package_left", "page/package"},
                {"tr_fl_service_left", "page/service"}};
        for (String[] entry : webPages) {
            tap(view(ball, entry[0]));
            WebDialog dialog = shown(WebDialog.class);
            assertEquals(SdkConfig.serverUrl + entry[1], shadowOf((WebView) view(dialog, "tr_web")).getLastLoadedUrl());
            click(dialog, "tr_fl_back_iv");
            assertTrue(SdkCore.getInstance().floatBall.attached);
        }
    }

    private void loggedIn() throws Exception {
        game = startGame();
        String account = newAccount();
        register(account, "secret1");
        loginAs(game, account, "secret1");
    }

    /** The float ball's view as added to the game's window. */
    private View ball() {
        // The shadow window manager keeps every view added through it, which is how the ball's
        // overlay view is found.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View found = null;
        for (View added : views) {
            // The ball is the added view that contains the left logo; if more than one matches,
            // the last one is kept.
            if (view(added, "tr_fl_logo_show_left") != null) {
                found = added;
            }
        }
        return found;
    }

    private static int x(View ball) {
        // The ball's position is the x of its window layout params, not a translation on the view.
        return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
    }

    private static void tap(View entry) {
        entry.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0; after dispatch, recycle
        // returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
