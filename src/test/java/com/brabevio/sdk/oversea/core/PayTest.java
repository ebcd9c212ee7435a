/*
 * Robolectric tests of GameActivity.pay, each starting from a freshly registered and logged-in
 * account and sending one fixed order. One test follows the web pay page: a second pay while the
 * page is open, the server marking the order paid, the report to Unity when the page closes, and
 * the purchase events in Facebook.events and Kochava.events. The other adds a channel's PAY and
 * CORE items to the running channel config, so pay starts a store activity for result. The test
 * answers that activity first with a cancel and then with a purchase.
 */
package com.brabevio.sdk.oversea.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brabevio.sdk.oversea.core.channel.ChannelItem;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog.WebDialog;
import com.facebook.Facebook;
import com.kochava.Kochava;
import com.nortadex.mlhx.xq.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Registers a new account and logs it in, so that pay runs as a logged-in user.
     */
    private static GameActivity startLoggedIn() throws Exception {
        GameActivity game = startGame();
        String account = newAccount();
        register(account, "secret1");
        loginAs(game, account, "secret1");
        return game;
    }

    private static void pay(GameActivity game) {
        // The arguments are fixed, so every pay in a test sends the same order.
        game.pay("3", "Hero", "gem_60", 4.99f, "60 Gems", "game-order-1");
    }

    /** A second pay while the page is up is busy; a paid order closes as success and is tracked. */
    @Test
    public void webPayPageReportsPaidOrderAndRefusesSecondPay() throws Exception {
        GameActivity game = startLoggedIn();
        pay(game);
        assertTrue(waitFor(() -> shown(WebDialog.class) != null));
        WebDialog page = shown(WebDialog.class);
        // A second pay while the page is still open gets the busy message rather than a new page.
        pay(game);
        assertTrue(waitFor(() -> "SDKInteraction.Message(支付繁忙)".equals(lastUnityMessage())));

        String url = shadowOf((WebView) view(page, "tr_web")).getLastLoadedUrl();
        // The order id is the text after "order=" in the loaded URL, and 6 is the length of
        // "order=". For example, "...?order=A1" gives "A1".
        String orderId = url.substring(url.indexOf("order=") + 6);
        server().markPaid(orderId);
        // Closing the page after markPaid must produce the success message and the purchase
        // events.
        click(page, "tr_fl_back_iv");
        assertTrue(waitFor(() -> "SDKInteraction.Message(支付成功)".equals(lastUnityMessage())));
        String event = "purchase {";
        assertTrue(Facebook.events.toString(), Facebook.events.get(Facebook.events.size() - 1).startsWith(event));
        assertTrue(Kochava.events.toString(), Kochava.events.get(Kochava.events.size() - 1).startsWith(event));
        assertTrue(Kochava.events.get(Kochava.events.size() - 1).contains("order_id=" + orderId));
    }

    /** With OneStore as PAY, a cancelled store screen is 5003 and a paid one is delivered, consumed, 5001. */
    @Test
    public void oneStorePurchaseCancelledThenPaid() throws Exception {
        GameActivity game = startLoggedIn();
        // The items are added to the live config after login, which sends the following pay to the
        // store activity.
        SdkCore.getInstance().channelConfig.addItem(item("PAY", "ONESTORE_APP_ID"));
        SdkCore.getInstance().channelConfig.addItem(item("CORE", "ONESTORE_KEY"));
        ShadowActivity shadow = shadowOf(game);
        pay(game);
        assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        Intent store = shadow.getNextStartedActivityForResult().intent;
        assertEquals("ONESTORE_APP_ID", store.getStringExtra("app_id"));
        // A cancelled store result must produce the cancelled message.
        shadow.receiveResult(store, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> "SDKInteraction.Message(支付被取消)".equals(lastUnityMessage())));

        // The test plays the store screen that confirms the purchase.
        pay(game);
        assertTrue(waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        store = shadow.getNextStartedActivityForResult().intent;
        // The result echoes the product_id from the request and adds a purchase id.
        shadow.receiveResult(store, Activity.RESULT_OK, new Intent()
                .putExtra("product_id", store.getStringExtra("product_id")).putExtra("purchase_id", "P-1"));
        assertTrue(waitFor(() -> "SDKInteraction.Message(支付成功)".equals(lastUnityMessage())));
    }

    private static ChannelItem item(String module, String value) {
        ChannelItem item = new ChannelItem();
        item.setChannel("OneStore");
        item.setModule(module);
        item.setValue(value);
        return item;
    }
}
