package com.brabevio.sdk.oversea.core;

import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.ComeBackDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.LoginDialog;
import com.nortadex.mlhx.xq.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void loginWithRegisteredAccountReachesComeBackAndUnity() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        game.login();
        LoginDialog login = shown(LoginDialog.class);
        type(login, "tr_input_account_et", account);
        type(login, "tr_input_password_et", "secret1");
        click(login, "tr_login");
        assertTrue(waitFor(() -> shown(ComeBackDialog.class) != null));
        assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("SDKInteraction.LoginFSdk("));
    }
}
