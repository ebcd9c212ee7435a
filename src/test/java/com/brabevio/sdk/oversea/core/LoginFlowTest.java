/*
 * Robolectric tests that drive the SDK's login dialog the way a player would, typing into fields
 * and clicking views found by resource id name through SdkTestSupport. They check what follows
 * each action: the ComeBackDialog or EnterGameDialog, the login stored in AccountManager, the last
 * message sent to Unity, and toasts. The login helper performs a full password login and returns
 * the welcome-back dialog once it appears. Most tests create an account with newAccount and
 * register it before logging in. One test changes System.out and a server init value, and puts
 * both back in finally blocks.
 */
package com.brabevio.sdk.oversea.core;

import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.EnterGameDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.nortadex.mlhx.xq.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login dialog and the welcome-back dialog it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /** Logs in through the login dialog and returns the welcome-back dialog. */
    private static ComeBackDialog login(GameActivity game, String account, String pwd) throws Exception {
        // game.login opens the login dialog, which the helper then fills in and submits.
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        type(login, "tr_input_account_et", account);
        type(login, "tr_input_password_et", pwd);
        click(login, "tr_login");
        // The login finishes asynchronously, so the welcome-back dialog is polled for rather than
        // checked once.
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        return shown(ComeBackDialog.class);
    }

    /**
     * Reads the current text of the TextView with the given id name in the dialog.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void loginWithRegisteredAccountReachesComeBackAndUnity() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        login(game, account, "secret1");
        LoginDate date = AccountManager.getInstance().getLoginDate();
        assertEquals(account, date.getAccount());
        // The uid and token in the Unity message must match the stored LoginDate, in the form
        // uid|token.
        assertEquals("SDKInteraction.LoginFSdk(" + date.getUid() + "|" + date.getToken() + ")", lastUnityMessage());
        assertNull(shown(LoginDialog.class));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        type(login, "tr_input_account_et", account);
        // With the password field still empty, the click must be refused with the input error
        // toast.
        click(login, "tr_login");
        assertEquals(string("turing_sdk_input_error_tip"), ShadowToast.getTextOfLatestToast());

        type(login, "tr_input_password_et", "wrong");
        click(login, "tr_login");
        assertTrue(waitFor(() -> "SDKInteraction.LoginErrorFSdk()".equals(lastUnityMessage())));
        // The toast text is also the assertion's message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("password error"));
        // After a wrong password the dialog stays open and no login is stored.
        assertTrue(login.isShowing());
        assertNull(AccountManager.getInstance().getLoginDate());
    }

    @Test
    public void oneKeyAccountIsPrefilledAndFoundAgainAfterRestart() throws Exception {
        GameActivity game = startGame();
        game.login();
        click(shown(LoginDialog.class), "tr_login_one_key_ll");
        // The first one-key login on this device shows EnterGameDialog, the credentials dialog,
        // rather than the welcome-back dialog.
        assertTrue(waitFor(() -> shown(EnterGameDialog.class) != null));
        LoginDate first = AccountManager.getInstance().getLoginDate();
        assertTrue(lastUnityMessage().startsWith("SDKInteraction.LoginFSdk(" + first.getUid() + "|"));

        game = startGame();
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        assertEquals(first.getAccount(), text(login, "tr_input_account_et"));
        // After the restart, the login dialog comes prefilled with the one-key account and its
        // password.
        assertEquals(first.getPwd(), text(login, "tr_input_password_et"));
        click(login, "tr_login_one_key_ll");
        // The server knows the device now: no new password, so welcome back instead of the credentials.
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        // The second one-key login must return the same uid as the first.
        assertEquals(first.getUid(), AccountManager.getInstance().getLoginDate().getUid());
    }

    @Test
    public void facebookEntryFollowsLoginModeAndLogsInAsType3() throws Exception {
        GameActivity game = startGame();
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        // With the server's login_mode at its usual "1", which the finally block below restores,
        // the Facebook entry is shown.
        assertEquals(View.VISIBLE, view(login, "tr_login_facebook_ll").getVisibility());
        click(login, "tr_login_facebook_ll");
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        // A Facebook login stores login_type 3 in the preferences, and 0 is only the default when
        // the key is missing.
        assertEquals(3, SdkCore.getInstance().preferences.getInt("login_type", 0));
        // For this login type, the switch-account view reads as the bind-account label instead.
        assertEquals(string("turing_sdk_bind_account"), text(shown(ComeBackDialog.class), "tr_switch_account"));
        assertTrue(lastUnityMessage().startsWith("SDKInteraction.LoginFSdk("));
        // Entering the game tells the server, which prints each entry.
        String uid = AccountManager.getInstance().getLoginDate().getUid();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is redirected with autoflush on so that the server's print reaches the
        // buffer, and it is restored in the finally block.
        System.setOut(new PrintStream(log, true));
        try {
            click(shown(ComeBackDialog.class), "tr_enter_game");
            assertTrue(waitFor(() -> log.toString().contains("uid " + uid + " entered server")));
        } finally {
            System.setOut(out);
        }

        // With login_mode "0", the Facebook entry must be gone from the login dialog.
        server().setInitValue("login_mode", "0");
        try {
            startGame().login();
            assertEquals(View.GONE, view(shown(LoginDialog.class), "tr_login_facebook_ll").getVisibility());
        } finally {
            server().setInitValue("login_mode", "1");
        }
    }

    @Test
    public void eyeToggleAndSavedAccountsPopup() throws Exception {
        GameActivity game = startGame();
        String first = newAccount();
        String second = newAccount();
        register(first, "pwd1");
        register(second, "pwd2");
        loginAs(game, first, "pwd1");
        // Logging in as both accounts saves both of them, which gives the popup list two rows.
        loginAs(game, second, "pwd2");
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        EditText password = view(login, "tr_input_password_et");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click on the eye switches the password field between hidden and shown, and two
        // clicks bring it back.
        click(login, "tr_password_display");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "tr_password_display");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(login, "tr_account_pull");
        // The popup is the latest one recorded by the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = view(popup.getContentView(), "pop_list");
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 holds the account that logged in first, so the latest login sits at position 0.
        assertEquals(first, ((TextView) view(row, "tr_item_account")).getText().toString());
        // Picking a row must fill both the account and its saved password, and close the popup.
        list.performItemClick(row, 1, 1);
        assertEquals(first, text(login, "tr_input_account_et"));
        assertEquals("pwd1", password.getText().toString());
        assertFalse(popup.isShowing());

        click(login, "tr_account_pull");
        list = view(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "pop_list");
        // Deleting row 0, the second account, must remove it from the list and from
        // AccountManager, and leave the first account in place.
        view(list.getAdapter().getView(0, null, list), "tr_item_delete").performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(AccountManager.getInstance().getUser(second));
        assertNotNull(AccountManager.getInstance().getUser(first));
    }

    @Test
    public void comeBackGreetsEntersGameAndSwitchesAccount() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        ComeBackDialog comeBack = login(game, account, "secret1");
        // The greeting is the account, a comma, then the come-back text.
        assertEquals(account + "," + string("turing_sdk_come_back"), text(comeBack, "tr_come_back"));
        assertEquals(string("turing_sdk_switch_account"), text(comeBack, "tr_switch_account"));
        // Entering the game closes the dialog and keeps the login.
        click(comeBack, "tr_enter_game");
        assertFalse(comeBack.isShowing());
        assertNotNull(AccountManager.getInstance().getLoginDate());

        comeBack = login(game, account, "secret1");
        // Switching the account logs out: Unity gets LogoutFSdk and the stored login is cleared.
        click(comeBack, "tr_switch_account");
        assertFalse(comeBack.isShowing());
        assertEquals("SDKInteraction.LogoutFSdk()", lastUnityMessage());
        assertNull(AccountManager.getInstance().getLoginDate());
    }
}
