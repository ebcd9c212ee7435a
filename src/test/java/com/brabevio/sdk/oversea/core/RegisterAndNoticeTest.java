/*
 * Robolectric tests for the registration dialog and its bind mode, one-key login's credentials
 * dialog with its countdown and screenshot, the forgotten-password form in the float window
 * activity, the notice dialog, and the update tip. Dialogs are driven through SdkTestSupport, and
 * the tests check Unity messages, toasts, the login in AccountManager and which views are visible.
 * Tests that change the test server's init values reset them in finally blocks. FileImageDecoder
 * is a Robolectric shadow that @Config turns on only for the screenshot test.
 */
package com.brabevio.sdk.oversea.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.NoticeDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.TipDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.EnterGameDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.RegisterDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.brabevio.sdk.oversea.core.http.ApiUrl;
import com.brabevio.sdk.oversea.core.http.HttpClient;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.nortadex.mlhx.xq.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register and bind, one-key credentials, forgotten password, notice and update tip. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndNoticeTest {

    /**
     * A device decodes image files; Robolectric's decoder shadow has the file decoder only in its
     * SDK 30 form, so MediaStore.Images.Media.insertImage gets a null decoder on SDK 35.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the file descriptor in a stream and passes it to the stream overload of the base
         * shadow, with a 4096-byte buffer.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[4096], animated, src);
        }
    }

    /**
     * Reads the current text of the TextView with the given id name in the dialog.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void registerNeedsTheAgreementAndLogsIn() throws Exception {
        GameActivity game = startGame();
        game.login();
        click(shown(LoginDialog.class), "tr_register");
        RegisterDialog register = shown(RegisterDialog.class);
        // Plain registration hides the repeat-password row, while the bind mode further down shows
        // it.
        assertEquals(View.GONE, view(register, "tr_repeat_password_ll").getVisibility());
        click(register, "tr_agreement_tv");
        WebDialog page = shown(WebDialog.class);
        // The agreement link opens a web dialog showing the bundled userAgree.html asset.
        assertEquals("file:///android_asset/userAgree.html", shadowOf((WebView) view(page, "tr_web")).getLastLoadedUrl());
        page.dismiss();

        String account = newAccount();
        type(register, "tr_input_account_et", account);
        type(register, "tr_input_password_et", "newpwd");
        // The agreement starts out checked: one click unchecks it, registering then shows the
        // agree toast, and the second click checks it again.
        click(register, "tr_check_iv");
        click(register, "tr_register_btn");
        assertEquals(string("turing_sdk_agree_the_agreement"), ShadowToast.getTextOfLatestToast());
        click(register, "tr_check_iv");

        // A taken name is refused, shown to the user also when the game set no result listener.
        String taken = newAccount();
        register(taken, "pwd");
        type(register, "tr_input_account_et", taken);
        TSdkCallback listener = SdkCore.getInstance().resultListener;
        SdkCore.getInstance().resultListener = null;
        // The progress view must be visible right after the click and hidden again once the
        // failure toast has appeared.
        view(register, "tr_register_btn").performClick();
        assertEquals(View.VISIBLE, view(register, "tr_fl_progress").getVisibility());
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(string("turing_sdk_text_register_fail"))));
        assertEquals(View.GONE, view(register, "tr_fl_progress").getVisibility());

        // The listener is restored before the successful registration, so LoginFSdk reaches Unity.
        SdkCore.getInstance().resultListener = listener;
        type(register, "tr_input_account_et", account);
        click(register, "tr_register_btn");
        // Registering logs in, closes the register dialog, and leaves no login dialog behind.
        assertTrue(waitFor(() -> String.valueOf(lastUnityMessage()).startsWith("SDKInteraction.LoginFSdk(")));
        assertEquals(account, AccountManager.getInstance().getLoginDate().getAccount());
        assertFalse(register.isShowing());
        assertNull(shown(LoginDialog.class));
    }

    @Test
    public void facebookAccountIsBoundFromComeBack() throws Exception {
        GameActivity game = startGame();
        game.login();
        click(shown(LoginDialog.class), "tr_login_facebook_ll");
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        ComeBackDialog comeBack = shown(ComeBackDialog.class);
        click(comeBack, "tr_switch_account");
        // From a Facebook login, the switch entry opens the register dialog in bind mode, with the
        // repeat row and the bind-now label.
        RegisterDialog bind = shown(RegisterDialog.class);
        assertEquals(View.VISIBLE, view(bind, "tr_repeat_password_ll").getVisibility());
        assertEquals(string("turing_sdk_bind_now"), text(bind, "tr_register_btn"));

        String account = newAccount();
        type(bind, "tr_input_account_et", account);
        type(bind, "tr_input_password_et", "bound1");
        // A confirm password that differs must be refused with the bind-fail toast, while the
        // welcome-back dialog stays open.
        type(bind, "tr_confirm_password_et", "other");
        click(bind, "tr_register_btn");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(string("turing_sdk_test_bind_fail"))));
        assertTrue(comeBack.isShowing());

        type(bind, "tr_confirm_password_et", "bound1");
        click(bind, "tr_register_btn");
        // A successful bind closes the welcome-back dialog, stores the new account with fb_status
        // "1", and reports the login to Unity.
        assertTrue(waitFor(() -> !comeBack.isShowing()));
        assertEquals(string("turing_sdk_test_bind_success"), ShadowToast.getTextOfLatestToast());
        LoginDate date = AccountManager.getInstance().getLoginDate();
        assertEquals(account, date.getAccount());
        assertEquals("1", date.getFb_status());
        assertEquals("SDKInteraction.LoginFSdk(" + date.getUid() + "|" + date.getToken() + ")", lastUnityMessage());

        // The same Facebook user logs in again to the bound account.
        game.login();
        click(shown(LoginDialog.class), "tr_login_facebook_ll");
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        assertEquals(date.getUid(), AccountManager.getInstance().getLoginDate().getUid());
        // After the bind, a Facebook login reaches the bound uid and no longer offers the switch
        // entry.
        assertEquals(View.GONE, view(shown(ComeBackDialog.class), "tr_switch_account").getVisibility());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void oneKeyShowsCredentialsCountsDownAndSavesScreenshot() throws Exception {
        GameActivity game = startGame();
        game.login();
        click(shown(LoginDialog.class), "tr_login_one_key_ll");
        assertTrue(waitFor(() -> shown(EnterGameDialog.class) != null));
        EnterGameDialog dialog = shown(EnterGameDialog.class);
        LoginDate date = AccountManager.getInstance().getLoginDate();
        // One-key login creates a non-empty password and shows it in the dialog next to the
        // account.
        assertFalse(date.getPwd().isEmpty());
        assertEquals(string("turing_sdk_account") + ":" + date.getAccount(), text(dialog, "tr_account"));
        assertEquals(string("turing_sdk_password") + ":" + date.getPwd(), text(dialog, "tr_passowrd"));
        String button = text(dialog, "tr_enter_game");
        // After one second of main-looper time the button text must have changed, which shows that
        // the countdown ticks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(button, text(dialog, "tr_enter_game"));

        // Five more seconds end the countdown: the dialog is gone and a screenshot has been
        // inserted into MediaStore.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        ContentValues image = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues();
        String name = image.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        // The saved image is the dialog's own window, which shows the credentials, not the game behind it.
        Bitmap shot = BitmapFactory.decodeFile(new File(new File(game.getExternalFilesDir(null), "screenshot"), name).getPath());
        View window = dialog.getWindow().getDecorView();
        // Both sizes are compared as "WxH" strings, so a failure shows both pairs.
        assertEquals(window.getWidth() + "x" + window.getHeight(), shot.getWidth() + "x" + shot.getHeight());
    }

    @Test
    public void forgottenPasswordFromLoginWindowShowsServerAnswer() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", account + "@mail.test");
        final boolean[] bound = {false};
        // Binding an email through HttpClient sets up the account for the reset; a failure leaves
        // bound false, so the assertion below fails.
        HttpClient.getInstance().request(ApiUrl.API_BIND_EMAIL, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                bound[0] = data.getRet() == 1;
            }

            @Override
            public void onFailure(Throwable exception) {
            }
        });
        assertTrue(waitFor(() -> bound[0]));

        // The float window activity is launched with the login view type extra, and setup() takes
        // it through its start lifecycle.
        Intent intent = new Intent(game, TRFloatWindowActivity.class)
                .putExtra("extra_flow_view_type", TRFunctionViewType.TRFunctionTypeLogin);
        Activity window = Robolectric.buildActivity(TRFloatWindowActivity.class, intent).setup().get();
        click(window, "tr_forget_password");
        ((TextView) view(window, "tr_input_account_et")).setText(account);
        ((TextView) view(window, "tr_input_email_et")).setText(account + "@mail.test");
        click(window, "tr_confirm_btn");
        // The toast must carry the server's answer, which names the email address.
        assertTrue(waitFor(() -> ("a password reset mail was sent to " + account + "@mail.test").equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void noticeStartsTheLoginAskedForMeanwhileWhenClosed() throws Exception {
        // A notice URL makes the start show the notice; a login asked for while the notice is open
        // must wait until it closes.
        server().setInitValue("notice_url", "http://127.0.0.1:18231/page/notice");
        try {
            GameActivity game = startGame();
            assertTrue(waitFor(() -> shown(NoticeDialog.class) != null));
            NoticeDialog notice = shown(NoticeDialog.class);
            game.login();
            // While the notice is up, game.login shows no login dialog yet.
            assertNull(shown(LoginDialog.class));
            click(notice, "tr_fl_back_iv");
            assertFalse(notice.isShowing());
            // Closing the notice starts the deferred login.
            assertNotNull(shown(LoginDialog.class));
        } finally {
            server().setInitValue("notice_url", "");
        }
    }

    @Test
    public void updateTipHidesCancelOnlyWhenForced() throws Exception {
        try {
            // Forced type 2 hides the cancel button and makes the tip non-cancelable, while type 1
            // keeps both; "0" is put back afterwards.
            for (int force = 1; force <= 2; force++) {
                server().setInitValue("update_force_type", "" + force);
                startGame();
                assertTrue(waitFor(() -> shown(TipDialog.class) != null));
                assertEquals(force == 2 ? View.GONE : View.VISIBLE, view(shown(TipDialog.class), "tr_cancel").getVisibility());
                assertEquals(force != 2, shadowOf(shown(TipDialog.class)).isCancelable());
            }
        } finally {
            server().setInitValue("update_force_type", "0");
        }
    }
}
