/*
 * Boots the app the way Android would, under Robolectric, and prints what appears instead of
 * asserting anything. The server comes up first. The launcher activity GameActivity2 is built from
 * the package's launch intent, and the intent it starts is used to build GameActivity. Then
 * login() is called, and the texts of the dialogs still showing are printed, along with the
 * messages UnityPlayer collected. Each settle() call lets answers from the SDK's HTTP threads
 * reach the main thread before the next step looks at the screen.
 */
package com.nortadex.mlhx.xq;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevio.stubs.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program the way Android and the Unity player would, with Robolectric as the host:
 * the stand-in server comes up, the launcher runs with its permissions granted, GameActivity
 * starts the SDK, and the game's first call, login(), is made. Prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(18231);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The permissions are granted on the application's shadow before any activity is
            // built, so every permission check made later in this run finds them held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity gate = Robolectric.buildActivity(GameActivity2.class, launch).setup().get();
            // Robolectric records started activities instead of launching them; if GameActivity2
            // started none, next is null and the line below throws.
            Intent next = shadowOf(gate).getNextStartedActivity();
            System.out.println("Launcher " + gate.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            // Waits for the SDK's start-up requests to be answered, so that login() runs against
            // an initialised SDK.
            settle();
            game.login();
            settle();
            // getShownDialogs also keeps dialogs that were later dismissed, so isShowing filters
            // them out.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog " + dialog.getClass().getSimpleName() + ":");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            System.out.println("Messages sent to Unity: " + UnityPlayer.messages);
        } finally {
            // Stopping in finally frees the server's port even when a step above throws.
            server.stop();
        }
    }

    /** Lets the SDK's HTTP answers arrive and the UI thread run them. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 50 ms give answers about 1.5 s to arrive; each round first runs the tasks
        // already queued on the main thread.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first walk that skips a view, and its whole subtree, unless it is VISIBLE. A text view
     * prints its text, or its hint in brackets when the text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
