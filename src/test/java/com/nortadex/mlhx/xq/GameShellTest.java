package com.nortadex.mlhx.xq;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.nortadex.wysj.wxapi.WXEntryActivity;
import com.test.ClipboardTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static android.Manifest.permission.*;
import static com.brabevio.sdk.oversea.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /** Hands the gate a refusal of what it last asked for; gives the dialog it then shows. */
    private static AlertDialog refuse(GameActivity2 gate) {
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        gate.onRequestPermissionsResult(321, asked, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("必须通过所有权限才能进入游戏", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void assertStartsGame(GameActivity2 gate) {
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateAsksForWhatIsMissingUntilAllAreGranted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(WRITE_EXTERNAL_STORAGE, GET_ACCOUNTS);
        GameActivity2 gate = Robolectric.buildActivity(GameActivity2.class).setup().get();
        ShadowActivity shadow = shadowOf(gate);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, READ_PHONE_STATE}, shadow.getLastRequestedPermission().requestedPermissions);

        app.grantPermissions(ACCESS_FINE_LOCATION);
        refuse(gate).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(gate.isFinishing());

        app.grantPermissions(READ_PHONE_STATE);
        gate.onRequestPermissionsResult(321, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertStartsGame(gate);
        // All granted at launch: straight to the game.
        assertStartsGame(Robolectric.buildActivity(GameActivity2.class).setup().get());
    }

    /** Run alone by gateCancelEndsTheProcess: 取消 must end this JVM. */
    @RunWith(RobolectricTestRunner.class)
    public static class CancelGate {
        @Test
        public void cancel() {
            GameActivity2 gate = Robolectric.buildActivity(GameActivity2.class).setup().get();
            refuse(gate).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("still running after 取消");
        }
    }

    @Test
    public void gateCancelEndsTheProcess() throws Exception {
        String run = runAlone(CancelGate.class);
        assertTrue(run, run.endsWith("exit 0"));
    }

    @Test
    public void fbInviteViewsTheLink() throws Exception {
        GameActivity game = startGame();
        game.FBInvite("https://fb.me/invite42");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://fb.me/invite42", view.getDataString());
    }

    @Test
    public void wechatEntryToastsExtInfoOrLaunchesTheApp() {
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "room=42";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = extend;
        msg.show = true;
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXMediaMessage.EXTRA_MESSAGE, msg)).setup();
        assertEquals("room=42", ShadowToast.getTextOfLatestToast());

        msg.show = false;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WXMediaMessage.EXTRA_MESSAGE, msg)).setup().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(GameActivity2.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void clipboardGivesNullBeforeCopyThenTheCopy() throws Exception {
        assertEquals("null", new ClipboardTools().getTextFromClipboard());
        new ClipboardTools().copyTextToClipboard(RuntimeEnvironment.getApplication(), "code-123");
        assertEquals("code-123", new ClipboardTools().getTextFromClipboard());
    }
}
